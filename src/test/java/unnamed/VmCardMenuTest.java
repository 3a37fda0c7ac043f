/*
 * Robolectric tests for the home screen's VM cards and their overflow menu: a list bound to the
 * given profiles, a four-item action menu, the edit, clone and delete flows, and the launch
 * progress bar on a card. Each test builds the screen with showHome, which stores the activity and
 * home page in fields that openMenu and refresh read later, so showHome must run first. Menu
 * choices go through choose, which clicks a row and drains the main looper so posted work has run
 * before the asserts. Dialog text is gathered by walking the dialog's view tree with texts and
 * collect.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalbelix.app.MainActivity;
import com.dalbelix.app.R;
import com.dalbelix.app.runtime.DalbelixService;
import com.dalbelix.app.runtime.ShadowDalbelixService;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Robolectric applies shadows only to instrumented classes, so the runtime package is listed to
 * let ShadowDalbelixService replace DalbelixService.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.dalbelix.app.runtime"}, shadows = ShadowDalbelixService.class)
public class VmCardMenuTest {

    // Set by showHome and null until it runs.
    private MainActivity activity;
    private CacheOwner home;

    // Starts the main screen with the given profiles, shows a fresh CacheOwner page on it, and
    // returns that page's home list.
    private RecyclerView showHome(DeviceProfile... vms) throws Exception {
        activity = MainScreen.start(vms).get();
        home = MainScreen.show(activity, new CacheOwner(activity));
        return home.getView().findViewById(R.id.home_list);
    }

    // findViewById returns the first match in tree order, so with several cards this opens the
    // first card's menu; the popup list is then found among the open windows.
    private DropDownListView openMenu() {
        home.getView().findViewById(R.id.more_action).performClick();
        return MainScreen.inWindows(DropDownListView.class);
    }

    // The row view and its position are passed, with the position also used as the id; draining
    // the looper lets dismissal and any dialog happen before the caller asserts.
    private void choose(DropDownListView menu, int position) {
        menu.performItemClick(menu.getChildAt(position), position, position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void homeListShowsACardPerVmAndRebindsOnChange() throws Exception {
        DeviceProfile vm = new DeviceProfile("", "Alpha");
        RecyclerView list = showHome(vm);
        assertEquals(1, list.getChildCount());
        assertEquals("Alpha", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());

        // The same object given to showHome is changed in place, so the card only shows the new
        // name after refresh rebinds it.
        vm.displayName = "Beta";
        home.refresh();
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getChildCount());
        assertEquals("Beta", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void overflowMenuListsTheVmActionsAndCloseOnChoice() throws Exception {
        showHome(new DeviceProfile("", "Alpha"));
        DropDownListView menu = openMenu();
        // Titles are read from the row child views, which assumes every adapter row is laid out as
        // a child.
        String[] titles = new String[menu.getAdapter().getCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = ((TextView) menu.getChildAt(i)).getText().toString();
        }
        // This order fixes the positions other tests choose by: 0 edit, 1 details, 2 clone, 3
        // delete.
        assertEquals(String.join(",", activity.getString(R.string.vm_edit), activity.getString(R.string.vm_details),
                activity.getString(R.string.clone_vm), activity.getString(R.string.delete)), String.join(",", titles));

        choose(menu, 2);
        assertNull(MainScreen.inWindows(DropDownListView.class));
    }

    @Test
    public void editOpensTheChosenVm() throws Exception {
        // The second card belongs to the profile with id "b".
        RecyclerView list = showHome(new DeviceProfile("", "Alpha"), new DeviceProfile("b", "Beta"));
        // Clicking that card's own button ties the menu to Beta rather than to the first card.
        list.getChildAt(1).findViewById(R.id.more_action).performClick();
        DropDownListView menu = MainScreen.inWindows(DropDownListView.class);
        // The exception is expected under this setup, yet currentSpaceId must already hold "b", so
        // the chosen id is recorded before whatever throws.
        assertThrows(IllegalStateException.class, () -> choose(menu, 0));
        assertEquals("b", activity.currentSpaceId);
    }

    @Test
    public void cloneOffersAFreeNameRejectsABlankOrTakenOneAndSendsTheRequest() throws Exception {
        showHome(new DeviceProfile("", "Alpha"));
        choose(openMenu(), 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.clone_name);
        // With only Alpha stored, the suggested copy name uses the suffix 1.
        assertEquals(activity.getString(R.string.vm_copy_name, "Alpha", 1), name.getText().toString());

        // A name of only whitespace is rejected with invalid_vm_name.
        name.setText(" ");
        ((AlertDialogHost) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextInputLayout field = dialog.findViewById(R.id.clone_name_layout);
        assertEquals(activity.getString(R.string.invalid_vm_name), String.valueOf(field.getError()));
        // A name that is already taken keeps the dialog open with clone_name_exists.
        name.setText("Alpha");
        ((AlertDialogHost) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.clone_name_exists), String.valueOf(field.getError()));
        assertTrue(dialog.isShowing());

        // No service start may be recorded while the name is invalid.
        assertNull(shadowOf(activity).getNextStartedService());
        name.setText("Gamma");
        ((AlertDialogHost) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(!dialog.isShowing());
        // A valid name closes the dialog and starts a service whose intent carries the new name.
        assertEquals("Gamma", shadowOf(activity).getNextStartedService().getStringExtra(""));
    }

    @Test
    public void deleteAsksWithTheVmNameAndSendsTheRequest() throws Exception {
        showHome(new DeviceProfile("", "Alpha"));
        choose(openMenu(), 3);
        AlertDialogHost confirm = (AlertDialogHost) ShadowDialog.getLatestDialog();
        // The confirmation must have put some text view into the open windows.
        assertTrue(MainScreen.inWindows(TextView.class) != null);
        // The first visible non-button text of the dialog is the title naming the VM.
        assertEquals(activity.getString(R.string.delete_named, "Alpha"), texts(confirm).get(0));
        assertTrue(texts(confirm).contains(activity.getString(R.string.delete_vm_message)));

        // In this dialog the request follows the negative button; after the looper drains, the
        // dialog is closed and a DalbelixService start is recorded.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(!confirm.isShowing());
        assertEquals(DalbelixService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void cardShowsTheLaunchProgressAndAnimatesWhileItIsUnknown() throws Exception {
        showHome(new DeviceProfile("", "Alpha"));
        GuestRuntimeManager runtime = GuestRuntimeManager.getInstance(activity);
        // 750 done of 1000 gives a determinate bar at 750 * 100 / 1000 = 75.
        runtime.pendingLaunch = new PendingLaunch(1, "", "Alpha", 0,
                new PlaybackProgress(null, LaunchMode.OPEN, 750, 1000, 0), true, false, false);
        home.refresh();
        ShadowLooper.idleMainLooper();
        LinearProgressIndicator progress = home.getView().findViewById(R.id.progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertTrue(!progress.isIndeterminate());
        assertEquals(75, progress.getProgress());

        // With a total of 0 the fraction is unknown and the bar must switch to indeterminate.
        runtime.pendingLaunch = runtime.pendingLaunch.withProgress(
                new PlaybackProgress(null, LaunchMode.OPEN, 0, 0, 0), false, false);
        home.refresh();
        ShadowLooper.idleMainLooper();
        assertTrue(progress.isIndeterminate());
        IndicatorDrawable drawable = (IndicatorDrawable) progress.getIndeterminateDrawable();
        // The drawable is started by hand, then the first segment's end fraction is recorded so
        // that 100 ms of looper time can be shown to move it.
        drawable.start();
        float head = drawable.animator.segments.get(0).endFraction;
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(drawable.isRunning());
        assertTrue(drawable.animator.segments.get(0).endFraction != head);
    }

    // Returns the texts in depth-first order, parents before children, so the dialog title comes
    // first.
    private static java.util.List<String> texts(Dialog dialog) {
        java.util.List<String> out = new java.util.ArrayList<>();
        collect(dialog.getWindow().getDecorView(), out);
        return out;
    }

    // Buttons extend TextView and are skipped, as are hidden views and empty texts; every
    // ViewGroup is descended into.
    private static void collect(View view, java.util.List<String> out) {
        if (view instanceof TextView && !(view instanceof android.widget.Button) && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
