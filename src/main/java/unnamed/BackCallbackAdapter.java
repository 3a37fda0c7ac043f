/*
 * Lifecycle observer that, once the activity reaches ON_CREATE, hands the activity's platform
 * back-invoked dispatcher to the back-pressed dispatcher and re-registers its platform callback
 * with the current enabled state.
 */
package unnamed;

import androidx.activity.OnBackPressedDispatcher;

public final class BackCallbackAdapter implements LifecycleEventObserver {
    public final OnBackPressedDispatcher dispatcher;
    public final ObserverHolder activity;

    public BackCallbackAdapter(OnBackPressedDispatcher dispatcher, ObserverHolder activity) {
        this.dispatcher = dispatcher;
        this.activity = activity;
    }

    @Override
    public final void onStateChanged(ActivityEvent source, LifecycleEvent event) {
        // Every other event is ignored, so this wiring happens only on creation.
        if (event == LifecycleEvent.ON_CREATE) {
            this.dispatcher.invokedDispatcher = this.activity.getOnBackInvokedDispatcher();
            this.dispatcher.updateBackInvokedCallback(this.dispatcher.hasEnabledCallbacks);
        }
    }
}
