/*
 * Pairs a message string resource id with the name it concerns.
 */
package unnamed;

public final class CopyFailure {
    public final int messageRes;
    public final String name;

    public CopyFailure(int messageRes, String name) {
        this.messageRes = messageRes;
        this.name = name;
    }
}
