/*
 * Reads small status files from a running guest VM's configuration directory and checks them
 * against the live state in GuestRuntimeManager. readFileHead is the shared reader: it opens the
 * path without following a final symlink, reads at most the requested size, and rejects longer
 * content. loadRunningInfo and getStartErrorMessage turn a start-result file into a message,
 * yielding null on any mismatch. resolveRunningState parses a pid, port and timestamp, checks the
 * named process through several per-pid files, then re-reads the manager state so that a launch
 * which changed during the checks is rejected. buildAddress joins the running id and port from
 * that result.
 */
package unnamed;

import android.content.Context;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;

import com.dalbelix.app.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;

public abstract class PortLockFiles {
    static {
        StringDecoder.decode(new byte[]{}, "");
        StringDecoder.decode(new byte[]{}, "");
    }

    //Throws if asRegular is set and the file is not a regular file
    public static String readFileHead(final File file, final int size, final boolean asRegular) throws ErrnoException, IOException {
        //isRegularFile follows symlinks
        // 0x80000 is O_CLOEXEC
        try (final FileInputStream stream = new FileInputStream(Os.open(file.toPath().toString(), OsConstants.O_RDONLY | OsConstants.O_NOFOLLOW | 0x80000, 0))) {
            // fstat runs on the descriptor already opened, so the type that is checked belongs to
            // the file actually read, not to a path looked up a second time.
            if (asRegular && !OsConstants.S_ISREG(Os.fstat(stream.getFD()).st_mode)) {
                throw new IOException(StringDecoder.decode(new byte[]{}, ""));
            }
            // Reading one byte beyond size detects longer content without reading all of it: with
            // size 128 the buffer holds 129 bytes, and if 129 arrive then actualSize 129 > 128 and
            // the method throws.
            final int bufSize = size + 1;
            final byte[] eof = new byte[bufSize];
            int actualSize = 0;
            while (actualSize < bufSize) {
                // read may return fewer bytes than asked, so the loop keeps filling from
                // actualSize; it stops at end of stream (-1) or on a zero-length read.
                int readSize = stream.read(eof, actualSize, bufSize - actualSize);
                if (readSize <= 0) break;
                actualSize += readSize;
            }
            if (actualSize > size) {
                //Content exceeds the requested size
                throw new IOException(StringDecoder.decode(new byte[]{}, ""));
            }
            return new String(eof, 0, actualSize, StandardCharsets.UTF_8);
        }
    }

    /**
     * Returns null unless the guest is running, is not stopping, has an active launch, and
     * requiredRuntimeId is non-null and equal to the current runtime id.
     */
    public static StartResult loadRunningInfo(final Context context, final String requiredRuntimeId) {
        final GuestRuntimeManager runtimeManager = GuestRuntimeManager.getInstance(context);
        final ProcessRecord activeLaunch = runtimeManager.activeLaunch;
        if (!runtimeManager.isGuestRunning() || runtimeManager.isStopping() || activeLaunch == null || requiredRuntimeId == null || !requiredRuntimeId.equals(runtimeManager.getCurrentRuntimeId())) {
            return null;
        }

        final String runningId = requiredRuntimeId;
        try {
            // Canonicalising the config file first means the later equality test can only fail
            // because of the final child component.
            final File vmDirectory = new File(VmManager.getInstance(context).getVmConfigFile(runningId).getCanonicalFile(), StringDecoder.decode(new byte[]{}, ""));

            //Return null if the path resolves elsewhere, e.g. through a symlink
            if (!vmDirectory.getCanonicalFile().equals(vmDirectory)) return null;

            // Exceptions from reading or from StartResult.parse are swallowed by the catch below,
            // so callers just see null.
            final StartResult vmLaunchResult = StartResult.parse(readFileHead(vmDirectory, 128, true));

            // The parsed timestamp must equal the launch token captured at entry, and the manager
            // is re-read to confirm the same launch object is still active. Without this, a result
            // left by an earlier or replaced launch could be returned.
            return vmLaunchResult.timestamp == activeLaunch.launchToken
                    && runtimeManager.activeLaunch == activeLaunch
                    && runtimeManager.isGuestRunning()
                    && !runtimeManager.isStopping()
                    && runningId.equals(runtimeManager.getCurrentRuntimeId())
                    ? vmLaunchResult : null;
        } catch (final Exception ignored) {
        }

        //Errored when the file doesn't exist or it's too long or we can't open it
        return null;
    }

    /**
     * Each of the two decoded names is checked in turn, and the method stops at the first one that
     * fails. A name that doesn't exist passes both checks and is still handed to
     * CompatUtils.deleteEntry.
     */
    public static void relocateFiles(final File vmDirectory) throws ErrnoException, IOException {
        final String[] deleteTasks = {StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "")};
        for (final String file : deleteTasks) {
            final File entry = new File(vmDirectory.getCanonicalFile(), file);
            if (!entry.getCanonicalFile().equals(entry)) {
                WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[]{}, ""));
                return;
            }
            // With NOFOLLOW_LINKS, a symlink counts as existing but not regular, so it is rejected
            // along with directories and other non-regular types.
            if (Files.exists(entry.toPath(), LinkOption.NOFOLLOW_LINKS) && !Files.isRegularFile(entry.toPath(), LinkOption.NOFOLLOW_LINKS)) {
                WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[]{}, ""));
                return;
            }
            CompatUtils.deleteEntry(vmDirectory.toPath(), entry.toPath());
        }
    }

    public static String buildAddress(final Context context, final String requestedRuntimeId) throws ErrnoException, IOException {
        final PreflightResult vmStatusResult = resolveRunningState(context, requestedRuntimeId);
        final String runningId = (String) vmStatusResult.runningId;
        // The address is a decoded prefix, the running id, a decoded separator and the port,
        // concatenated in that order.
        return new StringBuilder(StringDecoder.decode(new byte[]{}, "")).append(runningId).append(StringDecoder.decode(new byte[]{}, "")).append(((PortInfo) vmStatusResult.portInfo).port).toString();
    }

    /**
     * Returns null when loadRunningInfo finds no valid result for this runtime; otherwise it picks
     * the port-occupied message, which includes the port, or the generic failure message.
     */
    public static String getStartErrorMessage(final Context context, final String requestedRuntimeId) {
        final StartResult startResult = loadRunningInfo(context, requestedRuntimeId);
        if (startResult == null) return null;
        if (startResult.portOccupied)
            return CompatUtils.primaryContext.getString(R.string.hdc_start_port_occupied, startResult.port);
        return CompatUtils.primaryContext.getString(R.string.hdc_start_failed, new Object[0]);
    }

    public static PreflightResult resolveRunningState(final Context context, final String requestedRuntimeId) throws ErrnoException, IOException {
        final GuestRuntimeManager runtimeManager = GuestRuntimeManager.getInstance(context);
        final ProcessRecord activeLaunch = runtimeManager.activeLaunch;
        // The runtime id is read once here and compared again at the end, so a change of runtime
        // during the checks is caught.
        final String activeRuntimeId = runtimeManager.getCurrentRuntimeId();

        if (!runtimeManager.isGuestRunning()
                || runtimeManager.isStopping()
                || activeLaunch == null
                || activeRuntimeId == null) {
            WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[]{}, ""));
            return null;
        }
        //requestedRuntimeId can be null
        if (requestedRuntimeId != null && !requestedRuntimeId.equals(activeRuntimeId)) {
            WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[]{}, ""));
            return null;
        }
        final String runningId = activeRuntimeId;
        final File vmConfigurationDir = VmManager.getInstance(context).getVmConfigFile(runningId).getCanonicalFile();
        final File vmDirectory = new File(vmConfigurationDir, StringDecoder.decode(new byte[]{}, ""));
        //Return null if the path resolves elsewhere, e.g. through a symlink
        if (!vmDirectory.getCanonicalFile().equals(vmDirectory)) {
            WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[]{}, ""));
            return null;
        }
        final String eofAckContent = readFileHead(vmDirectory, 128, true);
        // Size and format check
        if (eofAckContent.length() > 128 || !eofAckContent.matches(StringDecoder.decode(new byte[]{}, ""))) {
            WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[]{}, ""));
            return null;
        }
        // Field 0 is the pid, field 1 the port and field 2 the process timestamp.
        final String[] eofAckStat = eofAckContent.trim().split(StringDecoder.decode(new byte[]{}, ""));
        final int vmPid;
        final long vmProcessTimestamp;
        final PortInfo portInfo;
        try {
            vmPid = Integer.parseInt(eofAckStat[0]);
            final int vmPortNumber = Integer.parseInt(eofAckStat[1]);
            vmProcessTimestamp = Long.parseLong(eofAckStat[2]);
            // Reject an invalid pid or port
            if (vmPid <= 1 || vmPortNumber > 65535) throw new NumberFormatException();
            portInfo = new PortInfo(vmProcessTimestamp, vmPid, vmPortNumber);
        } catch (final NumberFormatException formatException) {
            throw new IOException(StringDecoder.decode(new byte[]{}, ""), formatException);
        }

        final File vmDir = new File(StringDecoder.decode(new byte[]{}, "") + vmPid);
        //Ensure the process is owned by this app's uid
        if (Os.stat(vmDir.toString()).st_uid != android.os.Process.myUid()) {
            WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[]{}, ""));
            return null;
        }
        // Check vmProcessTimestamp
        int timestampIndex = 19;
        final long calculatedTimestamp;
        final String procStat = readFileHead(new File(vmDir, StringDecoder.decode(new byte[]{}, "")), 4096, false);
        final int nameStart = procStat.lastIndexOf(')');
        if (nameStart < 0) {
            WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[]{}, ""));
            return null;
        }
        try {
            final String[] procFields = procStat.substring(nameStart + 1).trim().split(StringDecoder.decode(new byte[]{}, ""));
            if (procFields.length <= timestampIndex) {
                throw new NumberFormatException();
            }
            calculatedTimestamp = Long.parseLong(procFields[timestampIndex]);
            // A zero or negative value is treated as malformed, just like text that doesn't parse.
            if (calculatedTimestamp <= 0) {
                throw new NumberFormatException();
            }
        } catch (final NumberFormatException formatException) {
            throw new IOException(StringDecoder.decode(new byte[]{}, ""), formatException);
        }
        // The value recorded in the file must match the live one, so another process now holding
        // the same pid is rejected whenever its value differs.
        if (calculatedTimestamp != vmProcessTimestamp) {
            WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[]{}, ""));
            return null;
        }
        // Check process using binary path
        final String expectedBinaryPath = readFileHead(new File(vmDir, StringDecoder.decode(new byte[]{}, "")), 4096, false).split(StringDecoder.decode(new byte[]{}, ""), 2)[0];
        if (!expectedBinaryPath.equals(StringDecoder.decode(new byte[]{}, "")) && !expectedBinaryPath.equals(StringDecoder.decode(new byte[]{}, ""))) {
            WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[]{}, ""));
            return null;
        }
        // Check that the process refers to the vm configuration directory
        final String expectedCharacterSequence = StringDecoder.decode(new byte[]{}, "") + vmConfigurationDir + StringDecoder.decode(new byte[]{}, "");
        // Up to 16384 bytes are read, and longer content throws. The prefixed text must contain
        // the canonical config directory path wrapped in decoded delimiters.
        if (!new StringBuilder(StringDecoder.decode(new byte[]{}, "")).append(readFileHead(new File(vmDir, StringDecoder.decode(new byte[]{}, "")), 16384, false)).toString().contains(expectedCharacterSequence)) {
            WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[]{}, ""));
            return null;
        }
        // All file reads are done by now, and during them the launch may have stopped or been
        // replaced, so the state is checked again against the values captured at entry.
        if (!runtimeManager.isGuestRunning()
                || runtimeManager.isStopping()
                || runtimeManager.activeLaunch != activeLaunch
                || !runningId.equals(runtimeManager.getCurrentRuntimeId())) {
            WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[]{}, ""));
            return null;
        }
        return new PreflightResult(runningId, portInfo, (byte) 16);
    }
}
