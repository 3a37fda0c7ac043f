/*
 * Keeps the app's virtual-device profiles on disk and in memory, and also holds two unrelated
 * helpers: widget tinting and view binding. Each profile lives in its own subdirectory under the
 * app files directory. The main constructor loads those directories into an insertion-ordered map,
 * migrates a legacy layout and assigns missing ports. The save, add, update, delete and select
 * methods keep disk, map and SharedPreferences in step, and each one that changes state posts a
 * fresh list to LiveData. The other two constructors reuse the same Object fields for int arrays
 * or views, so any instance serves only one of these roles.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.system.ErrnoException;
import android.util.AtomicFile;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.dalbelix.app.MainActivity;
import com.dalbelix.app.R;
import com.dalbelix.app.hardware.clipboard.HostClipboardManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The six fields are typed Object because each constructor stores different kinds of values in
 * them, so a method is usable only on an instance built by the matching constructor.
 */
public final class VmManager {
    /**
     * Process-wide profile manager, created lazily by getInstance.
     */
    public static VmManager instance;

    /**
     * In-memory selection, separate from the selection persisted in prefs; it is not written to
     * disk.
     */
    public Object selectedId;
    public final Object liveData;

    public final Object vmDir;
    public final Object prefs;
    public final Object vms;
    public final Object context;

    /**
     * Synchronized on the class so concurrent first calls create one manager; the application
     * context is stored so no Activity is retained.
     */
    public static synchronized VmManager getInstance(Context context) {
        if (instance == null) {
            instance = new VmManager(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Profile-manager constructor; it does disk I/O and loads, migrates and repairs every profile
     * before returning.
     */
    public VmManager(Context context) {
        this.vms = new LinkedHashMap<String, DeviceProfile>();
        this.liveData = new androidx.lifecycle.MutableLiveData();
        this.context = context;
        // Root directory that holds one subdirectory per profile id.
        this.vmDir = new File(context.getFilesDir(), StringDecoder.decode(new byte[]{}, ""));
        this.prefs = context.getSharedPreferences(StringDecoder.decode(new byte[]{}, ""), Context.MODE_PRIVATE);
        Path vmRoot;

        try {
            vmRoot = ((File) this.vmDir).toPath();
            Files.createDirectories(vmRoot);
            // The root is refused if it is a symlink, so profile paths cannot be redirected
            // elsewhere.
            if (Files.isSymbolicLink(vmRoot)) {
                throw new IOException(StringDecoder.decode(new byte[]{}, ""));
            } else {
                File[] configDirs = ((File) this.vmDir).listFiles();
                // listFiles returns null on an I/O error, which is turned into an exception rather
                // than treated as an empty directory.
                if (configDirs == null) {
                    throw new IOException(StringDecoder.decode(new byte[]{}, ""));
                }

                for (File configFile : configDirs) {
                    // Only entries whose names match the id pattern and are not symlinks are
                    // considered; anything else is skipped without a log.
                    if (configFile.getName().matches(StringDecoder.decode(new byte[]{}, "")) && !Files.isSymbolicLink(configFile.toPath())) {
                        AtomicFile config = new AtomicFile(new File(configFile, StringDecoder.decode(new byte[]{}, "")));

                        try {
                            // The first suffix is empty so the base config path itself is checked
                            // along with its two companion paths.
                            String[] suffixes = new String[]{"", StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "")};

                            // Refuse configs whose file or its companions are links, special files or oversized
                            for (String suffix : suffixes) {
                                Path candidate = (new File(configFile, StringDecoder.decode(new byte[]{}, "") + suffix)).toPath();
                                LinkOption[] linkOptions = new LinkOption[]{LinkOption.NOFOLLOW_LINKS};
                                if (Files.exists(candidate, linkOptions) && (!Files.isRegularFile(candidate, linkOptions) || Files.size(candidate) > 262144L)) {
                                    throw new IOException(StringDecoder.decode(new byte[]{}, ""));
                                }
                            }

                            // readFully reads the whole file into memory, which is why the size
                            // caps run first.
                            byte[] content = config.readFully();
                            // The size is checked again on the bytes actually read, so a file that
                            // grew after the stat check is still capped at 256 KiB.
                            if (content.length > 262144) {
                                throw new IOException(StringDecoder.decode(new byte[]{}, ""));
                            }

                            DeviceProfile profile = DeviceProfile.fromJson(new JSONObject(new String(content, StandardCharsets.UTF_8)));
                            // A profile is accepted only when its stored id equals its directory
                            // name; a mismatch falls through to the throw below.
                            if (profile.uniqueId.equals(configFile.getName())) {
                                ((LinkedHashMap<String, DeviceProfile>) this.vms).put(profile.uniqueId, profile);
                                continue;
                            }

                            throw new IOException(StringDecoder.decode(new byte[]{}, ""));
                        } catch (Exception ex) {
                            Log.e(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + configFile.getName(), ex);
                        }
                    }
                }

                // Migration runs after the scan so it can see whether the profile with the fixed
                // legacy id already exists.
                this.migrateLegacyVms();

                // Iterates over a snapshot because saveVm replaces map entries during the loop; a
                // zero port means none was ever assigned.
                for (DeviceProfile vm : new ArrayList<>(((LinkedHashMap<String, DeviceProfile>) this.vms).values())) {
                    if (vm.hdcPort == 0) {
                        try {
                            // saveVm assigns a port to the object it is given, so a copy is passed
                            // and the stored entry is replaced by saveVm itself.
                            this.saveVm(vm.copy());
                        } catch (Exception ex) {
                            Log.e(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + vm.uniqueId, ex);
                        }
                    }
                }

                this.notifyChanged();
            }
        } catch (Exception ex) {
            // Any failure of the directory setup, listing or migration aborts construction.
            throw new IllegalStateException(StringDecoder.decode(new byte[]{}, ""), ex);
        }
    }

    /**
     * Moves a pre-profile data directory into the profile with a fixed id, creating that profile
     * if needed. It does nothing when the legacy path is not a real directory, because
     * NOFOLLOW_LINKS makes a symlink not count.
     */
    public void migrateLegacyVms() throws IOException, JSONException {
        Context appContext = (Context) this.context;
        Path legacyPath = (new File(appContext.getFilesDir(), StringDecoder.decode(new byte[]{}, ""))).toPath();
        LinkOption[] linkOptions = new LinkOption[]{LinkOption.NOFOLLOW_LINKS};
        if (Files.isDirectory(legacyPath, linkOptions)) {
            if (((LinkedHashMap<String, DeviceProfile>) this.vms).get(StringDecoder.decode(new byte[]{}, "")) == null) {
                // The migrated profile takes the default name with number 1 and copies its display
                // settings from the stored DisplayConfig.
                DeviceProfile profile = new DeviceProfile(StringDecoder.decode(new byte[]{}, ""), CompatUtils.primaryContext.getString(R.string.vm_default_name, 1));
                DisplayConfig displayConfig = DisplayConfig.load(appContext);
                profile.resolutionPreset = displayConfig.mode;
                profile.orientation = displayConfig.orientation;
                profile.width = displayConfig.width;
                profile.height = displayConfig.height;
                profile.densityDpi = displayConfig.densityDpi;
                profile.frameRate = displayConfig.refreshRate;
                profile.layoutMode = 2;
                // Stored preference values are adopted only when they match a fixed pattern; the
                // token also receives a fixed prefix.
                String value = appContext.getSharedPreferences(StringDecoder.decode(new byte[]{}, ""), Context.MODE_PRIVATE).getString(StringDecoder.decode(new byte[]{}, ""), null);
                if (value != null && value.matches(StringDecoder.decode(new byte[]{}, ""))) {
                    profile.token = StringDecoder.decode(new byte[]{}, "") + value;
                }

                value = appContext.getSharedPreferences(StringDecoder.decode(new byte[]{}, ""), Context.MODE_PRIVATE).getString(StringDecoder.decode(new byte[]{}, ""), null);
                if (value != null && value.matches(StringDecoder.decode(new byte[]{}, ""))) {
                    profile.sessionId = value;
                }

                Handler handler = HostClipboardManager.mainHandler;
                // The stored boolean defaults to true, so flag 3 is cleared only when false was
                // explicitly saved.
                if (!appContext.getSharedPreferences(StringDecoder.decode(new byte[]{}, ""), Context.MODE_PRIVATE).getBoolean(StringDecoder.decode(new byte[]{}, ""), true)) {
                    profile.setFlag(3, false);
                }

                // saveVm creates the profile directory, which is where the legacy directory is
                // moved to below.
                this.saveVm(profile);
            }

            Path targetPath = this.getVmConfigFile(StringDecoder.decode(new byte[]{}, "")).toPath();
            // The move happens only if nothing already sits at the target, so an earlier partial
            // migration is never overwritten; otherwise an IOException is raised.
            if (!Files.exists(targetPath, linkOptions)) {
                // ATOMIC_MOVE makes the directory appear under its new name in one step or not at
                // all.
                Files.move(legacyPath, targetPath, StandardCopyOption.ATOMIC_MOVE);
                this.persistSelectedId(StringDecoder.decode(new byte[]{}, ""));
                Log.i(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
            } else {
                WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[]{}, ""));
            }
        }
    }

    public File getVmDataFile(String uniqueId) {
        return new File(this.getVmDir(uniqueId), StringDecoder.decode(new byte[]{}, ""));
    }

    /**
     * Picks the lowest default name not already used, starting after the current count. Example:
     * with two profiles, numbers 3, 4, ... are tried until no displayName equals the formatted
     * name.
     */
    public synchronized DeviceProfile createDefaultVm(MainActivity activity) {
        int number = ((LinkedHashMap<String, DeviceProfile>) this.vms).size();

        String name;
        boolean taken;
        do {
            // Names are compared by full formatted string, so a user-renamed profile that happens
            // to match also blocks that number.
            name = CompatUtils.primaryContext.getString(R.string.vm_default_name, ++number);
            taken = false;
            for (DeviceProfile vm : ((LinkedHashMap<String, DeviceProfile>) this.vms).values()) {
                if (vm.displayName.equals(name)) {
                    taken = true;
                    break;
                }
            }
        } while (taken);

        return this.buildVm(activity, name);
    }

    public File getVmConfigFile(String uniqueId) {
        return new File(this.getVmDir(uniqueId), StringDecoder.decode(new byte[]{}, ""));
    }

    /**
     * Builds an unsaved profile in memory with the lowest numeric id whose directory does not
     * exist yet, a fresh port and an orientation taken from the activity. It is capped at 128
     * profiles.
     */
    public DeviceProfile buildVm(MainActivity activity, String name) {
        if (((LinkedHashMap<String, DeviceProfile>) this.vms).size() >= 128) {
            WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[]{}, ""));
            return null;
        } else {
            int index = 1;

            while (true) {
                File dir = this.getVmDir(Integer.toString(index));
                if (!dir.exists()) {
                    DeviceProfile profile = new DeviceProfile(Integer.toString(index), name);
                    profile.hdcPort = this.allocatePort();
                    // Orientation is 1 when the activity is currently landscape and 0 otherwise.
                    profile.orientation = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;
                    return profile;
                }

                ++index;
                // The id search stops before one billion, so a directory full of taken ids cannot
                // loop forever.
                if (index >= 1000000000) {
                    WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[]{}, ""));
                    return null;
                }
            }
        }
    }

    /**
     * Persists the selection only for a known id, using commit so a failed write surfaces as an
     * exception instead of being lost.
     */
    public synchronized void persistSelectedId(String id) {
        if (!((LinkedHashMap<String, DeviceProfile>) this.vms).containsKey(id)) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, ""));
        } else if (!((SharedPreferences) this.prefs).edit().putString(StringDecoder.decode(new byte[]{}, ""), id).commit()) {
            throw new IllegalStateException(StringDecoder.decode(new byte[]{}, ""));
        } else {
            this.notifyChanged();
        }
    }

    /**
     * Reserves the next free numeric id by creating its directory and writing an initial JSON
     * profile there. The profile is not put into the map here; saveVm, for example through
     * finishVmCreation, does that.
     */
    public synchronized DeviceProfile createVm(String name) throws ErrnoException, IOException, JSONException {
        if (((LinkedHashMap<String, DeviceProfile>) this.vms).size() >= 128) {
            throw new IOException(StringDecoder.decode(new byte[]{}, ""));
        } else {
            int index = 1;

            while (true) {
                File targetDir = this.getVmDir(Integer.toString(index));
                if (!targetDir.exists()) {
                    DeviceProfile targetProfile = new DeviceProfile(Integer.toString(index), name);
                    targetProfile.validate();
                    Path targetProfilePath = this.getVmDir(targetProfile.uniqueId).toPath();
                    // createDirectory fails if the directory already exists, so a race with
                    // another creator cannot share one id.
                    Files.createDirectory(targetProfilePath);
                    try (FileOutputStream stream = new FileOutputStream((targetProfilePath.resolve(StringDecoder.decode(new byte[]{}, ""))).toFile())) {
                        stream.write((targetProfile.toJson().toString() + StringDecoder.decode(new byte[]{}, "")).getBytes(StandardCharsets.UTF_8));
                        // fsync on the file descriptor forces the bytes to storage before the
                        // directory entry is synced below.
                        stream.getFD().sync();
                    }
                    AssetCacheInstaller.syncDirectory(targetProfilePath);
                    return targetProfile;
                }

                ++index;
                if (index >= 1000000000) {
                    throw new IOException(StringDecoder.decode(new byte[]{}, ""));
                }
            }
        }
    }

    /**
     * Validates and writes one profile, then stores a copy in the map. If the profile has no port
     * yet, one is assigned to the caller's object.
     */
    public synchronized void saveVm(DeviceProfile vm) throws IOException, JSONException {
        if (vm.hdcPort == 0) {
            vm.hdcPort = this.allocatePort();
        }

        vm.validate();

        // Display names must be unique across profiles
        for (DeviceProfile otherVm : ((LinkedHashMap<String, DeviceProfile>) this.vms).values()) {
            if (!otherVm.uniqueId.equals(vm.uniqueId) && otherVm.displayName.equals(vm.displayName)) {
                throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, ""));
            }
        }

        Path vmPath = this.getVmDir(vm.uniqueId).toPath();
        Files.createDirectories(vmPath);
        // After createDirectories the path must be a real directory and not a symlink, otherwise
        // the write is refused.
        if (!Files.isDirectory(vmPath, LinkOption.NOFOLLOW_LINKS)) {
            throw new IOException(StringDecoder.decode(new byte[]{}, ""));
        }

        AtomicFile configFile = new AtomicFile(vmPath.resolve(StringDecoder.decode(new byte[]{}, "")).toFile());
        FileOutputStream stream = null;
        try {
            // AtomicFile writes to a side file and swaps it in on finishWrite, so readers see
            // either the old or the new config.
            stream = configFile.startWrite();
            stream.write((vm.toJson().toString(2) + StringDecoder.decode(new byte[]{}, "")).getBytes(StandardCharsets.UTF_8));
            configFile.finishWrite(stream);
        } catch (Exception e) {
            if (stream != null) {
                // failWrite discards the partial write, keeping the previous config intact before
                // the exception is rethrown.
                configFile.failWrite(stream);
            }
            throw e;
        }

        ((LinkedHashMap<String, DeviceProfile>) this.vms).put(vm.uniqueId, vm.copy());
        this.notifyChanged();
    }

    /**
     * Adds a brand-new profile and selects it; both the map and the directory must be free of the
     * id, and the total stays under 128.
     */
    public synchronized void addVm(DeviceProfile vm) throws IOException, JSONException {
        if (((LinkedHashMap<String, DeviceProfile>) this.vms).size() >= 128) {
            throw new IOException(StringDecoder.decode(new byte[]{}, ""));
        }

        if (((LinkedHashMap<String, DeviceProfile>) this.vms).containsKey(vm.uniqueId)
                || this.getVmDir(vm.uniqueId).exists()) {
            throw new IOException(StringDecoder.decode(new byte[]{}, ""));
        }

        this.saveVm(vm);
        this.persistSelectedId(vm.uniqueId);
        vm.copy();
    }

    /**
     * Works on a copy from getVm, so the map changes only if saveVm succeeds; it then selects the
     * profile.
     */
    public synchronized void updateTimestamp(String uniqueId, long remoteTimestamp) throws IOException, JSONException {
        DeviceProfile vm = this.getVm(uniqueId);
        if (vm == null) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, ""));
        }
        vm.remoteTimestamp = remoteTimestamp;
        this.saveVm(vm);
        this.persistSelectedId(uniqueId);
    }

    /**
     * Saves an edited profile while keeping the stored remoteTimestamp and createdAt, so these two
     * fields cannot be changed through this path.
     */
    public synchronized void updateVm(DeviceProfile update) throws IOException, JSONException {
        DeviceProfile prefVm = ((LinkedHashMap<String, DeviceProfile>) this.vms).get(update.uniqueId);
        if (prefVm == null) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, ""));
        } else {
            DeviceProfile newVm = update.copy();
            newVm.remoteTimestamp = prefVm.remoteTimestamp;
            newVm.createdAt = prefVm.createdAt;
            this.saveVm(newVm);
        }
    }

    /**
     * Completes creation: saves the profile, removes a named file from its directory, syncs the
     * directory and then selects the profile.
     */
    public synchronized void finishVmCreation(DeviceProfile vm) throws ErrnoException, IOException, JSONException {
        this.saveVm(vm);
        Files.deleteIfExists(this.getVmDir(vm.uniqueId).toPath().resolve(StringDecoder.decode(new byte[]{}, "")));
        AssetCacheInstaller.syncDirectory(this.getVmDir(vm.uniqueId).toPath());
        this.persistSelectedId(vm.uniqueId);
    }

    /**
     * Deletes a profile's files while holding its SharedStorage lock, then updates the map and
     * selection under this object's monitor. The lock is closed on both the success and failure
     * paths.
     */
    public void deleteVm(String targetUniqueId) throws IOException {
        CacheLock lock = SharedStorage.acquireLock(targetUniqueId);

        try {
            CompatUtils.deleteDirectoryTree(this.getVmDir(targetUniqueId).toPath());
            synchronized (this) {
                ((LinkedHashMap<String, DeviceProfile>) this.vms).remove(targetUniqueId);
                if (targetUniqueId.equals(this.selectedId)) {
                    this.selectedId = null;
                }

                try {
                    // If the persisted selection no longer names a profile, it is moved to the
                    // fallback from getSelectedVm or removed when none remain.
                    if (!((LinkedHashMap<String, DeviceProfile>) this.vms).containsKey(((SharedPreferences) this.prefs).getString(StringDecoder.decode(new byte[]{}, ""), ""))) {
                        DeviceProfile vm = this.getSelectedVm();
                        SharedPreferences.Editor editor = ((SharedPreferences) this.prefs).edit();
                        if (vm == null) {
                            editor.remove(StringDecoder.decode(new byte[]{}, ""));
                        } else {
                            editor.putString(StringDecoder.decode(new byte[]{}, ""), vm.uniqueId);
                        }

                        if (!editor.commit()) {
                            throw new IllegalStateException(StringDecoder.decode(new byte[]{}, ""));
                        }
                    }
                } finally {
                    // Observers are notified even when the prefs commit throws.
                    this.notifyChanged();
                }
            }
        } catch (Throwable e) {
            try {
                lock.close();
            } catch (Throwable suppressed) {
                e.addSuppressed(suppressed);
            }

            throw e;
        }

        lock.close();
    }

    /**
     * Asks the system for an ephemeral port up to 64 times and returns the first one that passes
     * isValidPort and is not used by any stored profile. The probe socket is closed before
     * returning.
     */
    public synchronized int allocatePort() {
        try {
            HashSet<Object> usedPorts = new HashSet<>();

            for (DeviceProfile usedProfile : ((LinkedHashMap<String, DeviceProfile>) this.vms).values()) {
                usedPorts.add(usedProfile.hdcPort);
            }

            for (int i = 0; i < 64; ++i) {
                try (ServerSocket ss = CompatUtils.bindServerSocket(0)) {
                    int port = ss.getLocalPort();
                    if (CompatUtils.isValidPort(port) && !usedPorts.contains(port)) {
                        return port;
                    }
                }
            }

            WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[]{}, ""));
            return 0;
        } catch (Throwable t) {
            // Checked exceptions from binding escape unchanged even though the method declares
            // none.
            throw sneakyThrow(t);
        }
    }

    /**
     * Returns copies, so callers cannot change stored profiles. Order: the in-memory selection
     * first, then the persisted one, then newest remoteTimestamp, then oldest createdAt.
     */
    public synchronized ArrayList<DeviceProfile> listVms() {
        ArrayList<DeviceProfile> vms = new ArrayList<DeviceProfile>();

        for (DeviceProfile vm : ((LinkedHashMap<String, DeviceProfile>) this.vms).values()) {
            vms.add(vm.copy());
        }

        String selectedId = (String) this.selectedId;
        String savedId = ((SharedPreferences) this.prefs).getString(StringDecoder.decode(new byte[]{}, ""), "");
        // false sorts before true, so negating the match puts the matching profile first.
        vms.sort(Comparator.comparing((DeviceProfile profile) -> Boolean.valueOf(!profile.uniqueId.equals(selectedId))).thenComparing((DeviceProfile profile) -> Boolean.valueOf(!profile.uniqueId.equals(savedId))).thenComparing(Comparator.comparingLong((DeviceProfile profile) -> profile.remoteTimestamp).reversed()).thenComparingLong((DeviceProfile profile) -> profile.createdAt));
        return vms;
    }

    /**
     * Walks the profile root and, for each id-named real directory holding the named file as a
     * regular file of at most 256 KiB, deletes only that file when the id is loaded, or the whole
     * directory when it is not.
     */
    public void removeStaleVms() throws IOException {
        DirectoryStream<Path> stream = Files.newDirectoryStream(((File) this.vmDir).toPath());

        try {
            for (Path entry : stream) {
                if (!entry.getFileName().toString().matches(StringDecoder.decode(new byte[]{}, ""))) {
                    continue;
                }

                if (!Files.isDirectory(entry, LinkOption.NOFOLLOW_LINKS)) {
                    continue;
                }

                Path configFile = entry.resolve(StringDecoder.decode(new byte[]{}, ""));
                if (Files.isRegularFile(configFile, LinkOption.NOFOLLOW_LINKS) && Files.size(configFile) <= 262144L) {
                    boolean known;
                    // Only the map lookup holds the monitor, so file deletion runs without
                    // blocking other callers.
                    synchronized (this) {
                        known = ((LinkedHashMap<String, DeviceProfile>) this.vms).containsKey(entry.getFileName().toString());
                    }

                    if (known) {
                        Files.delete(configFile);
                    } else {
                        CompatUtils.deleteDirectoryTree(entry);
                    }
                }
            }
        } catch (Throwable e) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Throwable suppressed) {
                    e.addSuppressed(suppressed);
                }
            }

            throw e;
        }

        stream.close();
    }

    /**
     * Prefers the persisted id; if that is missing or unknown, falls back to the first entry of
     * listVms, or null when there are none.
     */
    public synchronized DeviceProfile getSelectedVm() {
        DeviceProfile selected = ((LinkedHashMap<String, DeviceProfile>) this.vms).get(((SharedPreferences) this.prefs).getString(StringDecoder.decode(new byte[]{}, ""), ""));
        if (selected != null) {
            return selected.copy();
        } else {
            ArrayList<DeviceProfile> vms = this.listVms();
            return vms.isEmpty() ? null : vms.get(0);
        }
    }

    /**
     * Every path to a profile is built here, so any id used with the file system must first match
     * the id pattern.
     */
    public File getVmDir(String uniqueId) {
        if (uniqueId != null && uniqueId.matches(StringDecoder.decode(new byte[]{}, ""))) {
            return new File((File) this.vmDir, uniqueId);
        } else {
            WindowInsetsApplier.throwIllegalArgument(StringDecoder.decode(new byte[]{}, ""));
            return null;
        }
    }

    /**
     * Returns a copy or null; changes reach disk only through saveVm.
     */
    public synchronized DeviceProfile getVm(String uniqueId) {
        DeviceProfile vm = ((LinkedHashMap<String, DeviceProfile>) this.vms).get(uniqueId);
        return vm == null ? null : vm.copy();
    }

    /**
     * Changes only the in-memory selection; null clears it, an unknown id is rejected, and setting
     * the same id again does not notify.
     */
    public synchronized void setSelectedId(String id) {
        if (!Objects.equals(this.selectedId, id)) {
            if (id == null || ((LinkedHashMap<String, DeviceProfile>) this.vms).containsKey(id)) {
                this.selectedId = id;
                this.notifyChanged();
            } else {
                throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, ""));
            }
        }
    }

    /**
     * postValue delivers on the main thread and may merge quick successive posts; each post
     * carries a freshly sorted list of copies.
     */
    public void notifyChanged() {
        ((androidx.lifecycle.MutableLiveData) this.liveData).postValue(this.listVms());
        SharedStorage.notifyRootsChanged((Context) this.context);
    }

    /**
     * mutate keeps the filter from affecting other drawables that share the same constant state; a
     * null mode falls back to TintManager.TINT_MODE.
     */
    public static void tintDrawable(Drawable drawable, int color, PorterDuff.Mode mode) {
        drawable.mutate().setColorFilter(TintManager.getPorterDuffColorFilter(color, mode == null ? TintManager.TINT_MODE : mode));
    }

    /**
     * Returns the tint list for a known drawable resource, or null. The group lookups read int
     * arrays from the fields, so this works only on an instance built by the no-argument
     * constructor.
     */
    public ColorStateList getTintForDrawable(Context context, int resId) {
        if (resId == R.drawable.abc_edit_text_material) {
            return ColorResolver.getColorStateList(context, R.color.abc_tint_edittext);
        } else if (resId == R.drawable.abc_switch_track_mtrl_alpha) {
            return ColorResolver.getColorStateList(context, R.color.abc_tint_switch_track);
        } else if (resId == R.drawable.abc_switch_thumb_material) {
            ColorStateList baseColor = ThemeColors.getColorStateList(context, R.attr.colorSwitchThumbNormal);
            int[][] states;
            int[] colors;
            // A stateful thumb color keeps its own disabled and default colors; only the checked
            // state uses colorControlActivated.
            if (baseColor != null && baseColor.isStateful()) {
                states = new int[][]{ThemeColors.STATE_DISABLED, ThemeColors.STATE_CHECKED, ThemeColors.STATE_DEFAULT};
                colors = new int[]{baseColor.getColorForState(states[0], 0), ThemeColors.resolveColor(context, R.attr.colorControlActivated), baseColor.getDefaultColor()};
                return new ColorStateList(states, colors);
            } else {
                states = new int[][]{ThemeColors.STATE_DISABLED, ThemeColors.STATE_CHECKED, ThemeColors.STATE_DEFAULT};
                colors = new int[]{ThemeColors.resolveThemeColor(context, R.attr.colorSwitchThumbNormal), ThemeColors.resolveColor(context, R.attr.colorControlActivated), ThemeColors.resolveColor(context, R.attr.colorSwitchThumbNormal)};
                return new ColorStateList(states, colors);
            }
        } else if (resId == R.drawable.abc_btn_default_mtrl_shape) {
            return buildButtonTint(context, ThemeColors.resolveColor(context, R.attr.colorButtonNormal));
        } else if (resId == R.drawable.abc_btn_borderless_material) {
            // A base of 0 gives the borderless button a transparent default with highlight-only
            // pressed and focused states.
            return buildButtonTint(context, 0);
        } else if (resId == R.drawable.abc_btn_colored_material) {
            return buildButtonTint(context, ThemeColors.resolveColor(context, R.attr.colorAccent));
        } else if (resId != R.drawable.abc_spinner_mtrl_am_alpha && resId != R.drawable.abc_spinner_textfield_background_material) {
            if (contains((int[]) this.vmDir, resId)) {
                return ThemeColors.getColorStateList(context, R.attr.colorControlNormal);
            } else if (contains((int[]) this.liveData, resId)) {
                return ColorResolver.getColorStateList(context, R.color.abc_tint_default);
            } else if (contains((int[]) this.selectedId, resId)) {
                return ColorResolver.getColorStateList(context, R.color.abc_tint_btn_checkable);
            } else if (resId == R.drawable.abc_seekbar_thumb_material) {
                return ColorResolver.getColorStateList(context, R.color.abc_tint_seek_thumb);
            } else {
                return null;
            }
        } else {
            return ColorResolver.getColorStateList(context, R.color.abc_tint_spinner);
        }
    }

    /**
     * Linear scan; an empty array returns false.
     */
    public static boolean contains(int[] ids, int target) {
        for (int id : ids) {
            if (id == target) {
                return true;
            }
        }

        return false;
    }

    /**
     * View-holder constructor: stores the root and five child views in the Object fields, in place
     * of profile data.
     */
    public VmManager(LinearLayout rootView, MaterialButton guideButton, TextView numberText, TextView statusText, TextView summaryText, TextView titleText) {
        this.context = rootView;
        this.vmDir = guideButton;
        this.prefs = numberText;
        this.vms = statusText;
        this.liveData = summaryText;
        this.selectedId = titleText;
    }

    // Groups of drawable ids that share a tint
    public VmManager() {
        this.context = new int[]{R.drawable.abc_textfield_search_default_mtrl_alpha,
                R.drawable.abc_textfield_default_mtrl_alpha, R.drawable.abc_ab_share_pack_mtrl_alpha};
        this.vmDir = new int[]{R.drawable.abc_ic_commit_search_api_mtrl_alpha,
                R.drawable.abc_seekbar_tick_mark_material, R.drawable.abc_ic_menu_share_mtrl_alpha,
                R.drawable.abc_ic_menu_copy_mtrl_am_alpha, R.drawable.abc_ic_menu_cut_mtrl_alpha,
                R.drawable.abc_ic_menu_selectall_mtrl_alpha, R.drawable.abc_ic_menu_paste_mtrl_am_alpha};
        this.prefs = new int[]{R.drawable.abc_textfield_activated_mtrl_alpha,
                R.drawable.abc_textfield_search_activated_mtrl_alpha, R.drawable.abc_cab_background_top_mtrl_alpha,
                R.drawable.abc_text_cursor_material, R.drawable.abc_text_select_handle_left_mtrl,
                R.drawable.abc_text_select_handle_middle_mtrl, R.drawable.abc_text_select_handle_right_mtrl};
        this.vms = new int[]{R.drawable.abc_popup_background_mtrl_mult,
                R.drawable.abc_cab_background_internal_bg, R.drawable.abc_menu_hardkey_panel_mtrl_mult};
        this.liveData = new int[]{R.drawable.abc_tab_indicator_material, R.drawable.abc_textfield_search_material};
        this.selectedId = new int[]{R.drawable.abc_btn_check_material, R.drawable.abc_btn_radio_material,
                R.drawable.abc_btn_check_material_anim, R.drawable.abc_btn_radio_material_anim};
    }

    /**
     * Looks up the five children in order. guideId always names the view currently being looked
     * up, so the exception reports the first missing one. Example: if guide is found but number is
     * not, guideId is R.id.number.
     */
    public static VmManager bind(View rootView) {
        int guideId = R.id.guide;
        MaterialButton guide = (MaterialButton)WidgetUtils.findChildView(rootView, R.id.guide);
        if (guide != null) {
            guideId = R.id.number;
            TextView number = (TextView)WidgetUtils.findChildView(rootView, R.id.number);
            if (number != null) {
                guideId = R.id.status;
                TextView status = (TextView)WidgetUtils.findChildView(rootView, R.id.status);
                if (status != null) {
                    guideId = R.id.summary;
                    TextView summary = (TextView)WidgetUtils.findChildView(rootView, R.id.summary);
                    if (summary != null) {
                        guideId = R.id.title;
                        TextView title = (TextView)WidgetUtils.findChildView(rootView, R.id.title);
                        if (title != null) {
                            // rootView is cast to LinearLayout, so binding a different root type
                            // fails with ClassCastException.
                            return new VmManager((LinearLayout)rootView, guide, number, status, summary, title);
                        }
                    }
                }
            }
        }

        String missingId = rootView.getResources().getResourceName(guideId);
        throw new NullPointerException(StringDecoder.decode(new byte[]{}, "").concat(missingId));
    }

    /**
     * Four states are checked in order. Pressed and focused blend the highlight color over the
     * base, disabled uses the theme's button color, and the default is the base itself.
     */
    public static ColorStateList buildButtonTint(Context context, int baseColor) {
        int[][] states = new int[][] {ThemeColors.STATE_DISABLED, ThemeColors.STATE_PRESSED, ThemeColors.STATE_FOCUSED, ThemeColors.STATE_DEFAULT};
        int rippleColor = ThemeColors.resolveColor(context, R.attr.colorControlHighlight);
        int[] colors = new int[] {ThemeColors.resolveThemeColor(context, R.attr.colorButtonNormal), ColorUtils.blendColors(rippleColor, baseColor), ColorUtils.blendColors(rippleColor, baseColor), baseColor};
        return new ColorStateList(states, colors);
    }

    /**
     * Builds a three-layer star drawable sized to the given dimension. Stars are rasterized to
     * size×size bitmaps unless they already are bitmaps of exactly that size.
     */
    public static LayerDrawable createRatingDrawable(DrawableProvider drawableProvider, Context context, int sizeResId) {
        int size = context.getResources().getDimensionPixelSize(sizeResId);
        Drawable star = drawableProvider.getDrawable(context, R.drawable.abc_star_black_48dp);
        Drawable halfStar = drawableProvider.getDrawable(context, R.drawable.abc_star_half_black_48dp);
        Object background;
        Object progress;
        if (star instanceof BitmapDrawable && star.getIntrinsicWidth() == size && star.getIntrinsicHeight() == size) {
            background = star;
            // Reuses the existing bitmap for the progress layer when no redraw is needed.
            progress = new BitmapDrawable(((BitmapDrawable)background).getBitmap());
        } else {
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            star.setBounds(0, 0, size, size);
            star.draw(canvas);
            background = new BitmapDrawable(bitmap);
            progress = new BitmapDrawable(bitmap);
        }

        ((BitmapDrawable)progress).setTileModeX(Shader.TileMode.REPEAT);
        Object secondaryProgress;
        if (halfStar instanceof BitmapDrawable && halfStar.getIntrinsicWidth() == size && halfStar.getIntrinsicHeight() == size) {
            secondaryProgress = halfStar;
        } else {
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            halfStar.setBounds(0, 0, size, size);
            halfStar.draw(canvas);
            secondaryProgress = new BitmapDrawable(bitmap);
        }

        LayerDrawable layers = new LayerDrawable(new Drawable[]{(Drawable)background, (Drawable)secondaryProgress, (Drawable)progress});
        // These ids let a ProgressBar find its background, secondary and primary layers.
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.secondaryProgress);
        layers.setId(2, android.R.id.progress);
        return layers;
    }

    /**
     * The unchecked cast is erased at runtime, so any Throwable, checked or not, is thrown without
     * being declared; the return type lets callers write throw sneakyThrow(t).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable exception) throws T {
        throw (T)exception;
    }
}
