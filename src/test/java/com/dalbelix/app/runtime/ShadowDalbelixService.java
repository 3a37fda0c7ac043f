package com.dalbelix.app.runtime;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import unnamed.HostActivity;

/**
 * DalbelixService.startServiceSafely reads every action as the stop action (the actions are hidden
 * keys, all ""), so no intent reaches the service. Tests that follow an intent enter below that
 * check: the intent is handed to the service as the method does for any other action.
 */
@Implements(DalbelixService.class)
public class ShadowDalbelixService {

    @Implementation
    protected static boolean startServiceSafely(HostActivity activity, Intent intent) {
        activity.startForegroundService(intent);
        return true;
    }
}
