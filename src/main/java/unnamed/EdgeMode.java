/*
 * Enumeration of four values, NONE, START, END and BOTH, with no behaviour of its own.
 */
package unnamed;

public enum EdgeMode {
    NONE, START, END, BOTH
}
