/*
 * Dialog cancel listener whose type byte, fixed at construction, decides which of three target
 * classes the stored object is cast to and which of its callbacks runs on cancel.
 */
package unnamed;

import android.content.DialogInterface;

public final class CancelListener implements DialogInterface.OnCancelListener {
  public final byte type;
  public final Object target;

  public CancelListener(Object target, byte type) {
    this.type = type;
    this.target = target;
  }

  @Override 
  public final void onCancel(DialogInterface dialogInterface) {
    Object target = this.target;
    // A type that does not match the target's real class fails with ClassCastException at cancel
    // time, not at construction.
    switch (this.type) {
      case 0:
        ((SavedStateRestorer) target).onResult.run();
        break;
      case 1:
        ((PermissionRequester) target).onDenied.run();
        break;
      default:
        ((Runnable) ((SpaceServiceController) target).onReady).run();
        break;
    }
  }
}
