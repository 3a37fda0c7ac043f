/*
 * Singleton factory that bundles the started, progressed, invoked and cancelled back handlers into
 * a BackInvokedCallbackImpl.
 */
package unnamed;

import android.window.OnBackInvokedCallback;

public final class BackCallbackFactory {

  public static final BackCallbackFactory INSTANCE = new BackCallbackFactory();

  public final OnBackInvokedCallback createCallback(
      final Transform started,
      final Transform progressed,
      final FragmentHostRef invoked,
      final FragmentHostRef cancelled
  ) {
      return new BackInvokedCallbackImpl(started, progressed, invoked, cancelled);
  }

}
