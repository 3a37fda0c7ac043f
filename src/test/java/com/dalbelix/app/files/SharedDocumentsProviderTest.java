/*
 * Tests SharedDocumentsProvider through the content resolver against storage installed by
 * SharedStorageTest.installVm. Setup registers the provider and grants MANAGE_DOCUMENTS. rootId
 * builds document ids from a ComplexColor, and openFails returns the message of the
 * FileNotFoundException that an open must throw. The tests compare messages with app string
 * resources to tell the unavailable, changed-identity and busy refusals apart, and each test ends
 * by taking and closing the storage lock.
 */
package com.dalbelix.app.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.ShadowDescriptorDup;
import android.provider.DocumentsContract;
import android.system.ShadowOs;

import com.dalbelix.app.R;

import java.io.FileNotFoundException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import unnamed.CacheLock;
import unnamed.ComplexColor;
import unnamed.DeviceProfile;
import unnamed.SharedStorage;
import unnamed.SharedStorageTest;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowOs.class, ShadowDescriptorDup.class})
public class SharedDocumentsProviderTest {
    private Context context;
    private ContentResolver resolver;
    private String authority;
    private DeviceProfile vm;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        vm = SharedStorageTest.installVm(context);
        authority = SharedStorage.getAuthority(context);
        Robolectric.setupContentProvider(SharedDocumentsProvider.class);
        resolver = context.getContentResolver();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_DOCUMENTS);
    }

    // Builds the id of the root path ""; version 100 with vm.token is the pair the provider
    // accepts as matching, and the tests vary one part of it to make a stale id.
    private String rootId(int version, String token) {
        return new ComplexColor(vm.uniqueId, version, token).documentIdFor("");
    }

    // A successful open fails the test and any other exception becomes an AssertionError, so the
    // final return null is never reached.
    private String openFails(String documentId) {
        Uri uri = DocumentsContract.buildDocumentUri(authority, documentId);
        try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "r")) {
            fail("opened " + documentId);
        } catch (FileNotFoundException expected) {
            return expected.getMessage();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return null;
    }

    @Test
    public void everyFolderJobStopsAtTheDescriptorPathAndFreesWhatItHeld() throws Exception {
        try (Cursor roots = resolver.query(DocumentsContract.buildRootsUri(authority), null, (Bundle) null, null)) {
            assertNotNull(roots);
            assertEquals(0, roots.getCount());
        }
        String unavailable = context.getString(R.string.shared_file_unavailable);
        // Even a matching id is refused, with the unavailable message rather than the identity
        // one.
        assertEquals(unavailable, openFails(rootId(100, vm.token)));
        Uri root = DocumentsContract.buildDocumentUri(authority, rootId(100, vm.token));
        // Create, rename, delete and path lookup on that root must each fail with that same
        // message.
        for (Change change : new Change[]{
                () -> DocumentsContract.createDocument(resolver, root, "text/plain", "a.txt"),
                () -> DocumentsContract.renameDocument(resolver, root, "b"),
                () -> DocumentsContract.deleteDocument(resolver, root),
                () -> DocumentsContract.findDocumentPath(resolver, root)}) {
            try {
                change.run();
                fail();
            } catch (FileNotFoundException expected) {
                assertEquals(unavailable, expected.getMessage());
            }
        }
        // After all the jobs, ShadowOs.table must be empty and the storage lock must still be
        // obtainable.
        assertTrue(ShadowOs.table.isEmpty());
        SharedStorage.acquireLock(vm.uniqueId).close();
    }

    private interface Change {
        Object run() throws Exception;
    }

    @Test
    public void refusesStaleBusyAndForgedDocumentIds() throws Exception {
        String changed = context.getString(R.string.shared_identity_changed);
        // Changing the version, the token or the unique id each yields the identity-changed
        // message.
        assertEquals(changed, openFails(rootId(101, vm.token)));
        assertEquals(changed, openFails(rootId(100, vm.token + "0")));
        assertEquals(changed, openFails(new ComplexColor("8", 100, vm.token).documentIdFor("")));
        // While the test holds the lock for the same uniqueId, the matching id is refused as busy;
        // try-with-resources releases the lock before the next checks.
        try (CacheLock lock = SharedStorage.acquireLock(vm.uniqueId)) {
            assertEquals(context.getString(R.string.files_busy), openFails(rootId(100, vm.token)));
        }
        String unavailable = context.getString(R.string.shared_file_unavailable);
        // Forged ids, whether built by hand or by appending a colon to a valid id, all get the
        // unavailable message. Each id is passed as the assertion message so that a failure names
        // it.
        for (String forged : new String[]{"7:100:" + vm.token, rootId(100, vm.token) + ":", "%37:100:" + vm.token + ":", "7:x:" + vm.token + ":"}) {
            assertEquals(forged, unavailable, openFails(forged));
        }
        SharedStorage.acquireLock(vm.uniqueId).close();
    }
}
