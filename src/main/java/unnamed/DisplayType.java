/*
 * Three display categories, with UNKNOWN as the first constant.
 */
package unnamed;

public enum DisplayType {
    UNKNOWN, TV, TABLET
}
