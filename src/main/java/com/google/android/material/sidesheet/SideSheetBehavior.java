package com.google.android.material.sidesheet;

public class SideSheetBehavior {
    public byte L1IlI1lIiLLLLl;
}
