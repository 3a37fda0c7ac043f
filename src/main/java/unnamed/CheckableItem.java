/*
 * Mirrors two flags on the end icon: checked drives focusability and iconChecked drives the
 * activated state. setChecked touches the view only when the value really changes.
 */
package unnamed;

public final class CheckableItem extends ListenerTarget {
    public boolean checked;
    public boolean iconChecked;
    public boolean ignoreChange;

    public final void refresh() {
        this.endIconView.setFocusable(this.checked);
        this.endIconView.setActivated(this.iconChecked);
    }

    public final void setChecked(boolean checked) {
        if (this.iconChecked != checked) {
            this.iconChecked = checked;
            this.endIconView.setActivated(checked);
        }
    }
}
