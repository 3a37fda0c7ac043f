package unnamed;

public final class PermissionEntry {
    public final String permission;
    public final int grantResult;

    public PermissionEntry(String permission, int grantResult) {
        this.permission = permission;
        this.grantResult = grantResult;
    }
}
