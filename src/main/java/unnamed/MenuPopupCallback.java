/*
 * Keeps the ExpandedActionView passed at construction and adds no behaviour of its own.
 */
package unnamed;

public final class MenuPopupCallback extends AbstractMarker {
    public final ExpandedActionView hostActivity;

    public MenuPopupCallback(ExpandedActionView hostActivity) {
        this.hostActivity = hostActivity;
    }
}
