/*
 * Interface extending the dialog key listener without adding any methods.
 */
package unnamed;

import android.content.DialogInterface;

public interface ListCallback extends DialogInterface.OnKeyListener {
}
