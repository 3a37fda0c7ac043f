/*
 * Tests the ordered-broadcast answer of HdcEndpointReceiver, and the bounded read of an address
 * file by PortLockFiles.readFileHead. query sends an ordered broadcast with one extra and collects
 * the final result code and data in a result receiver. It runs the main looper so delivery
 * finishes before it returns. The receiver test first checks that the manifest declares exactly
 * one receiver for the action, then registers it and queries while a GuestLaunch is open.
 */
package com.dalbelix.app.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.ShadowLocalSocket;
import android.os.Looper;
import android.system.ErrnoException;
import android.system.ShadowOs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.GuestLaunch;
import unnamed.PortLockFiles;
import unnamed.StringDecoder;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.dalbelix.app.runtime", "com.dalbelix.app.hardware"},
        shadows = {ShadowDisplayBridge.class, ShadowLocalSocket.class, ShadowOs.class})
public class HdcEndpointReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private int[] query(String action) {
        // The code is seeded with -7 so an untouched value shows the result callback never ran.
        // The broadcast itself starts with code 77, so any other value means a receiver set it.
        int[] code = {-7};
        String[] data = {null};
        Intent intent = new Intent(action)
                .putExtra(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
        app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent received) {
                code[0] = getResultCode();
                data[0] = getResultData();
            }
        }, null, 77, null, null);
        // Ordered broadcasts are delivered through the main looper, so idling it runs the
        // receivers and the result callback before the arrays are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns {result code, length of result data}, with -1 for null data; for instance code 1
        // and an empty string give {1, 0}.
        return new int[]{code[0], data[0] == null ? -1 : data[0].length()};
    }

    @Test
    public void orderedBroadcastIsAnsweredForTheRunningGuest() throws Exception {
        String action = app.getPackageName() + StringDecoder.decode(new byte[]{}, "");
        List<ResolveInfo> declared = app.getPackageManager().queryBroadcastReceivers(new Intent(action), 0);
        assertEquals(1, declared.size());
        assertEquals(HdcEndpointReceiver.class.getName(), declared.get(0).activityInfo.name);
        app.registerReceiver(new HdcEndpointReceiver(), new IntentFilter(action), Context.RECEIVER_EXPORTED);
        try (GuestLaunch guest = new GuestLaunch(app)) {
            int[] answer = query(action);
            // With the guest running, the receiver answers with result code 1 and empty result
            // data.
            assertEquals(1, answer[0]);
            assertEquals(0, answer[1]);
        }
    }

    @Test
    public void addressFileHeadIsBoundedAndRegular() throws Exception {
        File dir = app.getFilesDir();
        File file = new File(dir, "address");
        // The content is 12 ASCII bytes, including the two spaces.
        Files.write(file.toPath(), "4242 5555 99".getBytes(StandardCharsets.US_ASCII));
        // A limit of 12 equals the length, so the whole text comes back. A limit of 11 is one byte
        // short and must throw IOException, and a directory is refused because it is not a regular
        // file.
        assertEquals("4242 5555 99", PortLockFiles.readFileHead(file, 12, true));
        try {
            PortLockFiles.readFileHead(file, 11, true);
            fail();
        } catch (IOException tooLong) {
        }
        try {
            PortLockFiles.readFileHead(dir, 128, true);
            fail();
        } catch (ErrnoException | IOException notRegular) {
        }
    }
}
