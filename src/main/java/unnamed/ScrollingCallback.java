/*
 * Adds no members to MarkerInterface4; it only gives that type another name.
 */
package unnamed;

public interface ScrollingCallback extends MarkerInterface4 {
}
