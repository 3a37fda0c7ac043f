/*
 * Holds only a state byte and has no behavior of its own.
 */
package com.google.android.material.sidesheet;

public class SideSheetBehavior {
    public byte state;
}
