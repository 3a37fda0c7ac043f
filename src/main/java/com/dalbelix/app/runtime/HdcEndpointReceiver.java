/*
 * Answers an ordered broadcast whose action is the package name plus a fixed suffix. The result is
 * code 0 with an address from PortLockFiles.buildAddress, or, if that throws, code 1 with text
 * based on the runtime's saved running info.
 */
package com.dalbelix.app.runtime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import unnamed.ByteStrings;
import unnamed.GuestRuntimeManager;
import unnamed.PortLockFiles;
import unnamed.StartResult;
import unnamed.StringDecoder;

public final class HdcEndpointReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // setResult only has an effect on ordered broadcasts, so any other delivery is ignored.
        if (!isOrderedBroadcast() || intent == null) return;
        StringBuilder builder = new StringBuilder().append(context.getPackageName());
        if (!ByteStrings.appendDecoded(new byte[]{}, "", builder).equals(intent.getAction())) return;
        try {
            setResult(0, PortLockFiles.buildAddress(context, intent.getStringExtra(StringDecoder.decode(new byte[]{}, ""))), null);
        } catch (Exception e) {
            Log.i(StringDecoder.decode(new byte[]{}, ""), new StringBuilder(StringDecoder.decode(new byte[]{}, "")).append(e).toString());
            String runtimeId = intent.getStringExtra(StringDecoder.decode(new byte[]{}, ""));
            // If the intent names no runtime, the manager's current runtime is used.
            if (runtimeId == null) runtimeId = GuestRuntimeManager.getInstance(context).getCurrentRuntimeId();
            StartResult status = PortLockFiles.loadRunningInfo(context, runtimeId);
            // A missing or unsuccessful status gives fixed text; otherwise the status message is
            // appended to a prefix.
            setResult(1, status == null || !status.success
                    ? StringDecoder.decode(new byte[]{}, "")
                    : new StringBuilder(StringDecoder.decode(new byte[]{}, "")).append(status.message).toString(), null);
        }
    }
}
