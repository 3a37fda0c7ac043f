/*
 * Covers MainActivity's navigation and messaging. It checks which navigation view is used at
 * normal and wide widths, how leaving a page clears the back stack, and how back replays a saved
 * bundle. It also checks how new intents open a VM or offer the install choice, how guest messages
 * start DisplayActivity or refresh the home page, and how errors become text. Pages are attached
 * through MainScreen.show, and profiles are added with MainScreen.put.
 */
package com.dalbelix.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import android.os.Bundle;

import com.google.android.material.appbar.MaterialToolbar;

import java.io.IOException;

import org.json.JSONObject;

import unnamed.CacheOwner;
import unnamed.CopyException;
import unnamed.DeviceProfile;
import unnamed.LocalizedIOException;
import unnamed.MainScreen;
import unnamed.OptionsPage;
import unnamed.PrivacyPage;
import unnamed.StringDecoder;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void mainScreenShowsTheBottomBar() throws Exception {
        MainActivity activity = MainScreen.start().get();
        // At default width, the bottom bar is visible and the rail hidden, navigationView refers
        // to the bottom bar, and the home item is checked.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_navigation).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.navigation_rail).getVisibility());
        assertSame(activity.findViewById(R.id.bottom_navigation), activity.navigationView);
        assertTrue(activity.navigationView.getMenu().findItem(R.id.homeFragment).isChecked());
    }

    @Test
    @Config(qualifiers = "w800dp")
    public void wideScreenShowsTheRail() throws Exception {
        MainActivity activity = MainScreen.start().get();
        // At 800dp width the roles swap: the rail is shown and used as navigationView.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.navigation_rail).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_navigation).getVisibility());
        assertSame(activity.findViewById(R.id.navigation_rail), activity.navigationView);
    }

    @Test
    public void navigationItemLeavesThePageForItsRoute() throws Exception {
        MainActivity activity = MainScreen.start().get();
        OptionsPage options = MainScreen.show(activity, new OptionsPage(activity));
        activity.backStack.add(new Bundle());
        View settings = activity.findViewById(R.id.bottom_navigation).findViewById(R.id.settingsFragment);
        // The click is expected to throw IllegalStateException. Even so, the options page must end
        // up closed, the back stack emptied and home still checked.
        assertThrows(IllegalStateException.class, settings::performClick);
        assertTrue(options.closed);
        assertTrue(activity.backStack.isEmpty());
        assertTrue(activity.navigationView.getMenu().findItem(R.id.homeFragment).isChecked());
    }

    @Test
    public void backReturnsToTheSavedPage() throws Exception {
        MainActivity activity = MainScreen.start().get();
        MainScreen.put(new DeviceProfile("1", "Work"));
        MainScreen.put(new DeviceProfile("2", "Games"));
        PrivacyPage privacy = MainScreen.show(activity, new PrivacyPage(activity));
        Bundle saved = new Bundle();
        // The saved bundle records space 2 under a decoded key. Pressing the toolbar's navigation
        // button must restore the home page for that space, empty the stack and leave no replay in
        // progress.
        saved.putString(StringDecoder.decode(new byte[]{}, ""), "2");
        activity.backStack.addLast(saved);
        ((MaterialToolbar) privacy.rootView.findViewById(R.id.toolbar)).navButton.performClick();
        // The restored page must be the one whose view is the first child of contentHost.
        assertTrue(activity.currentPage instanceof CacheOwner);
        assertSame(activity.currentPage.getView(), activity.contentHost.getChildAt(0));
        assertEquals("2", activity.currentSpaceId);
        assertTrue(activity.backStack.isEmpty());
        assertFalse(activity.replayingBackStack);
    }

    @Test
    public void newIntentOpensTheVmOrOffersTheInstallChoice() throws Exception {
        MainActivity activity = MainScreen.start().get();
        MainScreen.put(new DeviceProfile("1", "Work"));
        String key = StringDecoder.decode(new byte[]{}, "");
        // An id naming a known VM opens it: the call throws IllegalStateException here, yet
        // currentSpaceId is still set to 1 and no install dialog appears.
        assertThrows(IllegalStateException.class, () -> activity.onNewIntent(new Intent().putExtra(key, "1")));
        assertEquals("1", activity.currentSpaceId);
        assertNull(activity.installChoiceDialog);

        // The same extra with an empty value offers the install choice instead. The extra is
        // removed, the intent becomes the activity's intent, and the dialog shows the folder
        // option. pendingInstallFile holds that empty value.
        Intent install = new Intent().putExtra(key, "");
        activity.onNewIntent(install);
        assertFalse(install.hasExtra(key));
        assertSame(install, activity.getIntent());
        assertTrue(activity.installChoiceDialog.isShowing());
        assertEquals("", activity.pendingInstallFile);
        assertEquals(activity.getString(R.string.package_choose_folder), ((TextView) activity.installChoiceDialog
                .findViewById(R.id.install_folder_option).findViewById(R.id.setting_title)).getText().toString());
        activity.installChoiceDialog.dismiss();
        // The dismissed dialog's field is cleared only after the main looper runs its queued work.
        ShadowLooper.idleMainLooper();
        assertNull(activity.installChoiceDialog);
    }

    @Test
    public void guestMessageOpensTheDisplayOrRefreshesThePage() throws Exception {
        MainActivity activity = MainScreen.start().get();
        // A message with no fields starts DisplayActivity.
        activity.onGuestMessage(new JSONObject());
        assertEquals(DisplayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        MainScreen.put(new DeviceProfile("1", "Work"));
        CacheOwner home = MainScreen.show(activity, new CacheOwner(activity));
        MainScreen.put(new DeviceProfile("2", "Games"));
        // A message carrying "other" under the decoded key starts nothing and instead refreshes
        // the home page, which now lists both profiles.
        activity.onGuestMessage(new JSONObject().put(StringDecoder.decode(new byte[]{}, ""), "other"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(2, home.items.items.size());
    }

    @Test
    public void describeErrorTurnsEachErrorIntoItsText() throws Exception {
        MainActivity activity = MainScreen.start().get();
        // The string id carried by a CopyException or LocalizedIOException is resolved, the latter
        // with its format arguments. An IOException with a message gives start_first, and one
        // without a message gives operation_failed_help.
        assertEquals(activity.getString(R.string.install_error_read),
                MainActivity.describeError(new CopyException(R.string.install_error_read)));
        assertEquals(activity.getString(R.string.install_error_detail, "disk"),
                MainActivity.describeError(new LocalizedIOException(R.string.install_error_detail, new Object[]{"disk"})));
        assertEquals(activity.getString(R.string.start_first), MainActivity.describeError(new IOException("gone")));
        assertEquals(activity.getString(R.string.operation_failed_help), MainActivity.describeError(new IOException()));
    }
}
