/*
 * Marker interface with no members. ClassProvider implements it.
 */
package unnamed;

public interface ClassHolder {
}
