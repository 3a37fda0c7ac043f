/*
 * Builds the options page from an inflated layout. Each row gets an icon, title and summary and
 * sends clicks to onClick, which branches on the view id. dialog, progressDialog and errorDialog
 * track open dialogs, each with a dismiss listener carrying this page and kind 0, 1 or 2.
 * Diagnostics run through hostActivity.runInBackground with this page as both task (run) and
 * consumer (accept). close marks the page closed, detaches the observer and dismisses any dialog
 * still held.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.appbar.MaterialToolbar;
import com.dalbelix.app.MainActivity;
import com.dalbelix.app.R;

public final class OptionsPage implements PageLifecycle, View.OnClickListener, ResultConsumer, ResultTask {
    public final MainActivity hostActivity;
    public final View rootView;
    public final ForegroundRefresher refresher;
    public final QqGroupSettingsCallback groupCallback;
    public AlertDialogHost dialog;
    public AlertDialogHost progressDialog;
    public AlertDialogHost errorDialog;
    /**
     * groupNumber and verificationAnswer are formatted into the group dialog. Both start empty and
     * this class never writes them.
     */
    public String groupNumber = "";
    public String verificationAnswer = "";
    /**
     * Set just before a dialog with a copy button is shown, to either the group number or the
     * diagnostics text.
     */
    public String copyText = "";
    /**
     * Set only by close. accept checks it, so a background result that arrives after close shows
     * nothing.
     */
    public boolean closed;

    public OptionsPage(MainActivity activity) {
        this.hostActivity = activity;
        rootView = activity.getLayoutInflater().inflate(R.layout.fragment_options, activity.contentHost, false);
        // The update row's visibility and the flag handed to the group callback both depend on the
        // package name equalling ForegroundRefresher.expectedPackageName.
        boolean isMainPackage = ForegroundRefresher.expectedPackageName.equals(activity.getPackageName());
        bindRow(R.id.options_check_update, R.drawable.ic_update, R.string.update_check, R.string.update_check_summary);
        bindRow(R.id.qq_group_settings, R.drawable.ic_group, R.string.qq_group, R.string.qq_group_number);
        bindRow(R.id.options_share, R.drawable.ic_share_package, R.string.share_app, R.string.share_app_summary);
        bindRow(R.id.options_source, R.drawable.ic_source, R.string.open_source, R.string.open_source_summary);
        bindRow(R.id.options_privacy, R.drawable.ic_privacy, R.string.privacy_policy, R.string.privacy_policy_summary);
        bindRow(R.id.options_diagnostics, R.drawable.ic_diagnostics, R.string.diagnostics, R.string.diagnostics_summary);
        // bindRow first sets this page as the listener; the next line replaces it, so feedback
        // clicks open the feedback URL and never reach onClick.
        View feedback = bindRow(R.id.options_feedback, R.drawable.ic_feedback, R.string.feedback, R.string.feedback_summary);
        feedback.setOnClickListener(new ActivityClickListener(activity, activity.getString(R.string.feedback_url), (byte) 1));
        View updateRow = rootView.findViewById(R.id.options_check_update);
        updateRow.setVisibility(isMainPackage ? View.VISIBLE : View.GONE);
        refresher = ForegroundRefresher.getInstance(activity);
        groupCallback = new QqGroupSettingsCallback(this, activity, isMainPackage, updateRow);
        // Observed with the activity as lifecycle owner. close removes the observer, so a closed
        // page stops receiving updates while the activity lives on.
        refresher.stateHolder.observe(activity, groupCallback);
    }

    /**
     * Builds the about screen on its own, apart from the options page; the toolbar's navigation
     * button gets a kind 5 MainActivityClickListener.
     */
    public static View buildAbout(MainActivity activity) {
        View about = activity.getLayoutInflater().inflate(R.layout.fragment_about, activity.contentHost, false);
        ((MaterialToolbar) about.findViewById(R.id.toolbar)).setNavigationOnClickListener(new MainActivityClickListener(activity, (byte) 5));
        String version;
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            // Combines versionName and the long version code into one string. If the package
            // lookup fails, the field shows an empty string.
            version = activity.getString(R.string.about_version, info.versionName, info.getLongVersionCode());
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        ((TextView) about.findViewById(R.id.about_version)).setText(version);
        return about;
    }

    /**
     * Sends a row's clicks to onClick and returns the row so a caller can replace its listener.
     */
    public final View bindRow(int rowId, int icon, int title, int summary) {
        View row = bindChoice(rootView, rowId, icon, title, summary);
        row.setOnClickListener(this);
        return row;
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        if (id == R.id.options_check_update) {
            refresher.refresh(true);
        } else if (id == R.id.qq_group_settings) {
            // Each dialog branch returns early while a dialog is held in dialog, so these branches
            // never stack a second one.
            if (dialog != null) {
                return;
            }
            // copyText is updated before show, just as accept does for the diagnostics dialog.
            copyText = groupNumber;
            DialogBuilder builder = new DialogBuilder(hostActivity);
            builder.setTitle(R.string.qq_group);
            builder.params.message = hostActivity.getString(R.string.qq_group_details, groupNumber, verificationAnswer);
            builder.setPositiveButton(R.string.understood, null);
            builder.setNeutralButton(R.string.copy_group_number, null);
            show(builder);
        } else if (id == R.id.options_share) {
            if (dialog != null) {
                return;
            }
            View content = hostActivity.getLayoutInflater().inflate(R.layout.dialog_share_choice, null);
            DialogBuilder builder = new DialogBuilder(hostActivity);
            builder.setTitle(R.string.share_app);
            builder.params.customView = content;
            builder.setNegativeButton(R.string.cancel, null);
            // Created without showing so both choice rows can reference it. The rows share one
            // holder and this dialog, with true for the APK row and false for the link row.
            AlertDialogHost shareDialog = builder.create();
            ActivityHolder holder = new ActivityHolder(hostActivity, refresher);
            bindChoice(content, R.id.share_apk_option, R.drawable.ic_share_package, R.string.share_apk, R.string.share_apk_summary)
                    .setOnClickListener(new ShareUpdateClickListener((byte) 0, holder, shareDialog, true));
            bindChoice(content, R.id.share_link_option, R.drawable.ic_source, R.string.share_download_url, R.string.share_download_url_summary)
                    .setOnClickListener(new ShareUpdateClickListener((byte) 0, holder, shareDialog, false));
            dialog = shareDialog;
            shareDialog.setOnDismissListener(new DismissClearListener(this, shareDialog, (byte) 0));
            shareDialog.show();
        } else if (id == R.id.options_source) {
            if (dialog != null) {
                return;
            }
            DialogBuilder builder = new DialogBuilder(hostActivity);
            builder.setTitle(R.string.open_source);
            builder.params.message = hostActivity.getString(R.string.open_source_message);
            // The open button gets a kind 2 ActionClickListener for this page, and cancel has no
            // listener.
            builder.setPositiveButton(R.string.open_source_open, new ActionClickListener(this, (byte) 2));
            builder.setNegativeButton(R.string.cancel, null);
            AlertDialogHost sourceDialog = builder.create();
            dialog = sourceDialog;
            sourceDialog.setOnDismissListener(new DismissClearListener(this, sourceDialog, (byte) 0));
            sourceDialog.show();
        } else if (id == R.id.options_privacy) {
            // Passes a decoded string and null to hostActivity.openSpace; no dialog is tracked on
            // this path.
            hostActivity.openSpace(StringDecoder.decode(new byte[]{}, ""), null);
        } else if (id == R.id.options_diagnostics) {
            // Returns early while a progress dialog or any other dialog is held.
            if (progressDialog != null || dialog != null) {
                return;
            }
            DialogBuilder builder = new DialogBuilder(hostActivity);
            builder.params.message = hostActivity.getString(R.string.diagnostics_collecting);
            // Not cancelable by the user; accept dismisses it when collection finishes.
            builder.params.cancelable = false;
            AlertDialogHost progress = builder.create();
            progressDialog = progress;
            progress.setOnDismissListener(new DismissClearListener(this, progress, (byte) 1));
            progress.show();
            hostActivity.runInBackground(this, this);
        }
    }

    /**
     * Fills a row found by id. The row must contain setting_icon, setting_title and
     * setting_summary, otherwise findViewById yields null and the call on it throws.
     */
    public final View bindChoice(View content, int rowId, int icon, int title, int summary) {
        View row = content.findViewById(rowId);
        ((ImageView) row.findViewById(R.id.setting_icon)).setImageResource(icon);
        ((TextView) row.findViewById(R.id.setting_title)).setText(title);
        ((TextView) row.findViewById(R.id.setting_summary)).setText(summary);
        return row;
    }

    /**
     * Shared path for dialogs with a copy button: stores the dialog, attaches a kind 0 dismiss
     * listener and a DialogShowListener3 for this page, then shows it.
     */
    public final void show(DialogBuilder builder) {
        AlertDialogHost shown = builder.create();
        dialog = shown;
        shown.setOnDismissListener(new DismissClearListener(this, shown, (byte) 0));
        shown.setOnShowListener(new DialogShowListener3(this, shown));
        shown.show();
    }

    @Override
    public final Object run() {
        // A runtime failure is returned as the result instead of thrown, so accept can show it in
        // an error dialog.
        try {
            return DeviceInfoReporter.collect(hostActivity);
        } catch (RuntimeException e) {
            return e;
        }
    }

    @Override
    public final void accept(Object result) {
        // The progress dialog is dismissed before the closed check, so it goes away even after
        // close.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (closed) {
            return;
        }
        // Errors use the separate errorDialog slot, which the guards in onClick do not check.
        if (result instanceof Exception) {
            DialogBuilder builder = new DialogBuilder(hostActivity);
            builder.setTitle(R.string.diagnostics);
            builder.params.message = MainActivity.describeError((Exception) result);
            builder.setPositiveButton(R.string.understood, null);
            AlertDialogHost failed = builder.create();
            errorDialog = failed;
            failed.setOnDismissListener(new DismissClearListener(this, failed, (byte) 2));
            failed.show();
            return;
        }
        // Any result that is not an exception is cast to String; another type would throw here.
        copyText = (String) result;
        DialogBuilder builder = new DialogBuilder(hostActivity);
        builder.setTitle(R.string.diagnostics);
        builder.params.message = copyText;
        builder.setPositiveButton(R.string.understood, null);
        builder.setNeutralButton(R.string.diagnostics_copy, null);
        show(builder);
    }

    @Override
    public final View getView() {
        return rootView;
    }

    @Override
    public final void close() {
        closed = true;
        refresher.stateHolder.removeObserver(groupCallback);
        // Null slots are skipped, and held dialogs are dismissed in the order main, progress,
        // error.
        for (AlertDialogHost open : new AlertDialogHost[]{dialog, progressDialog, errorDialog}) {
            if (open != null) {
                open.dismiss();
            }
        }
    }
}
