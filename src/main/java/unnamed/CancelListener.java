package unnamed;

import android.content.DialogInterface;

public final class CancelListener implements DialogInterface.OnCancelListener {
  public final byte type;
  public final Object target;

  public CancelListener(Object obj, byte b) {
    this.type = b;
    this.target = obj;
  }

  @Override 
  public final void onCancel(DialogInterface dialogInterface) {
    byte b = this.type;
    Object obj = this.target;
    switch (b) {
      case 0:
        ((SavedStateRestorer) obj).onResult.run();
        break;
      case 1:
        ((PermissionRequester) obj).onDenied.run();
        break;
      default:
        ((Runnable) ((SpaceServiceController) obj).onReady).run();
        break;
    }
  }
}
