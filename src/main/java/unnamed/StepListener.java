/*
 * Callback invoked with the CheckItem whose step was clicked.
 */
package unnamed;

public interface StepListener {
    void onStepClicked(CheckItem item);
}
