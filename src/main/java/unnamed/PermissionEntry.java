/*
 * Holds one mutable grant result value for a permission.
 */
package unnamed;

public final class PermissionEntry {
    public int grantResult;
}
