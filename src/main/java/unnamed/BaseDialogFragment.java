/*
 * Fragment that owns a Dialog through its view lifecycle. The dialog is created lazily when the
 * layout inflater is requested, shown on start, hidden on stop, and dismissed and dropped when the
 * view is destroyed. The dismissed, shownByMe and viewDestroyed flags are shared by these
 * callbacks and by closeDialog. They ensure that a dismissal reported by the dialog and one
 * started by the fragment run the removal only once. closeDialog removes the fragment from its
 * manager in a reordering-allowed transaction.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;

public class BaseDialogFragment extends RetainedFragment implements DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {
    public Dialog dialog;
    public boolean dismissed;
    public boolean shownByMe;
    public boolean viewDestroyed;

    /**
     * Subclasses may override this to supply another dialog; returning null makes
     * onGetLayoutInflater hand back the plain inflater.
     */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(requireHostContext());
    }

    public final Dialog getDialog() {
        return this.dialog;
    }

    public final LayoutInflater createLayoutInflater(Bundle savedInstanceState) {
        return super.onGetLayoutInflater(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // When shownByMe is false, attaching clears dismissed so a later closeDialog can run.
        if (!this.shownByMe) {
            this.dismissed = false;
        }
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = createLayoutInflater(savedInstanceState);
        // The dialog is built only once and reused afterwards; the fragment listens for cancel and
        // dismiss so that onDismiss can start removal.
        if (this.dialog == null) {
            this.dialog = onCreateDialog(savedInstanceState);
            if (this.dialog != null) {
                this.dialog.setOnCancelListener(this);
                this.dialog.setOnDismissListener(this);
            }
        }
        // Cloning the inflater into the dialog's context makes inflated views use the dialog's
        // context.
        return this.dialog == null ? inflater : inflater.cloneInContext(this.dialog.getContext());
    }

    @Override
    public void onStart() {
        super.onStart();
        if (this.dialog != null) {
            // Clearing viewDestroyed before showing lets a later user dismissal reach closeDialog
            // through onDismiss.
            this.viewDestroyed = false;
            this.dialog.show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.dialog != null) {
            this.dialog.hide();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Dialog current = this.dialog;
        if (current != null) {
            // viewDestroyed is set and the listener removed first, so the dismiss below does not
            // remove the fragment. The direct onDismiss call reaches subclass overrides; this
            // class's own onDismiss does nothing here because viewDestroyed is already true.
            this.viewDestroyed = true;
            current.setOnDismissListener(null);
            current.dismiss();
            if (!this.dismissed) {
                onDismiss(current);
            }
            this.dialog = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // If the fragment was not shown by this class, detaching marks it dismissed, so a later
        // closeDialog returns at once.
        if (!this.shownByMe && !this.dismissed) {
            this.dismissed = true;
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (!this.viewDestroyed) {
            closeDialog(true, true);
        }
    }

    public final void closeDialog(boolean allowStateLoss, boolean fromOnDismiss) {
        // The dismissed flag makes closeDialog run once; repeated calls, including one arriving
        // through the dismiss listener, return here.
        if (this.dismissed) {
            return;
        }
        this.dismissed = true;
        this.shownByMe = false;
        Dialog current = this.dialog;
        if (current != null) {
            // The listener is removed before dismissing so that this dismiss does not reach
            // onDismiss.
            current.setOnDismissListener(null);
            current.dismiss();
        }
        this.viewDestroyed = true;
        // Without a fragment manager there is nothing to remove the fragment from, so only the
        // dialog is closed.
        if (this.fragmentManager != null) {
            TransactionRecord transaction = new TransactionRecord(this.fragmentManager);
            transaction.reorderingAllowed = true;
            transaction.remove(this);
            transaction.commitInternal(allowStateLoss);
        }
    }
}
