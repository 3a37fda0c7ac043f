/*
 * Click listener bound to a MainActivity whose type byte picks the action: type 3 opens a space
 * with a null second argument, type 4 cancels the view model's running operation, and every other
 * type navigates back.
 */
package unnamed;

import android.os.CancellationSignal;
import android.view.View;

import com.dalbelix.app.MainActivity;
import com.dalbelix.app.R;

public final class MainActivityClickListener implements View.OnClickListener {
  public final byte type;
  public final MainActivity activity;

  public MainActivityClickListener(MainActivity activity, byte type) {
    this.type = type;
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    byte b = this.type;
    MainActivity mainActivity = this.activity;
    switch (b){
      case 0:
        mainActivity.navigateBack();
        break;
      case 1:
        mainActivity.navigateBack();
        break;
      case 2:
        mainActivity.navigateBack();
        break;
      case 3:
        mainActivity.openSpace(StringDecoder.decode(new byte[]{}, ""), null);
        break;
      case 4:
        int i = MainActivity.DEFAULT_MODE;
        LoadRequest session = mainActivity.viewModel;
        // Without a signal no cancel or status update happens, but the clicked view is still
        // disabled below.
        CancellationSignal cancellationSignal = session.cancellationSignal;
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            androidx.lifecycle.MutableLiveData status = session.statusMessage;
            Object[] formatArgs = new Object[0];
            // LiveData.setValue must run on the main thread, which holds here because click
            // callbacks are delivered there; observers of statusMessage then show the stopping
            // text.
            status.setValue(CompatUtils.primaryContext.getString(R.string.package_transfer_stopping, formatArgs));
        }
        // Disabling the clicked view keeps a second tap from cancelling again.
        view.setEnabled(false);
        break;
      case 5:
        mainActivity.navigateBack();
        break;
      default:
        mainActivity.navigateBack();
        break;
    }
  }
}
