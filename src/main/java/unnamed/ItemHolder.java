/*
 * Plain holder for one mutable DelayedProgressBar reference.
 */
package unnamed;

public final class ItemHolder {
    public DelayedProgressBar progressBar;
}
