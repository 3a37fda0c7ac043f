/*
 * Installs a compressed archive bundled in the app's assets into a per-profile directory, checks
 * it against a hash in a bundled JSON manifest, and records owner, group and mode for each
 * extracted path. installAssets decides whether work is needed and takes a lock. installAssetDir
 * then either extracts into a staging sibling and swaps it in for the live tree, keeping the old
 * tree as a rollback sibling until the swap is durable, or re-hashes the asset once per process
 * and refreshes the profile files. Most writes go through a temp file, fsync, atomic rename and a
 * directory fsync. Ownership is kept as a 16-byte record in an extended attribute, or in a file
 * named by device and inode, so such files must be removed when their inode is replaced.
 */
package unnamed;

import android.content.Context;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.system.StructStat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and is abstract, so it is never instantiated directly; shared state is
 * limited to the verifiedHash cache.
 */
public abstract class AssetCacheInstaller {
    public static final String TAG = StringDecoder.decode(new byte[]{}, "");
    // Hash of the asset archive that has already been verified.
    public static String verifiedHash;

    static {
        StringDecoder.decode(new byte[]{}, "");
    }

    /**
     * Writes payload to root under a decoded prefix plus hex, replacing any earlier version in one
     * atomic step. Only four values of hex are accepted. One of them allows up to 64 KiB and the
     * rest allow 2048 bytes; an empty payload is always rejected. Two fixed directories are
     * created first if absent and stamped root-owned with mode 0755.
     */
    public static void writeFileAtomically(File target, String hex, byte[] payload)
            throws ErrnoException, IOException {
        // Only a fixed set of kinds is accepted, each with its own size cap.
        if (!hex.equals(StringDecoder.decode(new byte[]{}, ""))
                && !hex.equals(StringDecoder.decode(new byte[]{}, ""))
                && !hex.equals(StringDecoder.decode(new byte[]{}, ""))
                && !hex.equals(StringDecoder.decode(new byte[]{}, ""))
                || payload.length == 0
                || payload.length > (hex.equals(StringDecoder.decode(new byte[]{}, "")) ? 64 * 1024 : 2048)) {
            // Example: a 3000-byte payload passes only for the kind allowed 64 KiB, because 3000 >
            // 2048 fails for the others.
            WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        Path root = target.toPath();
        for (String name : new String[]{
                        StringDecoder.decode(new byte[]{}, ""),
                        StringDecoder.decode(new byte[]{}, "")}) {
            Path directory = root.resolve(name);
            if (!Files.exists(directory, LinkOption.NOFOLLOW_LINKS)) {
                Files.createDirectory(directory);
            }
            // The checks do not follow links, so a symlink or regular file already at this name is
            // refused rather than used as a directory.
            if (!Files.isDirectory(directory, LinkOption.NOFOLLOW_LINKS)) {
                WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[]{}, ""));
                return;
            }
            // The synthetic entry carries root ownership and mode 0755 into applyMetadata; its
            // name is built from the directory name.
            ArchiveEntry entry = new ArchiveEntry(
                    ByteStrings.appendDecoded(new byte[]{100}, "", new StringBuilder().append(name)));
            entry.mode = 0755;
            entry.uid = 0;
            entry.gid = 0;
            applyMetadata(root, directory, entry);
        }
        Path result = root.resolve(StringDecoder.decode(new byte[]{}, "").concat(hex));
        Path resultParent = result.getParent();
        if (Files.exists(result, LinkOption.NOFOLLOW_LINKS)
                && !Files.isRegularFile(result, LinkOption.NOFOLLOW_LINKS)) {
            WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        // Remembers the metadata-file path of the inode being replaced, so its ownership record
        // can be deleted once the rename drops that inode and cannot later match a reused inode
        // number.
        Path resultPreviousInode = Files.exists(result, LinkOption.NOFOLLOW_LINKS)
                ? resolveInodePath(root, Os.lstat(result.toString())) : null;
        // The temp file is created in the destination's own directory, so the later ATOMIC_MOVE is
        // a rename within one filesystem.
        Path temporaryPath = Files.createTempFile(resultParent,
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""));
        // Computed now so the finally block can remove any ownership record written for the temp
        // inode if the commit never happens.
        Path temporaryInode = resolveInodePath(root, Os.lstat(temporaryPath.toString()));
        boolean committed = false;
        try {
            try (FileOutputStream output = new FileOutputStream(temporaryPath.toFile())) {
                output.write(payload);
                // Flushing before the rename ensures that, after a crash, the final name never
                // points at data that was not yet written.
                output.getFD().sync();
            }
            ArchiveEntry entry = new ArchiveEntry(StringDecoder.decode(new byte[]{}, "") + hex);
            entry.mode = 0644;
            entry.uid = 0;
            entry.gid = 0;
            applyMetadata(root, temporaryPath, entry);
            // ATOMIC_MOVE with REPLACE_EXISTING renames over the old file in one step, so readers
            // see either the complete old content or the complete new content.
            Files.move(temporaryPath, result, StandardCopyOption.ATOMIC_MOVE,
                    StandardCopyOption.REPLACE_EXISTING);
            // From here on, the temp inode is the live file, so its ownership record must survive
            // the finally block.
            committed = true;
            if (resultPreviousInode != null) {
                Files.deleteIfExists(resultPreviousInode);
            }
            // Fsyncing the parent makes the rename itself durable.
            syncDirectory(resultParent);
        } finally {
            // After a successful move the temp name no longer exists, so this only does work on
            // the failure path.
            Files.deleteIfExists(temporaryPath);
            if (!committed) {
                Files.deleteIfExists(temporaryInode);
            }
        }
    }

    /**
     * Reads a bundled asset as UTF-8 JSON, refusing anything over 64 KiB before the oversized
     * chunk is buffered. Example: with 63 KiB already read, a further 4096-byte chunk gives 68608
     * > 65536 and throws.
     */
    public static JSONObject readManifest(Context context)
            throws IOException, JSONException {
        try (InputStream input = context.getAssets()
                .open(StringDecoder.decode(new byte[]{}, ""))) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // read returns -1 at end of stream; a zero count simply loops again.
            while ((count = input.read(buffer)) >= 0) {
                if (output.size() + count > 64 * 1024) {
                    throw new IOException(StringDecoder.decode(new byte[]{}, ""));
                }
                output.write(buffer, 0, count);
            }
            return new JSONObject(new String(output.toByteArray(), StandardCharsets.UTF_8));
        }
    }

    /**
     * Formats each byte, masked to 0..255 so negative bytes are not sign-extended, with a decoded
     * pattern under Locale.ROOT, so the digits do not depend on the device locale. A 32-byte
     * digest presizes the builder to 64 chars.
     */
    public static String toHex(byte[] bytes) {
        StringBuilder result = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            result.append(String.format(Locale.ROOT, StringDecoder.decode(new byte[]{}, ""),
                    b & 0xff));
        }
        return result.toString();
    }

    /**
     * Atomically rewrites a text record built from the serialized process, the build summary, gid
     * and the cleared flag, joined by decoded literals. A gid of 0 is always accepted; any other
     * gid must pass CompatUtils.isValidPort. It follows the same temp, sync, rename and
     * inode-record cleanup protocol as writeFileAtomically.
     */
    public static void writeInfoFile(File target, ProcessRecord process, int gid,
                                     BuildInfo buildInfo, boolean cleared)
            throws ErrnoException, IOException {
        if (gid != 0 && !CompatUtils.isValidPort(gid)) {
            WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        Path root = target.toPath();
        // This parent is not created here; Files.createTempFile fails if it does not already
        // exist.
        Path parent = root.resolve(StringDecoder.decode(new byte[]{}, ""));
        Path mainPath = parent.resolve(StringDecoder.decode(new byte[]{}, ""));
        if (Files.exists(mainPath, LinkOption.NOFOLLOW_LINKS)
                && !Files.isRegularFile(mainPath, LinkOption.NOFOLLOW_LINKS)) {
            WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        // Same reason as in writeFileAtomically: the old inode's ownership record is deleted after
        // the replacing rename.
        Path mainPreviousInode = Files.exists(mainPath, LinkOption.NOFOLLOW_LINKS)
                ? resolveInodePath(root, Os.lstat(mainPath.toString())) : null;
        Path temporaryFile = Files.createTempFile(parent,
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""));
        Path temporaryInode = resolveInodePath(root, Os.lstat(temporaryFile.toString()));
        boolean committed = false;
        try {
            try (FileOutputStream output = new FileOutputStream(temporaryFile.toFile())) {
                output.write(
                        (process.serialize() + buildInfo.summary() + StringDecoder.decode(new byte[]{}, "")
                                + gid + StringDecoder.decode(new byte[]{}, "")
                                + cleared + StringDecoder.decode(new byte[]{}, ""))
                                .getBytes(StandardCharsets.UTF_8));
                output.getFD().sync();
            }
            ArchiveEntry entry = new ArchiveEntry(StringDecoder.decode(new byte[]{}, ""));
            entry.mode = 0644;
            entry.uid = 0;
            entry.gid = 0;
            applyMetadata(root, temporaryFile, entry);
            Files.move(temporaryFile, mainPath, StandardCopyOption.ATOMIC_MOVE,
                    StandardCopyOption.REPLACE_EXISTING);
            committed = true;
            if (mainPreviousInode != null) {
                Files.deleteIfExists(mainPreviousInode);
            }
            syncDirectory(parent);
        } finally {
            Files.deleteIfExists(temporaryFile);
            if (!committed) {
                Files.deleteIfExists(temporaryInode);
            }
        }
    }

    /**
     * Writes a profile description made of the token, manufacturer, brand, model, product and
     * device, joined by decoded separators, into a metadata directory under root. This writer
     * overwrites the file in place rather than through a temp file and rename, and it expects the
     * metadata directory to exist.
     */
    public static void writeManifest(Path root, DeviceProfile profile)
            throws ErrnoException, IOException {
        Path metadata = root.resolve(StringDecoder.decode(new byte[]{}, ""));
        Path manifest = metadata.resolve(StringDecoder.decode(new byte[]{}, ""));
        if (Files.exists(manifest, LinkOption.NOFOLLOW_LINKS)
                && !Files.isRegularFile(manifest, LinkOption.NOFOLLOW_LINKS)) {
            WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        StringBuilder builder = new StringBuilder(StringDecoder.decode(new byte[]{}, ""))
                .append(profile.token)
                .append(StringDecoder.decode(new byte[]{}, "")).append(profile.manufacturer)
                .append(StringDecoder.decode(new byte[]{}, "")).append(profile.brand)
                .append(StringDecoder.decode(new byte[]{}, "")).append(profile.model)
                .append(StringDecoder.decode(new byte[]{}, "")).append(profile.product)
                .append(StringDecoder.decode(new byte[]{}, "")).append(profile.device);
        // The text produced by appendDecoded is what gets compared and written, so identical
        // profiles lead to byte-identical files.
        byte[] expected = ByteStrings.appendDecoded(new byte[]{76}, "", builder)
                .getBytes(StandardCharsets.UTF_8);
        // Skip the write when the manifest already has the same content.
        if (Files.isRegularFile(manifest, LinkOption.NOFOLLOW_LINKS)
                && Arrays.equals(expected, Files.readAllBytes(manifest))) {
            return;
        }
        // FileOutputStream truncates an existing manifest before writing the new bytes.
        try (FileOutputStream output = new FileOutputStream(manifest.toFile())) {
            output.write(expected);
            output.getFD().sync();
        }
        ArchiveEntry entry = new ArchiveEntry(StringDecoder.decode(new byte[]{}, ""));
        entry.mode = 0644;
        entry.uid = 0;
        entry.gid = 0;
        applyMetadata(root, manifest, entry);
        // Syncing the directory makes a newly created manifest entry durable, not just its
        // contents.
        syncDirectory(metadata);
    }

    /**
     * Ensures the target holds the asset tree matching the bundled manifest hash and returns the
     * target. A stale, missing or overwrite-requested tree is rebuilt in staging and swapped in;
     * an up-to-date tree only has its hash confirmed and profile files refreshed. progress
     * receives text messages and progressUpdates receives throttled updates from ProgressThrottle.
     */
    public static File installAssetDir(Context context, File target, DeviceProfile profile,
                                       boolean overwrite, Consumer progress,
                                       Consumer progressUpdates)
            throws ErrnoException, IOException, NoSuchAlgorithmException, JSONException {
        profile.validate();
        // Ties the install to the profile: the target's parent directory must be named by
        // profile.uniqueId.
        if (!profile.uniqueId.equals(target.getParentFile().getName())) {
            WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[]{}, ""));
            return null;
        }
        var manifest = readManifest(context);
        var reporter = new ProgressThrottle(progressUpdates,
                manifest.getLong(StringDecoder.decode(new byte[]{}, "")));
        reporter.setStage(LaunchMode.PREPARE);
        Path livePath = target.toPath();
        Files.createDirectories(livePath.getParent());
        // Rollback and staging are siblings of the live path, so the swaps below are renames
        // within one directory.
        Path rollbackPath = livePath.resolveSibling(StringDecoder.decode(new byte[]{}, ""));
        Path stagingPath = livePath.resolveSibling(StringDecoder.decode(new byte[]{}, ""));
        // Recovery runs before the stored hash is read, so an earlier interrupted swap is settled
        // first and the hash comes from the restored tree.
        recoverDirectories(livePath, rollbackPath, stagingPath);
        String storedHash = readStoredHash(livePath);
        boolean upToDate = manifest.getString(StringDecoder.decode(new byte[]{}, ""))
                .equals(storedHash);
        if (overwrite || !upToDate) {
            // No stored hash, or an overwrite of a matching tree, reports MISSING; a stored but
            // different hash reports STALE. Example: stored "" gives MISSING; stored "a" with
            // manifest "b" gives STALE; overwrite with both "b" gives MISSING.
            reporter.state = storedHash.isEmpty() || upToDate
                    ? CacheStatus.MISSING : CacheStatus.STALE;
            reporter.emit(true);
            // Leftovers from an earlier failed attempt are cleared so extraction starts from an
            // empty staging directory.
            deleteRecursively(stagingPath);
            Files.createDirectory(stagingPath);
            long payloadSize = manifest.getLong(StringDecoder.decode(new byte[]{}, ""));
            // Require the payload size plus 64 MiB of headroom.
            if (payloadSize < 0
                    || context.getFilesDir().getUsableSpace()
                    < payloadSize + 64 * 1024 * 1024) {
                WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[]{}, ""));
                return null;
            }
            try {
                // Extraction verifies the asset digest itself, so nothing below runs for a
                // mismatching archive.
                extractArchive(context, stagingPath, manifest, progress, reporter);
                reporter.setStage(LaunchMode.FINALIZE);
                createSubdirectories(stagingPath);
                writeManifest(stagingPath, profile);
                // The full manifest JSON is stored inside the new tree and synced together with
                // its directory before the swap.
                var infoPath = stagingPath.resolve(StringDecoder.decode(new byte[]{}, ""));
                try (var fos = new FileOutputStream(infoPath.toFile())) {
                    fos.write(manifest.toString().getBytes(StandardCharsets.UTF_8));
                    fos.getFD().sync();
                }
                syncDirectory(infoPath.getParent());
                syncDirectory(stagingPath);
                // The rollback name must be free before the live tree is renamed onto it.
                deleteRecursively(rollbackPath);
                reporter.setStage(LaunchMode.SWAP);
                boolean hadLive = Files.exists(livePath);
                if (hadLive) {
                    // The old tree is kept under the rollback name until the new one is in place,
                    // so recoverDirectories can restore it if the process dies between these
                    // renames.
                    Files.move(livePath, rollbackPath, StandardCopyOption.ATOMIC_MOVE);
                    CompatUtils.moveDirectory(rollbackPath, stagingPath);
                }
                Files.move(stagingPath, livePath, StandardCopyOption.ATOMIC_MOVE);
                // One parent fsync makes both swap renames durable before the rollback copy is
                // discarded.
                syncDirectory(livePath.getParent());
                reporter.setStage(LaunchMode.DONE);
                deleteRecursively(rollbackPath);
                progress.accept(StringDecoder.decode(new byte[]{}, ""));
                return livePath.toFile();
            } catch (Exception ex) {
                try {
                    recoverDirectories(livePath, rollbackPath, stagingPath);
                } catch (Exception secondaryEx) {
                    ex.addSuppressed(secondaryEx);
                    throw ex;
                }
                deleteRecursively(stagingPath);
                throw ex;
            }
        } else {
            // Up-to-date branch: the tree is not re-extracted, but the asset is still checked
            // against the manifest hash.
            reporter.state = CacheStatus.UP_TO_DATE;
            reporter.emit(true);
            String expectedHash = manifest.getString(StringDecoder.decode(new byte[]{}, ""));
            // Hashing the whole asset is skipped when this process has already verified the same
            // hash.
            if (!expectedHash.equals(verifiedHash)) {
                var digest = MessageDigest.getInstance(StringDecoder.decode(new byte[]{}, ""));
                try (InputStream assetStream = context.getAssets()
                        .open(StringDecoder.decode(new byte[]{}, ""))) {
                    byte[] buffer = new byte[128 * 1024];
                    int count;
                    while ((count = assetStream.read(buffer)) >= 0) {
                        // Checked between reads so that interrupting the thread stops a long hash
                        // promptly.
                        if (Thread.currentThread().isInterrupted()) {
                            throw new IOException(StringDecoder.decode(new byte[]{}, ""));
                        }
                        digest.update(buffer, 0, count);
                    }
                }
                // A mismatch is reported before any file in the live tree is touched.
                if (!toHex(digest.digest()).equals(expectedHash)) {
                    WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[]{}, ""));
                    return null;
                }
                verifiedHash = expectedHash;
            }
            // The fixed subdirectories and the profile manifest are refreshed because the profile
            // may have changed even though the archive has not.
            reporter.setStage(LaunchMode.FINALIZE);
            createSubdirectories(livePath);
            writeManifest(livePath, profile);
            deleteRecursively(stagingPath);
            deleteRecursively(rollbackPath);
            progress.accept(StringDecoder.decode(new byte[]{}, ""));
            return livePath.toFile();
        }
    }

    /**
     * Returns false on any exception, including a missing or malformed manifest asset, which makes
     * installAssets take the locked install path.
     */
    public static boolean isUpToDate(Context context, File target) {
        try {
            var manifest = readManifest(context);
            return manifest.getString(StringDecoder.decode(new byte[]{}, ""))
                    .equals(readStoredHash(target.toPath()));
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Because of NOFOLLOW_LINKS, a symlink to a directory is deleted as a link rather than
     * recursed into. A missing path is a no-op, and children are removed before their parent.
     */
    public static void deleteRecursively(Path target) throws IOException {
        if (Files.isDirectory(target, LinkOption.NOFOLLOW_LINKS)) {
            try (DirectoryStream<Path> children = Files.newDirectoryStream(target)) {
                for (var child : children) {
                    deleteRecursively(child);
                }
            }
        }
        Files.deleteIfExists(target);
    }

    /**
     * Synchronized on the class, so only one install runs at a time in this process; the
     * SharedStorage lock for the profile is taken only when work is expected.
     */
    public static synchronized File installAssets(Context context, File target,
                                                  DeviceProfile profile, boolean overwrite,
                                                  Consumer progress,
                                                  Consumer progressUpdates)
            throws ErrnoException, IOException, NoSuchAlgorithmException, JSONException {
        boolean needsInstall = overwrite;
        if (!needsInstall) {
            needsInstall = !isUpToDate(context, target);
        }
        if (!needsInstall) {
            // Even when the hashes match, an existing reserve sibling or a particular path inside
            // the target forces the locked path.
            var reservePath = target.toPath().resolveSibling(StringDecoder.decode(new byte[]{}, ""));
            var livePath = target.toPath().resolve(StringDecoder.decode(new byte[]{}, ""));
            needsInstall = Files.exists(reservePath, LinkOption.NOFOLLOW_LINKS)
                    || Files.exists(livePath, LinkOption.NOFOLLOW_LINKS);
        }
        // try-with-resources accepts a null resource and skips closing it, so the unlocked case
        // needs no special handling.
        try (var ignored =
                     needsInstall ? SharedStorage.acquireLock(profile.uniqueId) : null) {
            // This runs either way; without the lock, installAssetDir is expected to take its
            // up-to-date branch.
            return installAssetDir(context, target, profile, overwrite, progress,
                    progressUpdates);
        } finally {
            // Runs on success and on failure, so listeners hear about the roots after every
            // attempt.
            SharedStorage.notifyRootsChanged(context);
        }
    }

    /**
     * Fsyncs a directory or file through a raw descriptor. O_NOFOLLOW makes a symlink fail instead
     * of syncing its target, and the finally block closes the descriptor even if fsync throws.
     */
    public static void syncDirectory(Path directory) throws ErrnoException {
        // 0x80000 is O_CLOEXEC.
        FileDescriptor descriptor = Os.open(directory.toString(),
                OsConstants.O_RDONLY | OsConstants.O_NOFOLLOW | 0x80000, 0);
        try {
            Os.fsync(descriptor);
        } finally {
            Os.close(descriptor);
        }
    }

    // Restores a usable target directory after an interrupted install.
    public static void recoverDirectories(Path target, Path reserve, Path staging)
            throws ErrnoException, IOException {
        // Each of the three paths may be absent, but none may exist as a non-directory or symlink.
        for (Path directory : new Path[]{target, reserve, staging}) {
            if (Files.exists(directory, LinkOption.NOFOLLOW_LINKS)
                    && !Files.isDirectory(directory, LinkOption.NOFOLLOW_LINKS)) {
                WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[]{}, ""));
                return;
            }
        }
        // A missing live tree with a present rollback means a crash between the two swap renames,
        // so the rollback is renamed back.
        if (!Files.exists(target, LinkOption.NOFOLLOW_LINKS)
                && Files.isDirectory(reserve, LinkOption.NOFOLLOW_LINKS)) {
            // When the rollback lacks a named subdirectory that staging has,
            // CompatUtils.moveDirectory is applied to staging and rollback before the rollback is
            // restored.
            if (!Files.isDirectory(reserve.resolve(StringDecoder.decode(new byte[]{}, "")),
                    LinkOption.NOFOLLOW_LINKS)
                    && Files.isDirectory(staging.resolve(StringDecoder.decode(new byte[]{}, "")),
                    LinkOption.NOFOLLOW_LINKS)) {
                CompatUtils.moveDirectory(staging, reserve);
            }
            Files.move(reserve, target, StandardCopyOption.ATOMIC_MOVE);
            syncDirectory(target.getParent());
        }
        // The live directory, whether it was already present or just restored, is passed to
        // CompatUtils.recoverBackup.
        if (Files.isDirectory(target, LinkOption.NOFOLLOW_LINKS)) {
            CompatUtils.recoverBackup(target);
        }
    }

    /**
     * Streams the asset through buffering, digesting, decompression and archive parsing, writing
     * regular files and directories as they arrive. It verifies the digest only after the stream
     * is fully drained. Hard links, then symlinks, then directory metadata are applied afterwards,
     * because they depend on files or children existing first.
     */
    public static void extractArchive(Context context, Path root, JSONObject manifest,
                                      Consumer progress,
                                      ProgressThrottle reporter)
            throws ErrnoException, IOException, NoSuchAlgorithmException, JSONException {
        var digest = MessageDigest.getInstance(StringDecoder.decode(new byte[]{}, ""));
        var hardLinks = new ArrayList<ArchiveEntry>();
        var directoryEntries = new ArrayList<ArchiveEntry>();
        // Tracks normalized targets, so two entries resolving to the same path are rejected
        // instead of overwriting each other.
        var paths = new HashSet<Path>();
        // Total bytes allowed across all regular-file entries.
        long limit = manifest.getLong(StringDecoder.decode(new byte[]{}, ""));
        long extractedSize = 0;
        byte[] buffer = new byte[128 * 1024];
        reporter.setStage(LaunchMode.OPEN);
        try (InputStream raw = context.getAssets()
                .open(StringDecoder.decode(new byte[]{}, ""));
             DigestInputStream hashed =
                     new DigestInputStream(new BufferedInputStream(raw, 128 * 1024), digest);
             DecompressingInputStream decompressed = new DecompressingInputStream(hashed);
             ArchiveReader reader = new ArchiveReader(decompressed)) {
            for (ArchiveEntry entry;
                 (entry = reader.next()) != null;
                    ) {
                if (Thread.currentThread().isInterrupted()) {
                    throw new IOException(StringDecoder.decode(new byte[]{}, ""));
                }
                var target = resolveEntryPath(root, entry.name);
                if (!paths.add(target)) {
                    throw new IOException(StringDecoder.decode(new byte[]{}, "") + entry.name);
                }
                // The root itself may appear only as a directory entry.
                if (target.equals(root) && !entry.isDirectory()) {
                    throw new IOException(StringDecoder.decode(new byte[]{}, ""));
                }
                if (!target.equals(root)) {
                    // Parents are created on demand, so files listed before their directory
                    // entries still extract.
                    Files.createDirectories(target.getParent());
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(target);
                    directoryEntries.add(entry);
                } else if (entry.type == '2' || entry.type == '1') {
                    // Links are created once all regular files exist.
                    hardLinks.add(entry);
                } else {
                    // An entry isDirectory did not accept, but whose type is '5' or whose name
                    // ends in '/', is rejected unless its type is 0 or '0'.
                    if (entry.type != 0 && entry.type != '0'
                            && (entry.type == '5' || entry.name.endsWith("/"))) {
                        throw new IOException(StringDecoder.decode(new byte[]{}, "") + entry.name);
                    }
                    // Written as size > limit - extractedSize so the sum cannot overflow. Example:
                    // with limit 100 and 90 already extracted, an entry of size 20 fails because
                    // 20 > 10.
                    if (entry.size < 0 || entry.size > limit - extractedSize) {
                        throw new IOException(StringDecoder.decode(new byte[]{}, ""));
                    }
                    extractedSize += entry.size;
                    try (var output = new BufferedOutputStream(new FileOutputStream(target.toFile()), 128 * 1024)) {
                        int count;
                        // Copies until the reader returns a negative count; every chunk advances
                        // reporter.bytesDone and gives the throttle a chance to emit.
                        while ((count = reader.read(buffer)) >= 0) {
                            if (Thread.currentThread().isInterrupted()) {
                                throw new IOException(StringDecoder.decode(new byte[]{}, ""));
                            }
                            output.write(buffer, 0, count);
                            reporter.bytesDone += count;
                            reporter.emit(false);
                        }
                    }
                    applyMetadata(root, target, entry);
                }
                reporter.count++;
                reporter.emit(false);
                // Emits a text message each time the number of distinct paths reaches a multiple
                // of 512, for example at 512 and 1024.
                if (paths.size() % 512 == 0) {
                    progress.accept(StringDecoder.decode(new byte[]{}, "")
                            + paths.size()
                            + StringDecoder.decode(new byte[]{}, ""));
                }
            }
            reporter.setStage(LaunchMode.READ);
            // Drain the rest so the digest covers the whole asset.
            while (decompressed.read(buffer) >= 0) {
            }
        }
        // Verification happens after writing, so a mismatch leaves files in root that the caller
        // must discard; installAssetDir deletes staging on failure.
        if (!toHex(digest.digest()).equals(
                manifest.getString(StringDecoder.decode(new byte[]{}, "")))) {
            WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        verifiedHash = manifest.getString(StringDecoder.decode(new byte[]{}, ""));
        reporter.setStage(LaunchMode.FINALIZE);
        // Hard links ('1') are resolved inside root by name, so the source must already have been
        // extracted as a regular file.
        for (var entry : hardLinks) {
            if (entry.type != '1') {
                continue;
            }
            var source = resolveEntryPath(root, entry.linkTarget);
            if (!Files.isRegularFile(source, LinkOption.NOFOLLOW_LINKS)) {
                WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[]{}, ""));
                return;
            }
            var target = resolveEntryPath(root, entry.name);
            try {
                Os.link(source.toString(), target.toString());
            } catch (ErrnoException ex) {
                // On filesystems or policies that refuse links, an independent copy of the source
                // is made instead; other errors propagate.
                if (ex.errno == OsConstants.EACCES
                        || ex.errno == OsConstants.EPERM
                        || ex.errno == OsConstants.EOPNOTSUPP
                        || ex.errno == OsConstants.EXDEV) {
                    Files.copy(source, target);
                } else {
                    throw ex;
                }
            }
            applyMetadata(root, target, entry);
        }
        // Symlink targets are stored verbatim and not checked against root; applyMetadata records
        // them only in the per-inode file.
        for (var entry : hardLinks) {
            if (entry.type != '2') {
                continue;
            }
            var target = resolveEntryPath(root, entry.name);
            Os.symlink(entry.linkTarget, target.toString());
            applyMetadata(root, target, entry);
        }
        // Directory metadata is applied last, deepest entries first.
        for (int i = directoryEntries.size() - 1; i >= 0; i--) {
            var entry = directoryEntries.get(i);
            var target = resolveEntryPath(root, entry.name);
            // Applying after all contents exist keeps the recorded modification times from being
            // changed by later writes into the directory.
            applyMetadata(root, target, entry);
        }
        if (Files.isDirectory(root.resolve(StringDecoder.decode(new byte[]{}, "")))) {
            syncDirectory(root.resolve(StringDecoder.decode(new byte[]{}, "")));
        }
    }

    /**
     * Ensures a fixed set of subdirectories exists under root. The first six are always stamped
     * root-owned, with 0700 for names starting with a decoded prefix and 0755 otherwise. The last
     * two are stamped only when newly created, so existing ones keep their recorded metadata.
     */
    public static void createSubdirectories(Path root) throws ErrnoException, IOException {
        for (String name : new String[]{
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, "")}) {
            var directory = root.resolve(name);
            if (!Files.exists(directory, LinkOption.NOFOLLOW_LINKS)) {
                Files.createDirectory(directory);
            }
            if (!Files.isDirectory(directory, LinkOption.NOFOLLOW_LINKS)) {
                WindowInsetsApplier.throwIOExceptionWithPrefix(name, StringDecoder.decode(new byte[]{}, ""));
                return;
            }
            var entry = new ArchiveEntry(
                    ByteStrings.appendDecoded(new byte[]{23}, "", new StringBuilder().append(name)));
            entry.mode = name.startsWith(StringDecoder.decode(new byte[]{}, "")) ? 0700 : 0755;
            entry.uid = 0;
            entry.gid = 0;
            applyMetadata(root, directory, entry);
        }
        for (var name : new String[]{
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, "")}) {
            var directory = root.resolve(name);
            boolean created = !Files.exists(directory, LinkOption.NOFOLLOW_LINKS);
            if (created) {
                Files.createDirectory(directory);
            }
            if (!Files.isDirectory(directory, LinkOption.NOFOLLOW_LINKS)) {
                WindowInsetsApplier.throwIOExceptionWithPrefix(name, StringDecoder.decode(new byte[]{}, ""));
                return;
            }
            if (created) {
                var entry = new ArchiveEntry(
                        ByteStrings.appendDecoded(new byte[]{31}, "", new StringBuilder().append(name)));
                entry.mode = 0755;
                entry.uid = 0;
                entry.gid = 0;
                applyMetadata(root, directory, entry);
                // The parent is fsynced only for new directories, because only they changed the
                // parent's entries.
                syncDirectory(directory.getParent());
            }
        }
    }

    /**
     * Returns the hash from the tree's JSON info file, or "" if the file is missing, not a regular
     * file, over 64 KiB, not valid JSON, or holds a hash that fails the decoded pattern.
     */
    public static String readStoredHash(Path target) throws IOException {
        var infoPath = target.resolve(StringDecoder.decode(new byte[]{}, ""));
        if (!Files.isRegularFile(infoPath, LinkOption.NOFOLLOW_LINKS)
                || Files.size(infoPath) > 64 * 1024) {
            return "";
        }
        try {
            var info = new JSONObject(new String(Files.readAllBytes(infoPath),
                    StandardCharsets.UTF_8));
            var hash = info.optString(StringDecoder.decode(new byte[]{}, ""));
            if (hash.matches(StringDecoder.decode(new byte[]{}, ""))) {
                return hash;
            }
        } catch (JSONException ignored) {
        }
        return "";
    }

    // Stores owner and mode in an xattr, falling back to a per-inode file when xattrs are unavailable.
    public static void applyMetadata(Path root, Path target, ArchiveEntry entry)
            throws ErrnoException, IOException {
        // lstat describes a symlink itself rather than its target and provides both the file-type
        // bits and the device and inode used for the fallback name.
        var stat = Os.lstat(target.toString());
        // Builds a little-endian record: a fixed four-byte tag, uid, gid, then the lstat type bits
        // OR'd with the entry mode masked to 07777. Example: a regular file with mode 0644 stores
        // S_IFREG|0644.
        byte[] metadata = ByteBuffer
                .allocate(16)
                .order(ByteOrder.LITTLE_ENDIAN)
                .putInt(0x31534D48)
                .putInt((int) entry.uid)
                .putInt((int) entry.gid)
                .putInt((stat.st_mode & OsConstants.S_IFMT) | (entry.mode & 07777))
                .array();
        // Symlinks skip chmod, xattr and the timestamp, since those calls would act on the link
        // target, and go straight to the per-inode file.
        boolean needsManualFallback = entry.type == '2';
        if (!needsManualFallback) {
            // Keeps the entry's permission bits but forces owner read and write, plus execute for
            // directories, so the app can always read or traverse. Example: 0444 becomes 0644, and
            // a 0555 directory becomes 0755.
            Os.chmod(target.toString(), (entry.mode & 0777)
                    | (entry.isDirectory() ? 0700 : 0600));
            try {
                Os.setxattr(target.toString(),
                        StringDecoder.decode(new byte[]{}, ""), metadata, 0);
            } catch (ErrnoException ex) {
                // Only these errnos mean that xattrs are unusable here; any other failure
                // propagates.
                if (ex.errno == OsConstants.EOPNOTSUPP
                        || ex.errno == OsConstants.EPERM
                        || ex.errno == OsConstants.EACCES) {
                    needsManualFallback = true;
                } else {
                    throw ex;
                }
            }
            Files.setLastModifiedTime(target, entry.modifiedTime);
            // Called on the target itself, which may be a regular file, to flush its new mode,
            // xattr and timestamp.
            syncDirectory(target);
        }
        if (needsManualFallback) {
            Files.createDirectories(root.resolve(StringDecoder.decode(new byte[]{}, "")));
            // The record file is named by device and inode, so every name of a hard-linked file
            // shares one record.
            var metadataFile = resolveInodePath(root, stat);
            try (var output = new FileOutputStream(metadataFile.toFile())) {
                output.write(metadata);
                output.getFD().sync();
            }
        }
    }

    /**
     * Unsigned hex keeps negative st_dev or st_ino values from producing minus signs. Example:
     * inode 255 contributes "ff".
     */
    public static Path resolveInodePath(Path root, StructStat stat) {
        return root.resolve(StringDecoder.decode(new byte[]{}, ""))
                .resolve(Long.toUnsignedString(stat.st_dev, 16)
                        + StringDecoder.decode(new byte[]{}, "")
                        + Long.toUnsignedString(stat.st_ino, 16));
    }

    /**
     * Maps an archive name to a normalized path under root. It rejects names with a decoded
     * leading string or a NUL character, anything whose normalized path leaves root, and anything
     * inside a reserved subdirectory. Example: "a/../../x" under /r normalizes to /x and is
     * refused. Path.startsWith compares whole components, so /r2 is not treated as inside /r.
     */
    public static Path resolveEntryPath(Path root, String name) {
        if (name.startsWith(StringDecoder.decode(new byte[]{}, "")) || name.indexOf(0) >= 0) {
            WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[]{}, ""));
            return null;
        }
        var target = root.resolve(name).normalize();
        if (!target.startsWith(root)
                || target.startsWith(root.resolve(StringDecoder.decode(new byte[]{}, "")))) {
            WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[]{}, "") + name);
            return null;
        }
        return target;
    }

    /**
     * Stamps an existing path with root ownership and the given mode, naming the entry relative to
     * root.
     */
    public static void recordEntry(Path root, Path path, int mode)
            throws ErrnoException, IOException {
        var entry = new ArchiveEntry(root.relativize(path).toString());
        entry.uid = 0;
        entry.gid = 0;
        entry.mode = mode;
        applyMetadata(root, path, entry);
    }
}
