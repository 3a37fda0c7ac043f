/*
 * One TextWatcher serves three owners, and kind chooses how the owner reacts once its text has
 * changed. Kind 1 stores a dialog's custom text per tutorial type and clears its error. Kind 2
 * updates a lowercase search query and filters the apps again. Any other kind redraws a device
 * summary from the brand and model fields.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.dalbelix.app.R;

import java.util.Locale;

public final class FieldTextWatcher implements TextWatcher {
    public final byte kind;
    public final Object owner;

    public FieldTextWatcher(Object owner, byte kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable text) {
        // owner must be the type this kind expects, or the cast throws ClassCastException.
        switch (this.kind) {
            case 1: {
                EnvironmentTutorialDialog dialog = (EnvironmentTutorialDialog) this.owner;
                // Ignores changes made while the dialog's updatingQuestionText flag is set, and
                // changes that arrive after its binding is null.
                if (!dialog.updatingQuestionText && dialog.binding != null) {
                    dialog.customTexts.put(dialog.tutorialType, text.toString());
                    dialog.binding.promptLayout.setError(null);
                }
                return;
            }
            case 2: {
                QuickLaunchView view = (QuickLaunchView) this.owner;
                // The query is trimmed and lowercased in the root locale before filtering.
                view.searchQuery = text.toString().trim().toLowerCase(Locale.ROOT);
                view.filterApps();
                return;
            }
            default: {
                VmEditorPage page = (VmEditorPage) this.owner;
                ((TextView) page.rootView.findViewById(R.id.device_summary)).setText(CompatUtils.primaryContext.getString(
                        R.string.details_pair, page.getFieldText(R.id.device_brand), page.getFieldText(R.id.device_model)));
            }
        }
    }
}
