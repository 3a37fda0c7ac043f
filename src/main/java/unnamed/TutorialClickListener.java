/*
 * Handles several buttons of an environment tutorial dialog. It reads and writes the dialog's
 * shared state (tutorialType, previewVisible, onlineHelpSelected, customTexts) and calls
 * updateViews afterwards so the views follow that state. Actions 0 to 4 switch tabs, reset to the
 * developer tutorial, toggle the prompt preview, drop a custom text, or run the primary action;
 * every other value opens the current type's tutorial link in a custom tab. The primary action
 * either copies a built prompt to the clipboard and opens a page, or launches an intent and, when
 * the launch succeeds, reports a result and closes the dialog.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dalbelix.app.R;

import java.util.List;
import java.util.Locale;

// One listener class serves several buttons of the dialog; the action value selects the handler.
public final class TutorialClickListener implements View.OnClickListener {
    /**
     * Fixed per instance. Values 0 to 4 pick a handler, and any other value, negatives included,
     * falls to the link-opening default.
     */
    public final byte action;
    public final EnvironmentTutorialDialog dialog;

    public TutorialClickListener(EnvironmentTutorialDialog dialog, byte action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                // Only the tab is checked here; no dialog field changes in this handler.
                this.dialog.binding.tabGroup.check(R.id.online_help_tab);
                return;
            case 1:
                // Type, preview and online-help flags are set before updateViews so the refresh
                // sees the developer tutorial, and only then does the scroll view return to the
                // top.
                dialog.tutorialType = DialogType.DEVELOPER;
                dialog.previewVisible = false;
                dialog.onlineHelpSelected = false;
                dialog.binding.tabGroup.check(R.id.local_tutorial_tab);
                dialog.updateViews();
                dialog.binding.scrollView.scrollTo(0, 0);
                return;
            case 2:
                // When wasVisible is true, the preview closes and the keyboard is hidden. When it
                // is false, the preview opens and, after updateViews, a DispatchRunnable2 is
                // posted to promptLayout, so it runs on a later turn of the UI thread rather than
                // during this click.
                boolean wasVisible = dialog.previewVisible;
                dialog.previewVisible = !wasVisible;
                if (wasVisible) {
                    dialog.hideKeyboard();
                }
                dialog.updateViews();
                if (dialog.previewVisible) {
                    dialog.binding.promptLayout.post(new DispatchRunnable2(dialog, (byte) 10));
                    return;
                }
                return;
            case 3:
                // Dropping the entry for the current type discards its custom text. The error is
                // cleared so a stale empty-prompt error does not stay on screen after the refresh.
                dialog.customTexts.remove(dialog.tutorialType);
                dialog.binding.promptLayout.setError(null);
                dialog.updateViews();
                return;
            case 4: {
                // With online help selected, the primary action copies the prompt; otherwise it
                // launches an intent chosen from the developer check state.
                if (dialog.onlineHelpSelected) {
                    String promptText = dialog.buildPromptText();
                    // A prompt of only whitespace, such as three spaces, counts as empty. The
                    // preview is forced open so the error and the focused input field are visible,
                    // and the same post as in action 2 follows.
                    if (promptText.trim().isEmpty()) {
                        dialog.previewVisible = true;
                        dialog.updateViews();
                        dialog.binding.promptLayout.setError(dialog.requireHostContext().getResources()
                                .getString(R.string.tutorial_prompt_empty));
                        dialog.binding.inputField.requestFocus();
                        dialog.binding.promptLayout.post(new DispatchRunnable2(dialog, (byte) 10));
                    } else {
                        dialog.hideKeyboard();
                        HostActivity activity = dialog.requireHostActivity();
                        // A missing clipboard service and a RuntimeException from setPrimaryClip
                        // both end in the same copy-failed toast. The failure path returns before
                        // any page is opened.
                        ClipboardManager clipboardManager = activity.getSystemService(ClipboardManager.class);
                        if (clipboardManager == null) {
                            Toast.makeText(activity, R.string.tutorial_copy_failed, Toast.LENGTH_LONG).show();
                        } else {
                            try {
                                clipboardManager.setPrimaryClip(ClipData.newPlainText(activity.getString(R.string.tutorial_prompt_label),
                                        promptText));
                            } catch (RuntimeException e) {
                                // The exception is logged as a warning before the toast, and the
                                // return skips opening the page.
                                Log.w(StringDecoder.decode(new byte[]{}, ""),
                                        StringDecoder.decode(new byte[]{}, ""), e);
                                Toast.makeText(activity, R.string.tutorial_copy_failed, Toast.LENGTH_LONG).show();
                                return;
                            }
                            // After copying, try to open the target page and report whether that worked
                            Toast.makeText(activity,
                                    WebLinkUtils.openCustomTab(activity,
                                            Uri.parse(StringDecoder.decode(new byte[]{}, ""))) ? R.string.tutorial_prompt_copied
                                            : R.string.tutorial_prompt_copied_open_failed, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // The state recorded for DEVELOPER among checkStates decides which branch runs
                    // below.
                    List statusEntries = dialog.checkStates;
                    DialogType defaultType = DialogType.DEVELOPER;
                    CheckState state = WebLinkUtils.findMatchingEntry(statusEntries, defaultType);
                    DialogType currentType = dialog.tutorialType;
                    DialogType alternateType = DialogType.CHILD;
                    // For the child tutorial with a WARNING state, the dialog switches to the
                    // developer tutorial exactly as action 1 does, instead of launching anything.
                    if (currentType == alternateType && state == CheckState.WARNING) {
                        dialog.tutorialType = defaultType;
                        dialog.previewVisible = false;
                        dialog.onlineHelpSelected = false;
                        dialog.binding.tabGroup.check(R.id.local_tutorial_tab);
                        dialog.updateViews();
                        dialog.binding.scrollView.scrollTo(0, 0);
                    } else {
                        // The child type uses the bundled intent. Every other type builds an
                        // intent whose action string depends on whether the state is READY.
                        Intent intent = currentType == alternateType ? DeviceCheckManager.createBundledIntent()
                                : new Intent(state == CheckState.READY
                                ? StringDecoder.decode(new byte[]{}, "")
                                : StringDecoder.decode(new byte[]{}, ""));
                        // Only a successful start marks dismissHandled, sends a true result and
                        // closes the dialog; on failure the dialog stays open and unchanged.
                        if (DeviceCheckManager.tryStartActivity(dialog.requireHostActivity(), intent)) {
                            dialog.dismissHandled = true;
                            dialog.sendResult(true);
                            dialog.closeDialog(false, false);
                        }
                    }
                }
                return;
            }
            default: {
                String manufacturer = Build.MANUFACTURER;
                String brand = Build.BRAND;
                // A type without a link does nothing, and no toast is shown.
                TutorialLink link = TutorialLinks.forType(dialog.tutorialType);
                if (link != null) {
                    String url = link.url;
                    HostActivity activity = dialog.requireHostActivity();
                    Locale locale = WebLinkUtils.getSystemLocale(dialog.requireHostContext());
                    Uri uri = Uri.parse(url);
                    // Only the help page URL gets a language query parameter and a fragment; any
                    // other link opens as given.
                    if (url.equals(TutorialLink.HELP_PAGE.url)) {
                        Uri.Builder builder = uri.buildUpon();
                        String languageParam = StringDecoder.decode(new byte[]{}, "");
                        String languageValue;
                        resolveLanguage: {
                            // This branch handles one specific language and chooses between two
                            // values by the locale's script and country.
                            if (StringDecoder.decode(new byte[]{}, "")
                                    .equals(locale.getLanguage())) {
                                languageValue = !StringDecoder.decode(new byte[]{}, "")
                                        .equals(locale.getScript()) && !StringDecoder.decode(new byte[]{}, "").equals(locale.getCountry())
                                        && !StringDecoder.decode(new byte[]{}, "")
                                        .equals(locale.getCountry())
                                        ? StringDecoder.decode(new byte[]{}, "")
                                        : StringDecoder.decode(new byte[]{}, "");
                            } else {
                                String language = locale.getLanguage();
                                // Switch on the language's hash code, then confirm with equals
                                switch (language.hashCode()) {
                                    // A matched case leaves resolveLanguage through the labeled
                                    // break, skipping the fallback. A hash match that fails equals
                                    // breaks only the switch and reaches the fallback below.
                                    case 3121:
                                        if (language.equals(StringDecoder.decode(new byte[]{}, ""))) {
                                            // Most matched cases pass the locale's own language
                                            // code through unchanged; the cases labeled 3246 and
                                            // 3588 map to a fixed value instead.
                                            languageValue = locale.getLanguage();
                                            break resolveLanguage;
                                        }
                                        break;
                                    case 3148:
                                        if (language.equals(StringDecoder.decode(new byte[]{}, ""))) {
                                            languageValue = locale.getLanguage();
                                            break resolveLanguage;
                                        }
                                        break;
                                    case 3201:
                                        if (language.equals(StringDecoder.decode(new byte[]{}, ""))) {
                                            languageValue = locale.getLanguage();
                                            break resolveLanguage;
                                        }
                                        break;
                                    case 3246:
                                        if (language.equals(StringDecoder.decode(new byte[]{}, ""))) {
                                            languageValue = StringDecoder.decode(new byte[]{}, "");
                                            break resolveLanguage;
                                        }
                                        break;
                                    case 3259:
                                        if (language.equals(StringDecoder.decode(new byte[]{}, ""))) {
                                            languageValue = locale.getLanguage();
                                            break resolveLanguage;
                                        }
                                        break;
                                    case 3276:
                                        if (language.equals(StringDecoder.decode(new byte[]{}, ""))) {
                                            languageValue = locale.getLanguage();
                                            break resolveLanguage;
                                        }
                                        break;
                                    case 3325:
                                        if (language.equals(StringDecoder.decode(new byte[]{}, ""))) {
                                            languageValue = locale.getLanguage();
                                            break resolveLanguage;
                                        }
                                        break;
                                    case 3329:
                                        if (language.equals(StringDecoder.decode(new byte[]{}, ""))) {
                                            languageValue = locale.getLanguage();
                                            break resolveLanguage;
                                        }
                                        break;
                                    case 3355:
                                        if (language.equals(StringDecoder.decode(new byte[]{}, ""))) {
                                            languageValue = locale.getLanguage();
                                            break resolveLanguage;
                                        }
                                        break;
                                    case 3371:
                                        if (language.equals(StringDecoder.decode(new byte[]{}, ""))) {
                                            languageValue = locale.getLanguage();
                                            break resolveLanguage;
                                        }
                                        break;
                                    case 3383:
                                        if (language.equals(StringDecoder.decode(new byte[]{}, ""))) {
                                            languageValue = locale.getLanguage();
                                            break resolveLanguage;
                                        }
                                        break;
                                    case 3428:
                                        if (language.equals(StringDecoder.decode(new byte[]{}, ""))) {
                                            languageValue = locale.getLanguage();
                                            break resolveLanguage;
                                        }
                                        break;
                                    case 3580:
                                        if (language.equals(StringDecoder.decode(new byte[]{}, ""))) {
                                            languageValue = locale.getLanguage();
                                            break resolveLanguage;
                                        }
                                        break;
                                    case 3588:
                                        if (language.equals(StringDecoder.decode(new byte[]{}, ""))) {
                                            languageValue = StringDecoder.decode(new byte[]{}, "");
                                            break resolveLanguage;
                                        }
                                        break;
                                    case 3651:
                                        if (language.equals(StringDecoder.decode(new byte[]{}, ""))) {
                                            languageValue = locale.getLanguage();
                                            break resolveLanguage;
                                        }
                                        break;
                                    case 3700:
                                        if (language.equals(StringDecoder.decode(new byte[]{}, ""))) {
                                            languageValue = locale.getLanguage();
                                            break resolveLanguage;
                                        }
                                        break;
                                    case 3710:
                                        if (language.equals(StringDecoder.decode(new byte[]{}, ""))) {
                                            languageValue = locale.getLanguage();
                                            break resolveLanguage;
                                        }
                                        break;
                                    case 3763:
                                        if (language.equals(StringDecoder.decode(new byte[]{}, ""))) {
                                            languageValue = locale.getLanguage();
                                            break resolveLanguage;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // This is reached by any language that has no matching case or
                                // that fails its equals check, and it assigns a fixed fallback
                                // value.
                                languageValue = StringDecoder.decode(new byte[]{}, "");
                            }
                        }
                        // appendQueryParameter adds to whatever query the help URL already has,
                        // and fragment replaces any fragment it had.
                        uri = builder.appendQueryParameter(languageParam, languageValue)
                                .fragment(StringDecoder.decode(new byte[]{}, "")).build();
                    }
                    // A failure to open shows a long toast through the host context; success shows
                    // nothing here.
                    if (!WebLinkUtils.openCustomTab(activity, uri)) {
                        Toast.makeText(dialog.requireHostContext(), R.string.tutorial_open_failed, Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }
        }
    }
}
