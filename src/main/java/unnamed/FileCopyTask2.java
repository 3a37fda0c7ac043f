/*
 * Runs one maintenance operation on a stored VM on a worker thread, where the operation string
 * picks between reinstalling its assets, deleting it, or copying it under a new name. The whole
 * run holds a per-VM lock from SharedStorage and publishes its thread on the GuestRuntimeManager.
 * Cancellation is cooperative: at fixed points the task compares the generation it was created
 * with against the service's current one and checks the interrupt flag, throwing
 * InterruptedIOException if either says stop. Every outcome is logged, but status and launch flags
 * change only while the generation still matches.
 */
package unnamed;

import android.content.Context;

import com.dalbelix.app.R;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;

public final class FileCopyTask2 implements Runnable {
    public final String vmId;
    public final String operation;
    /**
     * Generation captured when the task was created; once the service's counter differs, the task
     * counts as cancelled.
     */
    public final long generation;
    public final GuestRuntimeManager service;
    public final DeviceProfile config;
    public final VmManager storage;
    public final boolean stopFirst;
    /**
     * May be null, in which case the copy branch derives a free name from the profile's display
     * name.
     */
    public final String targetName;

    public FileCopyTask2 (GuestRuntimeManager service , String vmId , long generation , boolean stopFirst , DeviceProfile config , String operation , VmManager storage , String targetName) {
        this.service = service;
        this.vmId = vmId;
        this.generation = generation;
        this.stopFirst = stopFirst;
        this.config = config;
        this.operation = operation;
        this.storage = storage;
        this.targetName = targetName;
    }

    @Override
    public final void run() {
        this.service.workerThread = Thread.currentThread();
        // Held for the whole operation and released by try-with-resources even when an exception
        // escapes.
        try (CacheLock ignored = SharedStorage.acquireLock(this.vmId)) {
            // Early exits throw rather than return, so the shared catch logs them and marks the
            // operation failed.
            if (this.service.generation.get() != this.generation || Thread.currentThread().isInterrupted()) {
                throw new InterruptedIOException(StringDecoder.decode(new byte[]{}, ""));
            }
            if (this.stopFirst) {
                // The generation is checked again afterwards, since it may have changed while the
                // guest was being stopped.
                this.service.stopGuestProcess (false);
            }
            if (this.service.generation.get() != this.generation || Thread.currentThread().isInterrupted()) {
                throw new InterruptedIOException(StringDecoder.decode(new byte[]{}, ""));
            }
            this.service.switchRuntime (this.config);
            // The first operation name gets the repair title, the others the maintenance title.
            this.service.setStatus (this.operation.equals(StringDecoder.decode(new byte[]{}, "")) ? R.string.preparation_repair_title : R.string.runtime_maintenance , true);
            if (this.operation.equals(StringDecoder.decode(new byte[]{}, ""))) {
                // Asset cache first, then refreshLaunch for this generation, then the asset
                // bundle, all against this VM's config file.
                AssetCacheInstaller.installAssets (this.service.appContext , this.storage.getVmConfigFile (this.vmId) , this.config , true , new CopyProgressListener(this.service , (byte) 1) , new ModeConsumer(this.service , this.generation , (byte) 0));
                this.service.refreshLaunch (this.generation);
                AssetBundleInstaller.installAssets (this.service.appContext , this.storage.getVmConfigFile (this.vmId) , new CopyProgressListener(this.service , (byte) 1));
            } else if (this.operation.equals(StringDecoder.decode(new byte[]{}, ""))) {
                // The log stream is closed and dropped before the VM's storage is deleted.
                if (this.service.logStream != null) {
                    this.service.logStream.close();
                    this.service.logStream = null;
                }
                this.storage.deleteVm (this.vmId);
                this.service.currentRuntime = null;
            } else if (this.operation.equals(StringDecoder.decode(new byte[]{}, ""))) {
                File sourceDir = this.storage.getVmConfigFile(this.vmId);
                // A copy needs an existing source directory; anything else fails through the outer
                // catch.
                if (!sourceDir.isDirectory()) {
                    throw new IOException(StringDecoder.decode(new byte[]{}, ""));
                }
                String targetName = this.targetName;
                if (targetName == null) {
                    String displayName = this.config.displayName;
                    Context context = CompatUtils.primaryContext;
                    Object[] objArray = new Object[0];
                    // The first candidate uses the plain copy suffix; if taken, numbered suffixes
                    // start at 2. For example, when the plain name and the number-2 name both
                    // exist, the loop builds 2, finds it taken, then builds 3 and stops if that is
                    // free.
                    targetName = GuestRuntimeManager.truncateWithSuffix (displayName , context.getString (R.string.copy_suffix , objArray));
                    int copyNumber = 2;
                    while (GuestRuntimeManager.containsRuntime (this.storage , targetName)) {
                        String baseName = this.config.displayName;
                        Context numberContext = CompatUtils.primaryContext;
                        Object[] numberArgs = new Object[1];
                        int nextNumber = copyNumber + 1;
                        numberArgs[0] = copyNumber;
                        targetName = GuestRuntimeManager.truncateWithSuffix (baseName , numberContext.getString (R.string.copy_number_suffix , numberArgs));
                        copyNumber = nextNumber;
                    }
                } else if (GuestRuntimeManager.containsRuntime (this.storage , targetName)) {
                    throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, ""));
                }
                DeviceProfile copy = this.storage.createVm (targetName);
                try {
                    // Settings are copied field by field onto the new profile; the tag set is
                    // added to, not replaced.
                    copy.resolutionPreset = this.config.resolutionPreset;
                    copy.orientation = this.config.orientation;
                    copy.width = this.config.width;
                    copy.height = this.config.height;
                    copy.densityDpi = this.config.densityDpi;
                    copy.frameRate = this.config.frameRate;
                    copy.layoutMode = this.config.layoutMode;
                    copy.flags = this.config.flags;
                    copy.inverseFlags = this.config.inverseFlags;
                    copy.skipCapabilityGuide = this.config.skipCapabilityGuide;
                    copy.manufacturer = this.config.manufacturer;
                    copy.brand = this.config.brand;
                    copy.model = this.config.model;
                    copy.product = this.config.product;
                    copy.device = this.config.device;
                    copy.tags.addAll(this.config.tags);
                    Context appContext = this.service.appContext;
                    File copyConfigFile = this.storage.getVmConfigFile (copy.uniqueId);
                    CopyProgressListener progress = new CopyProgressListener(this.service , (byte) 1);
                    String tag = AssetCacheInstaller.TAG;
                    File rootsChanged;
                    // The copy's asset cache is installed inside the AssetCacheInstaller class
                    // monitor; the returned directory is where the source VM's files are copied
                    // and the bundle installed.
                    synchronized (AssetCacheInstaller.class) {
                        rootsChanged = AssetCacheInstaller.installAssets (appContext , copyConfigFile , copy , false , progress , null);
                    }
                    CompatUtils.replaceDirectoryWithProgress (this.storage.getVmConfigFile (this.vmId).toPath() , rootsChanged.toPath() , new CopyProgressListener(this.service , (byte) 1));
                    AssetBundleInstaller.installAssets (this.service.appContext , rootsChanged , new CopyProgressListener(this.service , (byte) 1));
                    // Checked before finishVmCreation so a cancelled copy goes through the
                    // rollback below instead of being registered.
                    if (this.service.generation.get() != this.generation || Thread.currentThread().isInterrupted()) {
                        throw new InterruptedIOException(StringDecoder.decode(new byte[]{}, ""));
                    }
                    this.storage.finishVmCreation (copy);
                } catch (Exception e) {
                    // Rollback removes the half-made copy and reselects the original VM; a failing
                    // rollback is attached as suppressed so the first error is the one rethrown.
                    try {
                        this.storage.deleteVm (copy.uniqueId);
                        this.storage.persistSelectedId (this.vmId);
                    } catch (Exception cleanupError) {
                        e.addSuppressed(cleanupError);
                    }
                    throw e;
                }
            } else {
                throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, ""));
            }
            this.service.appendLog(StringDecoder.decode(new byte[]{}, "") + this.operation + StringDecoder.decode(new byte[]{}, "") + this.vmId + StringDecoder.decode(new byte[]{}, ""));
            // Skipped when a newer generation has started, so that operation's status stays
            // visible.
            if (this.service.generation.get() == this.generation) {
                this.service.setLaunchFlags (this.generation , false);
                this.service.setStatus (R.string.runtime_operation_done , false);
            }
        } catch (Exception error) {
            this.service.appendLog(StringDecoder.decode(new byte[]{}, "") + error + StringDecoder.decode(new byte[]{}, ""));
            if (this.service.generation.get() == this.generation) {
                this.service.setLaunchFlags (this.generation , true);
                this.service.setStatus (R.string.runtime_operation_failed , false);
            }
        } finally {
            this.service.workerThread = null;
            // Clears this thread's interrupt flag so a cancellation does not carry over into later
            // work on the same thread.
            Thread.interrupted();
            if (this.service.generation.get() == this.generation && this.service.preparing) {
                this.service.setStatus (R.string.runtime_stopped , false);
            }
            // Runs on every outcome, including failures and cancellations.
            SharedStorage.notifyRootsChanged (this.service.appContext);
        }
    }
}
