/*
 * Tests SharedStorage's per-VM locks and its name and path checks. installVm sets up a VmManager
 * holding one profile with id "7". lockFailure turns a lock attempt into 0 on success, closing the
 * lock at once, or into the CopyException message id. Attempts run on the test thread and on a
 * fresh thread. This shows that the exclusive lock can be taken again on its owning thread, while
 * the shared lock admits many readers and keeps the exclusive lock out.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.ShadowDescriptorDup;
import android.provider.DocumentsContract;
import android.system.ShadowOs;

import com.dalbelix.app.R;

import java.util.LinkedHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowOs.class, ShadowDescriptorDup.class})
public class SharedStorageTest {

    public static DeviceProfile installVm(Context context) throws Exception {
        VmManager vms = VmManagers.install(context);
        DeviceProfile vm = new DeviceProfile("7", "Phone");
        ((LinkedHashMap<String, DeviceProfile>) vms.vms).put(vm.uniqueId, vm);
        return vm;
    }

    // Returns 0 when the lock is acquired and released right away, or the message id of the
    // CopyException that refused it.
    private static int lockFailure(ThrowingLock action) {
        try {
            action.run().close();
            return 0;
        } catch (CopyException e) {
            return e.messageId;
        }
    }

    private interface ThrowingLock {
        CacheLock run() throws CopyException;
    }

    // Uses a new thread so the exclusive lock is tried from a thread that does not hold it.
    private static int lockFromOtherThread(String vmId) throws Exception {
        Future<Integer> result = Executors.newSingleThreadExecutor().submit(() -> lockFailure(() -> SharedStorage.acquireLock(vmId)));
        return result.get();
    }

    @Test
    public void locksAVmForOneWriterOrManyReadersAndNotifiesRootChanges() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DeviceProfile vm = installVm(context);
        SharedStorage storage = new SharedStorage(context);
        ComplexColor identity = storage.readIdentity(vm.uniqueId);

        CacheLock outer = SharedStorage.acquireLock(vm.uniqueId);
        // Taking the exclusive lock again on the same thread succeeds, and both holds must be
        // released before another thread can get it.
        CacheLock inner = SharedStorage.acquireLock(vm.uniqueId);
        assertEquals(R.string.shared_in_use, lockFromOtherThread(vm.uniqueId));
        // A shared lock is refused with files_busy while the exclusive lock is held.
        assertEquals(R.string.files_busy, lockFailure(() -> storage.acquireSharedLock(identity)));
        inner.close();
        // Closing the inner hold twice does not release the outer hold, so the other thread is
        // still refused.
        inner.close();
        assertEquals(R.string.shared_in_use, lockFromOtherThread(vm.uniqueId));
        outer.close();
        assertEquals(0, lockFromOtherThread(vm.uniqueId));

        CacheLock reader = storage.acquireSharedLock(identity);
        // A second reader is admitted while the first is held. The exclusive lock is refused with
        // shared_in_use.
        assertEquals(0, lockFailure(() -> storage.acquireSharedLock(identity)));
        assertEquals(R.string.shared_in_use, lockFailure(() -> SharedStorage.acquireLock(vm.uniqueId)));
        reader.close();
        // A repeated close of the reader does not throw, and once it is closed the exclusive lock
        // is free.
        reader.close();
        assertEquals(0, lockFailure(() -> SharedStorage.acquireLock(vm.uniqueId)));

        SharedStorage.notifyRootsChanged(context);
        // Only the roots Uri for the storage authority is expected as the first notification.
        assertEquals(DocumentsContract.buildRootsUri(SharedStorage.getAuthority(context)),
                Shadows.shadowOf(context.getContentResolver()).getNotifiedUris().get(0).uri);
    }

    @Test
    public void namesAndPathsAreChecked() {
        // An empty path passes. A path of 4097 characters and the plain path "a" are both
        // rejected.
        SharedStorage.validatePath("");
        for (String path : new String[]{"a".repeat(4097), "a"}) {
            try {
                SharedStorage.validatePath(path);
                fail(String.valueOf(path));
            } catch (IllegalArgumentException expected) {
            }
        }
        // Both an empty name and "a.txt" are rejected by validateName.
        for (String name : new String[]{"", "a.txt"}) {
            try {
                SharedStorage.validateName(name);
                fail(name);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
