/*
 * Robolectric tests for the transfer jobs of SearchViewModel and for the scan and error mapping of
 * DocumentCopier. setUp installs a VM profile and builds a fresh model, and each job test targets
 * that profile's uniqueId. A job test starts a job, then calls finish() to drain the model's
 * executor and the main looper before it reads the final ProgressUpdate and checks which failures
 * were recorded. The scan test calls scanDocumentTree directly against SourceProvider, with one
 * visited set shared across the calls.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ShadowDescriptorDup;
import android.provider.DocumentsContract;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.system.ShadowOs;

import com.dalbelix.app.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.FileSystemException;
import java.nio.file.NoSuchFileException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowOs.class, ShadowDescriptorDup.class})
public class DocumentCopierTest {
    /** Another app's documents: a folder "dir" holding two files. */
    public static final class SourceProvider extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Every argument is ignored, so a query on any document, including a child listing,
         * returns the same two rows, and b.txt has no size.
         */
        public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"document_id", "_display_name", "mime_type", "_size"});
            cursor.addRow(new Object[]{"dir/a.txt", "a.txt", "text/plain", 3L});
            cursor.addRow(new Object[]{"dir/b.txt", "b.txt", "text/plain", null});
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Context context;
    private SearchViewModel model;
    private DeviceProfile vm;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        vm = SharedStorageTest.installVm(context);
        model = new SearchViewModel(RuntimeEnvironment.getApplication());
    }

    // Waiting on an empty task that was submitted after the job lets queued work get through
    // first. Idling the main looper then delivers anything posted back, so the model must be
    // stopped and its last update inactive.
    private ProgressUpdate finish() throws Exception {
        model.executor.submit(() -> { }).get();
        ShadowLooper.idleMainLooper();
        assertFalse(model.isRunning());
        ProgressUpdate update = (ProgressUpdate) model.results.getValue();
        assertFalse(update.active);
        return update;
    }

    // The failure count must equal the number of names, and they must match in order. An item that
    // is not a CopyFailure fails the test through the cast.
    private static void assertFailures(ProgressUpdate update, int messageRes, String... names) {
        assertEquals(names.length, update.items.size());
        for (int i = 0; i < names.length; i++) {
            CopyFailure failure = (CopyFailure) update.items.get(i);
            assertEquals(messageRes, failure.messageRes);
            assertEquals(names[i], failure.name);
        }
    }

    // A file gets three bytes and a directory is left empty; lstat gives the CopyItem the real
    // stat of what was just created.
    private CopyItem item(String name, boolean directory) throws Exception {
        File file = new File(context.getCacheDir(), name);
        if (directory) file.mkdir(); else Files.write(file.toPath(), new byte[]{1, 2, 3});
        return new CopyItem(name, name, Os.lstat(file.getPath()));
    }

    @Test
    public void importStopsAtTheVmFolderAndReleasesItsReadGrant() throws Exception {
        Uri picked = Uri.parse("content://source/document/a.txt");
        assertTrue(model.startImport(vm.uniqueId, "", Arrays.asList(picked), false));
        // A second import asked for while the first is still pending is refused.
        assertFalse(model.startImport(vm.uniqueId, "", Arrays.asList(picked), false));
        ProgressUpdate update = finish();
        // The outcome is a single transfer-failed entry with neither the save nor the delete flag
        // set, and no persisted URI grant remains afterwards.
        assertFailures(update, R.string.shared_transfer_failed, "");
        assertFalse(update.saveFailures || update.deleteFailures);
        assertTrue(context.getContentResolver().getPersistedUriPermissions().isEmpty());
    }

    @Test
    public void exportStopsAtTheVmFolderAndRecordsAnExportFailure() throws Exception {
        ArrayList<CopyItem> items = new ArrayList<>(List.of(item("a.txt", false)));
        model.pendingRequest = new ShareRequest(vm.uniqueId, "", items);
        // Handing a tree URI to finishRequest resumes the pending export request against that
        // target.
        model.finishRequest(DocumentsContract.buildTreeDocumentUri("target", "root"));
        ProgressUpdate update = finish();
        assertFailures(update, R.string.shared_export_failed, "");
        assertTrue(update.saveFailures);
        assertTrue(context.getContentResolver().getPersistedUriPermissions().isEmpty());
    }

    @Test
    public void deleteCountsItsItemsOnceAndFailsEachWhenTheFolderIsGone() throws Exception {
        CopyItem file = item("a.txt", false);
        CopyItem folder = item("d", true);
        // The file is passed twice but yields one failure, so duplicates count once. A missing
        // entry maps to shared_delete_changed, as in errorsMapToTheirMessages.
        assertTrue(model.startDelete(vm.uniqueId, "", new ArrayList<>(List.of(file, folder, file))));
        ProgressUpdate update = finish();
        assertFailures(update, R.string.shared_delete_changed, "a.txt", "d");
        assertTrue(update.deleteFailures);
    }

    @Test
    public void scanStopsAtItsLimitsCountsEachDocumentOnceAndChecksChildNames() throws Exception {
        // Registering under authority "source" makes the tree URIs built below resolve to
        // SourceProvider.
        Robolectric.setupContentProvider(SourceProvider.class, "source");
        // The clock is moved on here and again before reportProgress(false); the expected update
        // counts of 1 and then 2 depend on these times.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ArrayList<ProgressUpdate> updates = new ArrayList<>();
        ComplexColor identity = new SharedStorage(context).readIdentity(vm.uniqueId);
        DocumentCopier copier = new DocumentCopier(context, identity, "", new CancellationSignal(), updates::add);
        HashSet<String> visited = new HashSet<>();
        Uri tree = DocumentsContract.buildTreeDocumentUri("source", "dir");
        copier.scanDocumentTree(new FileInfo(DocumentsContract.buildDocumentUriUsingTree(tree, "dir"), "dir", "dir", true, -1), 0, visited);
        // The same directory is scanned again with the same visited set, and directoryCount stays
        // at 1, so a document already visited is skipped.
        copier.scanDocumentTree(new FileInfo(DocumentsContract.buildDocumentUriUsingTree(tree, "dir"), "dir", "dir", true, -1), 0, visited);
        copier.scanDocumentTree(new FileInfo(DocumentsContract.buildDocumentUriUsingTree(tree, "f"), "f", "f", false, 5), 0, visited);
        assertEquals(1, copier.directoryCount);
        assertEquals(1, copier.fileCount);
        assertEquals(5, copier.totalBytes);
        // Both children listed by SourceProvider end up as invalid-name failures rather than
        // counted files. That leaves dir and f as the only entries, and f's size of 5 as
        // totalBytes.
        assertEquals(2, copier.entries.size());
        assertEquals(1, updates.size());
        assertEquals(2, copier.failures.size());
        assertEquals(R.string.shared_invalid_name, copier.failures.get(0).messageRes);
        // The failure name is the parent name, then the decoded string, then the child name.
        assertEquals("dir" + StringDecoder.decode(new byte[]{}, "") + "a.txt", copier.failures.get(0).name);
        ShadowSystemClock.advanceBy(Duration.ofMillis(150));
        copier.reportProgress(false);
        assertEquals(2, updates.size());
        FileInfo deep = new FileInfo(DocumentsContract.buildDocumentUriUsingTree(tree, "g"), "g", "g", false, 1);
        // Depth 65 is past the allowed nesting, and with scanCount at 10000 even depth 0 is
        // refused.
        assertScanLimit(copier, deep, 65, visited);
        copier.scanCount = 10000;
        assertScanLimit(copier, deep, 0, visited);
    }

    // Passes only when scanDocumentTree throws a CopyException carrying the scan-limit message.
    // Any other exception propagates and fails the caller.
    private static void assertScanLimit(DocumentCopier copier, FileInfo info, int depth, HashSet<String> visited) throws Exception {
        try {
            copier.scanDocumentTree(info, depth, visited);
            fail();
        } catch (CopyException limit) {
            assertEquals(R.string.shared_scan_limit, limit.messageId);
        }
    }

    @Test
    public void errorsMapToTheirMessages() {
        assertEquals(R.string.shared_scan_limit, DocumentCopier.copyErrorResource(new CopyException(R.string.shared_scan_limit)));
        assertEquals(R.string.shared_invalid_name, DocumentCopier.copyErrorResource(new IllegalArgumentException()));
        assertEquals(R.string.shared_read_failed, DocumentCopier.copyErrorResource(new FileNotFoundException()));
        assertEquals(R.string.shared_read_failed, DocumentCopier.copyErrorResource(new SecurityException()));
        assertEquals(R.string.shared_space_low, DocumentCopier.copyErrorResource(new ErrnoException("write", OsConstants.ENOSPC)));
        assertEquals(R.string.shared_transfer_failed, DocumentCopier.copyErrorResource(new ErrnoException("write", OsConstants.EIO)));
        assertEquals(R.string.shared_delete_changed, DocumentCopier.deleteErrorResource(new NoSuchFileException("a")));
        assertEquals(R.string.shared_delete_changed, DocumentCopier.deleteErrorResource(new ErrnoException("open", OsConstants.ENOENT)));
        assertEquals(R.string.shared_delete_failed, DocumentCopier.deleteErrorResource(new FileSystemException("a")));
    }
}
