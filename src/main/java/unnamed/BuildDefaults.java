/*
 * Holds one mutable static int, defaultFlag, which starts at zero.
 */
package unnamed;

public final class BuildDefaults {
    public static int defaultFlag;
}
