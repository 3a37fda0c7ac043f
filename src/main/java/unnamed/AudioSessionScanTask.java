/*
 * Runnable whose work depends on kind. Kind 0 scans running processes and posts a kind 2 task
 * carrying the names to the activity's main handler. Kind 1 asks a remote GPU service to set a
 * null surface for id. Any other kind shows the names on the DisplayActivity loading screen.
 */
package unnamed;

import android.widget.TextView;

import com.dalbelix.app.DisplayActivity;
import com.dalbelix.app.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

public final class AudioSessionScanTask implements Runnable {
    public final byte kind;
    public final Object owner;
    public final long id;
    public final ArrayList names;

    public AudioSessionScanTask(Object owner, long id, byte kind) {
        this(owner, id, null, kind);
    }

    public AudioSessionScanTask(Object owner, long id, ArrayList names, byte kind) {
        this.owner = owner;
        this.id = id;
        this.names = names;
        this.kind = kind;
    }

    /**
     * Lists the numeric entries of a directory, treating each name as a pid. It skips this process
     * and any entry owned by another uid, and collects each command's base name once.
     */
    public static ArrayList scanGuestProcesses() {
        ArrayList found = new ArrayList<>();
        int self = android.os.Process.myPid();
        int uid = android.os.Process.myUid();
        File[] entries = new File(StringDecoder.decode(new byte[]{}, "")).listFiles();
        // listFiles gives null when the directory cannot be read, which yields an empty list.
        if (entries == null) return found;
        for (File entry : entries) {
            String name = entry.getName();
            if (name.isEmpty() || !name.chars().allMatch(Character::isDigit)) continue;
            // A process that disappears mid-scan, or any stat or read failure, drops just that
            // entry.
            try {
                if (Integer.parseInt(name) == self || android.system.Os.stat(entry.getPath()).st_uid != uid) continue;
                byte[] cmdline = Files.readAllBytes(new File(entry, StringDecoder.decode(new byte[]{}, "")).toPath());
                int end = 0;
                while (end < cmdline.length && cmdline[end] != 0) end++;
                String command = new String(cmdline, 0, end, StandardCharsets.UTF_8);
                String process = command.substring(command.lastIndexOf('/') + 1);
                if (!process.isEmpty() && !found.contains(process)) found.add(process);
            } catch (Exception gone) {
            }
        }
        return found;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                DisplayActivity activity = (DisplayActivity) owner;
                // The results are posted back so the kind 2 update runs on the main handler's
                // thread.
                activity.mainHandler.post(new AudioSessionScanTask(activity, id, scanGuestProcesses(), (byte) 2));
                return;
            }
            case 1: {
                GpuServiceConnection connection = (GpuServiceConnection) owner;
                try {
                    // A false result and a RemoteException both become IllegalStateException.
                    if (!connection.remoteService.setSurface(connection.token, id, null)) {
                        throw new IllegalStateException(StringDecoder.decode(new byte[]{}, ""));
                    }
                } catch (android.os.RemoteException e) {
                    throw new IllegalStateException(e);
                }
                return;
            }
            default: {
                DisplayActivity activity = (DisplayActivity) owner;
                // Cleared before the checks, so another scan can start even when this result is
                // discarded.
                activity.refreshInFlight = false;
                // Results for a destroyed activity, or for a guest id that is no longer current,
                // are discarded.
                if (activity.isDestroyed() || activity.currentGuestId != id) return;
                // Stores the list, shows its count as a plural string, and shows either the
                // waiting text when the list is empty or the names joined by a decoded separator.
                activity.bootProcessList = names;
                ((TextView) activity.findViewById(R.id.loading_process_count))
                        .setText(CompatUtils.getLocalizedQuantityString(R.plurals.boot_process_count, names.size()));
                ((TextView) activity.findViewById(R.id.loading_processes)).setText(names.isEmpty()
                        ? activity.getString(R.string.boot_process_waiting)
                        : String.join(StringDecoder.decode(new byte[]{}, ""), names));
                activity.refreshBootState();
            }
        }
    }
}
