package com.dalbelix.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import android.os.Bundle;

import com.google.android.material.appbar.MaterialToolbar;

import unnamed.CacheOwner;
import unnamed.OptionsPage;
import unnamed.PrivacyPage;
import unnamed.StringDecoder;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void mainScreenShowsTheBottomBarAndTheHomeCards() throws Exception {
        MainActivity activity = MainActivities.start().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_navigation).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.navigation_rail).getVisibility());
        assertSame(activity.findViewById(R.id.bottom_navigation), activity.navigationView);
        assertTrue(activity.navigationView.getMenu().findItem(R.id.homeFragment).isChecked());

        MainActivities.addVm("1", "Work");
        CacheOwner home = MainActivities.show(activity, new CacheOwner(activity));
        RecyclerView list = home.view.findViewById(R.id.home_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(1, list.getChildCount());
        assertEquals("Work", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals(View.GONE, home.view.findViewById(R.id.home_empty).getVisibility());
    }

    @Test
    @Config(qualifiers = "w800dp")
    public void wideScreenShowsTheRail() throws Exception {
        MainActivity activity = MainActivities.start().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.navigation_rail).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_navigation).getVisibility());
        assertSame(activity.findViewById(R.id.navigation_rail), activity.navigationView);
    }

    @Test
    public void navigationItemLeavesThePageForItsRoute() throws Exception {
        MainActivity activity = MainActivities.start().get();
        OptionsPage options = MainActivities.show(activity, new OptionsPage(activity));
        activity.backStack.add(new Bundle());
        View settings = activity.findViewById(R.id.bottom_navigation).findViewById(R.id.settingsFragment);
        assertThrows(IllegalStateException.class, settings::performClick);
        assertTrue(options.closed);
        assertTrue(activity.backStack.isEmpty());
        assertTrue(activity.navigationView.getMenu().findItem(R.id.homeFragment).isChecked());
    }

    @Test
    public void backReturnsToTheSavedPage() throws Exception {
        MainActivity activity = MainActivities.start().get();
        MainActivities.addVm("1", "Work");
        MainActivities.addVm("2", "Games");
        PrivacyPage privacy = MainActivities.show(activity, new PrivacyPage(activity));
        Bundle saved = new Bundle();
        saved.putString(StringDecoder.decode(new byte[]{}, ""), "2");
        activity.backStack.addLast(saved);
        ((MaterialToolbar) privacy.rootView.findViewById(R.id.toolbar)).navButton.performClick();
        assertTrue(activity.currentPage instanceof CacheOwner);
        assertSame(activity.currentPage.getView(), activity.contentHost.getChildAt(0));
        assertEquals("2", activity.currentSpaceId);
        assertTrue(activity.backStack.isEmpty());
        assertFalse(activity.replayingBackStack);
    }
}
