/*
 * Exercises ApkShareProvider through Robolectric. The share URI must open the installed APK,
 * answer a one-row query and report a fixed type. Other URIs, a "rw" mode, and any insert, update
 * or delete must be refused. Each refusal loop calls fail() inside the try, so an operation that
 * returns normally raises an AssertionError, which the narrower catch does not swallow.
 */
package com.dalbelix.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.StringDecoder;

@RunWith(RobolectricTestRunner.class)
public class ApkShareProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One decoded string is used both as the open mode and as the expected MIME type.
     */
    private final String hidden = StringDecoder.decode(new byte[0], "");

    @Test
    public void opensTheAppsOwnPackage() throws Exception {
        ApkShareProvider provider = Robolectric.setupContentProvider(ApkShareProvider.class);
        Uri share = ApkShareProvider.getShareUri(context);
        // The bytes read through the provider must match the APK file at the app's sourceDir
        // exactly.
        byte[] apk = Files.readAllBytes(Paths.get(context.getApplicationInfo().sourceDir));
        try (InputStream in = new FileInputStream(provider.openFile(share, hidden).getFileDescriptor())) {
            assertArrayEquals(apk, in.readAllBytes());
        }
        try (Cursor row = provider.query(share, null, null, null, null)) {
            assertEquals(1, row.getCount());
        }
        assertEquals(hidden, provider.getType(share));
    }

    @Test
    public void refusesOtherUrisModesAndChanges() throws Exception {
        ApkShareProvider provider = Robolectric.setupContentProvider(ApkShareProvider.class);
        Uri share = ApkShareProvider.getShareUri(context);
        Uri other = share.buildUpon().appendPath("x").build();
        // A "rw" mode on the share URI and the accepted mode on a URI with an extra path segment
        // must both raise FileNotFoundException.
        for (Object[] open : new Object[][]{{share, "rw"}, {other, hidden}}) {
            try {
                provider.openFile((Uri) open[0], (String) open[1]);
                fail();
            } catch (FileNotFoundException expected) {
            }
        }
        // For an unknown URI, query and getType must throw IllegalArgumentException.
        for (Runnable call : new Runnable[]{() -> provider.query(other, null, null, null, null), () -> provider.getType(other)}) {
            try {
                call.run();
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
        // Writes are refused with UnsupportedOperationException even on the valid share URI.
        for (Runnable call : new Runnable[]{() -> provider.insert(share, null), () -> provider.update(share, null, null, null), () -> provider.delete(share, null, null)}) {
            try {
                call.run();
                fail();
            } catch (UnsupportedOperationException expected) {
            }
        }
    }
}
