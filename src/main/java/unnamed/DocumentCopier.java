/*
 * Copies documents between the app's shared storage and other document providers, reporting to a
 * progress listener as it goes. copyEntries brings content URIs into the storage folder named by
 * target and targetParentId, and exportToTree writes storage entries out to a document tree. Each
 * run has two phases over state held in the instance: a depth-first scan that fills a list and the
 * counters, then a pass that recreates directories in list order and streams each file. Each
 * failure becomes a string resource in failures. Lists and counters are never reset, and each run
 * ends with a final listener update.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.util.Log;

import com.dalbelix.app.R;
import com.dalbelix.app.files.SharedDocumentsProvider;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.FileSystemException;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.function.Consumer;

public final class DocumentCopier {
    /**
     * Chunk size for both stream copies; no single read exceeds 128 KiB, which also bounds the
     * per-chunk free-space margin in copyFile.
     */
    private static final int BUFFER_BYTES = 128 * 1024;
    private static final long PROGRESS_INTERVAL_MS = 150;
    /**
     * Scan limits for both scans. Depth starts at 0 for each top-level entry, so 65 levels pass.
     * The entry limit counts every visit in a run, duplicates included. Exceeding either one ends
     * the whole run with shared_scan_limit.
     */
    private static final int MAX_SCAN_DEPTH = 64;
    private static final int MAX_SCAN_ENTRIES = 10000;
    // Free space that must stay available on the shared volume while copying.
    private static final long REQUIRED_FREE_BYTES = 64L * 1024 * 1024;

    public final Context context;
    public final SharedStorage paths;
    public final ComplexColor target;
    public final String targetParentId;
    public final CancellationSignal signal;
    public final Consumer<ProgressUpdate> listener;
    /**
     * Scan results of copyEntries in depth-first pre-order, so every directory comes before its
     * contents; the copy pass relies on this order to find each parent's id.
     */
    public final ArrayList<FileInfo> entries = new ArrayList<>();
    /**
     * Failures from both phases, each a string resource plus the path or URI it concerns; most
     * errors add an entry here and the run goes on.
     */
    public final ArrayList<CopyFailure> failures = new ArrayList<>();
    public int directoryCount;

    public int fileCount;

    /**
     * Sum of known file sizes; copyEntries sets it to -1 after scanning when any size was unknown.
     */
    public long totalBytes;

    /**
     * Scan visits so far, duplicates included, checked against MAX_SCAN_ENTRIES.
     */
    public int scanCount;

    /**
     * Counts entries created successfully, while processedCount counts every entry the copy pass
     * handled, whether it failed or not.
     */
    public int copiedCount;

    public int processedCount;

    /**
     * Path of the entry being scanned or copied, also used as the failure name when an error ends
     * the run.
     */
    public String currentName = "";

    /**
     * True until the scan phase ends, and cleared again at the end of each run before the last
     * update.
     */
    public boolean scanning = true;

    /**
     * Set when any scanned file reported no size, which turns totalBytes into -1.
     */
    public boolean hasUnknownSize;

    /**
     * Set only by exportToTree.
     */
    public boolean running;

    public boolean completed;

    /**
     * Time of the last sent update on the elapsedRealtime clock; starting at 0 lets the first
     * unforced update through.
     */
    public long lastProgressTime;

    public DocumentCopier(
            final Context context,
            final ComplexColor target,
            final String targetParentId,
            final CancellationSignal signal,
            final Consumer<ProgressUpdate> listener
    ) {
        this.context = context.getApplicationContext();
        paths = new SharedStorage(context);
        this.target = target;
        this.targetParentId = targetParentId;
        this.signal = signal;
        this.listener = listener;
        // Checked after all fields are set; a path rejected here fails construction before any run
        // starts.
        SharedStorage.validatePath(targetParentId);
    }

    /**
     * Copies each URI, with its subtree in tree mode, into targetParentId. In tree mode the tree's
     * own document is the source and counts as a directory; otherwise each URI counts as a file. A
     * URI that fails to scan is recorded and skipped. A copy into itself, the scan limit, or a
     * target that cannot be opened ends the run with a single failure.
     */
    public final void copyEntries(final ArrayList<Uri> uris, final boolean treeMode) {
        try (FileOperations operations = paths.openDocument(target, true)) {
            // Opening and closing the target parent confirms it can be opened before any scanning;
            // if it cannot, the outer catch records one failure.
            operations.openDir(targetParentId).close();
            // Shared by all URIs, so a document reached through two selections is copied once.
            final HashSet<String> visited = new HashSet<>();
            for (Uri uri : uris) {
                signal.throwIfCanceled();
                final Uri source = treeMode
                        ? DocumentsContract.buildDocumentUriUsingTree(
                                uri,
                                DocumentsContract.getTreeDocumentId(uri)
                        )
                        : uri;
                // Only a tree from this app's own provider can contain the target. When key, token
                // and version all match, source and target are the same storage. The copy is then
                // refused if the source is the storage root (empty sourcePath), the target folder
                // itself, or a path that the target folder starts with once a decoded string is
                // appended.
                if (treeMode && SharedStorage
                        .getAuthority(context)
                        .equals(source.getAuthority())) {
                    final String documentId = DocumentsContract.getDocumentId(source);
                    final ComplexColor sourceRoot = ComplexColor.parse(documentId);
                    final String sourcePath = ComplexColor.pathOf(documentId);
                    if (sourceRoot.key.equals(target.key)
                            && sourceRoot.token.equals(target.token)
                            && sourceRoot.version == target.version
                            && (sourcePath.isEmpty()
                            || targetParentId.equals(sourcePath)
                            || targetParentId.startsWith(sourcePath
                            + StringDecoder.decode(new byte[]{}, "")))
                    ) {
                        throw new CopyException(R.string.shared_copy_into_self);
                    }
                }
                // Cancellation and CopyException, such as the scan limit, end the run; any other
                // error only drops this URI.
                try {
                    scanDocumentTree(queryFileInfo(source, treeMode), 0, visited);
                } catch (OperationCanceledException cancelled) {
                    throw cancelled;
                } catch (CopyException copyException) {
                    throw copyException;
                } catch (Exception exception) {
                    Log.w(StringDecoder.decode(new byte[]{}, ""),
                            StringDecoder.decode(new byte[]{}, ""), exception);
                    failures.add(new CopyFailure(copyErrorResource(exception), uri.toString()));
                }
            }

            scanning = false;
            // -1 tells the listener the total is unknown once any file size was missing.
            totalBytes = hasUnknownSize ? -1L : totalBytes;
            // Forced, so the end of scanning is always reported.
            reportProgress(true);

            // Maps each source path to the id created for it in the target; the empty key is
            // seeded with targetParentId for top-level entries.
            final HashMap<String, String> createdParents = new HashMap<>();
            final HashSet<String> failedDirectories = new HashSet<>();
            createdParents.put("", targetParentId);
            for (FileInfo info : entries) {
                signal.throwIfCanceled();
                currentName = info.path;
                final String parentPath = SharedStorage.getParentPath(info.path);
                try {
                    final String parentId = createdParents.get(parentPath);
                    // An entry whose parent was never created, or whose creation failed, fails
                    // with shared_parent_unavailable, while the rest of the list continues.
                    if (parentId == null || failedDirectories.contains(parentPath)) {
                        throw new CopyException(R.string.shared_parent_unavailable);
                    }
                    if (info.isDirectory) {
                        // The id that createUnique returns is stored under the source path, so
                        // children are created inside the directory that was actually made.
                        final String directoryId = operations.createUnique(
                                parentId,
                                info.name,
                                true
                        );
                        createdParents.put(info.path, directoryId);
                    } else {
                        copyFile(operations, parentId, info);
                    }
                    copiedCount++;
                } catch (OperationCanceledException cancelled) {
                    throw cancelled;
                } catch (Exception exception) {
                    Log.w(StringDecoder.decode(new byte[]{}, ""),
                            StringDecoder.decode(new byte[]{}, "") + info.path, exception);
                    // Remembering a failed directory makes all its descendants fail instead of
                    // being placed elsewhere.
                    if (info.isDirectory) {
                        failedDirectories.add(info.path);
                    }
                    failures.add(new CopyFailure(copyErrorResource(exception), info.path));
                }
                processedCount++;
                reportProgress(false);
            }
        } catch (OperationCanceledException cancelled) {
            // Cancellation ends the copy without recording a failure.
        } catch (Exception exception) {
            // Any error that escapes the loops, such as a refused self-copy or the scan limit,
            // ends the run with one failure. It is named after currentName, or a decoded fallback
            // when no entry was reached yet.
            Log.w(StringDecoder.decode(new byte[]{}, ""),
                    StringDecoder.decode(new byte[]{}, ""), exception);
            final String name = currentName.isEmpty()
                    ? StringDecoder.decode(new byte[]{}, "") : currentName;
            failures.add(new CopyFailure(copyErrorResource(exception), name));
        }
        // Runs after success, failure and cancellation alike; this last update is built with
        // false, whereas every throttled update passes true.
        scanning = false;
        listener.accept(new ProgressUpdate(this, false));
    }

    /**
     * Adds info to entries and, for a directory, its children depth-first, after checking the
     * limits and skipping documents already visited. Each node is added before its children, which
     * is the order copyEntries needs. An unreadable or invalid child is recorded in failures and
     * skipped. Cancellation and CopyException propagate and stop the whole scan.
     */
    public final void scanDocumentTree(final FileInfo info, final int depth, final HashSet<String> visited)
            throws IOException {
        signal.throwIfCanceled();
        scanCount++;
        if (scanCount > MAX_SCAN_ENTRIES || depth > MAX_SCAN_DEPTH) {
            throw new CopyException(R.string.shared_scan_limit);
        }
        final Uri uri = info.uri;
        // The visited key joins the authority with the document id, or with the whole URI when it
        // is not a document URI, so equal ids from different authorities stay distinct.
        final String key = uri.getAuthority() + StringDecoder.decode(new byte[]{}, "")
                + (DocumentsContract
                .isDocumentUri(context, uri)
                ? DocumentsContract.getDocumentId(uri)
                : uri.toString());
        // Duplicates return before being counted, so the totals count each document once.
        if (!visited.add(key)) {
            return;
        }
        entries.add(info);
        if (info.isDirectory) {
            directoryCount++;
        } else {
            fileCount++;
            if (info.size < 0) {
                hasUnknownSize = true;
            } else {
                // addExact throws ArithmeticException on overflow; the caller records it for this
                // entry as shared_transfer_failed.
                totalBytes = Math.addExact(totalBytes, info.size);
            }
        }
        currentName = info.path;
        reportProgress(false);
        if (!info.isDirectory) {
            return;
        }
        // Children are listed through the directory's tree URI. Columns are read by position: 0 is
        // the id, 1 the name, 2 a value compared to set isDirectory, and 3 the size.
        try (Cursor children = context.getContentResolver().query(
                DocumentsContract.buildChildDocumentsUriUsingTree(
                        uri,
                        DocumentsContract.getDocumentId(uri)
                ),
                new String[]{
                        StringDecoder.decode(new byte[]{}, ""),
                        StringDecoder.decode(new byte[]{}, ""),
                        StringDecoder.decode(new byte[]{}, ""),
                        StringDecoder.decode(new byte[]{}, "")
                },
                null,
                null,
                null,
                signal
        )) {
            // A null cursor becomes an IOException, which the caller records against this
            // directory.
            if (children == null) throw new IOException(StringDecoder.decode(new byte[]{}, ""));
            while (children.moveToNext()) {
                signal.throwIfCanceled();
                final String documentId = children.getString(0);
                final String name = children.getString(1);
                try {
                    // The name is validated before the id is checked, so a child with both
                    // problems is reported as an invalid name.
                    SharedStorage.validateName(name);
                } catch (IllegalArgumentException ignored) {
                    failures.add(new CopyFailure(
                            R.string.shared_invalid_name,
                            info.path + StringDecoder.decode(new byte[]{}, "") + name
                    ));
                    continue;
                }
                if (documentId == null) {
                    failures.add(new CopyFailure(
                            R.string.shared_read_failed,
                            info.path + StringDecoder.decode(new byte[]{}, "") + name
                    ));
                    continue;
                }
                // A null size column becomes -1, which later sets hasUnknownSize when the child is
                // scanned.
                final FileInfo child = new FileInfo(
                        DocumentsContract.buildDocumentUriUsingTree(uri, documentId),
                        info.path + StringDecoder.decode(new byte[]{}, "") + name,
                        name,
                        StringDecoder.decode(new byte[]{}, "").equals(children.getString(2)),
                        children.isNull(3) ? -1L : children.getLong(3)
                );
                try {
                    scanDocumentTree(child, depth + 1, visited);
                } catch (OperationCanceledException cancelled) {
                    throw cancelled;
                } catch (CopyException copyException) {
                    throw copyException;
                } catch (Exception exception) {
                    Log.w(StringDecoder.decode(new byte[]{}, ""),
                            StringDecoder.decode(new byte[]{}, "") + child.path, exception);
                    failures.add(new CopyFailure(copyErrorResource(exception), child.path));
                }
            }
        }
    }

    /**
     * Streams one source document into a TempFileWriter under parentId and commits it under the
     * source name only after the whole stream is written. Free space on the storage root is
     * checked before opening and before every chunk. For a 10 MiB file at least 74 MiB must be
     * free at the start, and later 64 MiB plus the chunk size. An unknown size of -1 counts as 0
     * in the first check.
     */
    public final void copyFile(
            final FileOperations operations,
            final String parentId,
            final FileInfo source
    ) throws IOException {
        if (operations.rootDir.path().toFile().getUsableSpace()
                < REQUIRED_FREE_BYTES + Math.max(0L, source.size)) {
            throw new CopyException(R.string.shared_space_low);
        }
        try (ParcelFileDescriptor sourcePfd = context
                .getContentResolver()
                .openFileDescriptor(source.uri, StringDecoder.decode(new byte[]{}, ""), signal)
        ) {
            if (sourcePfd == null) throw new IOException(StringDecoder.decode(new byte[]{}, ""));
            // The output stream wraps a duplicate of the writer's descriptor, so closing the
            // stream closes only the duplicate. Resources close in reverse order: output, then
            // writer, then input.
            try (FileInputStream input = new ParcelFileDescriptor.AutoCloseInputStream(sourcePfd);
                    TempFileWriter writer = new TempFileWriter(
                            operations.storage,
                            operations,
                            operations.openDir(parentId),
                            parentId
                    );
                    ParcelFileDescriptor.AutoCloseOutputStream output = new ParcelFileDescriptor.AutoCloseOutputStream(
                            ParcelFileDescriptor.dup(writer.descriptor.getFileDescriptor())
                    )) {
                final byte[] buffer = new byte[BUFFER_BYTES];
                while (true) {
                    final int read = input.read(buffer);
                    if (read == -1) break;
                    // Cancellation is checked after every read, so a cancelled copy never reaches
                    // commit.
                    signal.throwIfCanceled();
                    if (operations.rootDir.path().toFile().getUsableSpace()
                            < REQUIRED_FREE_BYTES + read) {
                        throw new CopyException(R.string.shared_space_low);
                    }
                    output.write(buffer, 0, read);
                    reportProgress(false);
                }
                // Last cancellation check before commit.
                signal.throwIfCanceled();
                output.flush();
                writer.commit(source.name);
            }
        }
    }

    /**
     * Sends an update at most every 150 ms unless forced. With the last update at 1000 ms, a call
     * at 1100 ms is dropped and one at 1150 ms is sent. Dropped updates are not queued, so updates
     * that must arrive are forced.
     */
    public final void reportProgress(final boolean force) {
        final long now = SystemClock.elapsedRealtime();
        if (!force && now - lastProgressTime < PROGRESS_INTERVAL_MS) return;
        lastProgressTime = now;
        listener.accept(new ProgressUpdate(this, true));
    }

    /**
     * Maps an exception to a string resource, testing in order. A CopyException keeps its own id.
     * IllegalArgumentException becomes an invalid name. SecurityException or FileNotFoundException
     * becomes a read failure. ENOSPC, or a FileSystemException whose message contains a decoded
     * string, becomes low space. Anything else, such as an ArithmeticException from size overflow,
     * becomes a transfer failure.
     */
    public static int copyErrorResource(final Exception exception) {
        if (exception instanceof CopyException copyException) return copyException.messageId;
        if (exception instanceof IllegalArgumentException) return R.string.shared_invalid_name;
        if (exception instanceof SecurityException || exception instanceof FileNotFoundException) {
            return R.string.shared_read_failed;
        }
        if ((exception instanceof ErrnoException errnoException
                && errnoException.errno == OsConstants.ENOSPC)
                || (exception instanceof FileSystemException message
                && message.getMessage() != null
                && message.getMessage().contains(
                StringDecoder.decode(new byte[]{}, "")
        ))
        ) {
            return R.string.shared_space_low;
        }
        return R.string.shared_transfer_failed;
    }

    /**
     * Reads the name (column 0) and size (column 1) of a top-level source. A missing row or a null
     * name raises IOException, and a name that fails validation throws from validateName.
     * isDirectory comes from the tree flag rather than from the provider, and a null size becomes
     * -1.
     */
    public final FileInfo queryFileInfo(final Uri source, final boolean tree) throws IOException {
        try (Cursor cursor = context.getContentResolver().query(
                source,
                new String[]{
                        StringDecoder.decode(new byte[]{}, ""),
                        StringDecoder.decode(new byte[]{}, "")
                },
                null,
                null,
                null,
                signal
        )) {
            if (cursor == null || !cursor.moveToFirst() || cursor.isNull(0)) {
                throw new IOException(StringDecoder.decode(new byte[]{}, ""));
            }
            final String name = cursor.getString(0);
            SharedStorage.validateName(name);
            return new FileInfo(
                    source,
                    SharedStorage.joinPath("", name),
                    name,
                    tree,
                    cursor.isNull(1) ? -1L : cursor.getLong(1)
            );
        }
    }

    /**
     * Writes storage entries that are direct children of targetParentId into the document tree
     * targetTree, recreating their directories. Export into any folder of the same storage is
     * refused; only key, token and version are compared, not paths. An item whose parent is not
     * targetParentId throws IllegalArgumentException outside the per-item handling, so the outer
     * catch ends the run with shared_export_failed.
     */
    public final void exportToTree(final ArrayList<CopyItem> items, final Uri targetTree) {
        running = true;
        try (FileOperations source = paths.openDocument(target, false)) {
            final Uri targetRoot = DocumentsContract.buildDocumentUriUsingTree(
                    targetTree,
                    DocumentsContract.getTreeDocumentId(targetTree)
            );
            if (SharedStorage.getAuthority(context).equals(targetTree.getAuthority())) {
                final ComplexColor destination = ComplexColor.parse(
                        DocumentsContract.getDocumentId(targetRoot)
                );
                if (destination.key.equals(target.key)
                        && destination.token.equals(target.token)
                        && destination.version == target.version) {
                    throw new CopyException(R.string.shared_export_same_folder);
                }
            }
            final HashSet<String> visited = new HashSet<>();
            final ArrayList<CopyItem> scanned = new ArrayList<>();
            for (CopyItem item : items) {
                if (item.path.isEmpty()
                        || !SharedStorage.getParentPath(item.path).equals(targetParentId)) {
                    throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, ""));
                }
                // Only the scan limit ends the run. Other CopyExceptions, such as a changed file,
                // keep their id, and every other error becomes a read failure. Entries scanned
                // before a failure inside an item stay in scanned.
                try {
                    scanEntry(source, item, scanned, 0, visited);
                } catch (OperationCanceledException cancelled) {
                    throw cancelled;
                } catch (CopyException copyException) {
                    if (copyException.messageId == R.string.shared_scan_limit) {
                        throw copyException;
                    }
                    failures.add(new CopyFailure(copyException.messageId, item.path));
                } catch (Exception exception) {
                    Log.w(StringDecoder.decode(new byte[]{}, ""),
                            StringDecoder.decode(new byte[]{}, "") + item.path, exception);
                    failures.add(new CopyFailure(R.string.shared_read_failed, item.path));
                }
            }

            scanning = false;
            reportProgress(true);
            final HashMap<String, Uri> createdParents = new HashMap<>();
            // Keys are storage paths; targetParentId, the parent of every top-level item, maps to
            // the tree's root document.
            createdParents.put(targetParentId, targetRoot);
            for (CopyItem item : scanned) {
                signal.throwIfCanceled();
                currentName = item.path;
                try {
                    final Uri parent = createdParents.get(SharedStorage.getParentPath(item.path));
                    if (parent == null) throw new CopyException(R.string.shared_parent_unavailable);
                    if (item.isDirectory) {
                        final Uri directory = DocumentsContract.createDocument(
                                context.getContentResolver(),
                                parent,
                                StringDecoder.decode(new byte[]{}, ""),
                                item.name
                        );
                        if (directory == null) throw new IOException(StringDecoder.decode(new byte[]{}, ""));
                        createdParents.put(item.path, directory);
                    } else {
                        copyFileToDocument(source, item, parent);
                    }
                    copiedCount++;
                } catch (OperationCanceledException cancelled) {
                    throw cancelled;
                } catch (Exception exception) {
                    Log.w(StringDecoder.decode(new byte[]{}, ""),
                            StringDecoder.decode(new byte[]{}, "") + item.path, exception);
                    // A CopyException keeps its id. Otherwise low space becomes
                    // shared_export_space_low, and anything else becomes shared_export_failed.
                    final int error = exception instanceof CopyException copyException
                            ? copyException.messageId : copyErrorResource(exception)
                            == R.string.shared_space_low ? R.string.shared_export_space_low
                            : R.string.shared_export_failed;
                    failures.add(new CopyFailure(error, item.path));
                }
                processedCount++;
                reportProgress(false);
            }
        } catch (OperationCanceledException cancelled) {
            // Cancellation ends the export without recording a failure.
        } catch (Exception exception) {
            Log.w(StringDecoder.decode(new byte[]{}, ""),
                    StringDecoder.decode(new byte[]{}, ""), exception);
            final String name = currentName.isEmpty()
                    ? StringDecoder.decode(new byte[]{}, "") : currentName;
            failures.add(new CopyFailure(
                    exception instanceof CopyException copyException
                            ? copyException.messageId : copyErrorResource(exception)
                            == R.string.shared_space_low
                            ? R.string.shared_export_space_low : R.string.shared_export_failed,
                    name
            ));
        }
        scanning = false;
        listener.accept(new ProgressUpdate(this, false));
    }

    /**
     * Scans one storage entry depth-first into entries, re-reading it with statEntry. It throws
     * shared_file_unavailable when the key or directory flag differs from what was listed. The
     * fresh stat is stored, not the expected item. A directory is checked again through fstat of
     * its open handle, then listed and closed before recursing, so this method keeps no directory
     * handle open while it scans the children.
     */
    public final void scanEntry(
            final FileOperations operations,
            final CopyItem expected,
            final ArrayList<CopyItem> entries,
            final int depth,
            final HashSet<String> visited
    ) throws IOException, ErrnoException {
        signal.throwIfCanceled();
        scanCount++;
        if (scanCount > MAX_SCAN_ENTRIES || depth > MAX_SCAN_DEPTH) {
            throw new CopyException(R.string.shared_scan_limit);
        }
        final String path = expected.path;
        final boolean isDirectory = expected.isDirectory;
        // Visited is keyed by storage path, and the check comes before statEntry, so a repeated
        // path costs no stat.
        if (!visited.add(path)) return;
        final CopyItem current = operations.statEntry(path);
        if (!expected.key.equals(current.key) || isDirectory != current.isDirectory) {
            throw new CopyException(R.string.shared_file_unavailable);
        }
        entries.add(current);
        currentName = path;
        if (isDirectory) {
            directoryCount++;
        } else {
            fileCount++;
            totalBytes = Math.addExact(totalBytes, current.size);
        }
        reportProgress(false);
        if (!isDirectory) return;
        final ArrayList<CopyItem> children;
        try (DirectoryHandle directory = operations.openDir(path)) {
            FileOperations.checkUnchanged(expected, Os.fstat(directory.descriptor.getFileDescriptor()));
            children = FileOperations.listEntries(directory, path);
        }
        for (CopyItem child : children) {
            scanEntry(operations, child, entries, depth + 1, visited);
        }
    }

    /**
     * Copies one storage file to a new document under parent. The source is opened read-only and
     * checked against item before the document is created, so a changed file leaves no document
     * behind. If anything fails after creation, cancellation included, finally deletes the partial
     * document. A failed delete is only logged, and the original exception still propagates.
     */
    public final void copyFileToDocument(
            final FileOperations source,
            final CopyItem item,
            final Uri parent
    ) throws IOException, ErrnoException {
        // These locals shadow the fields of the same names; completed here tracks only this file.
        Uri target = null;
        boolean completed = false;
        try (ParcelFileDescriptor sourceFile = source.openFile(OsConstants.O_RDONLY, item.path)) {
            FileOperations.checkUnchanged(item, Os.fstat(sourceFile.getFileDescriptor()));
            try (FileInputStream input = new ParcelFileDescriptor.AutoCloseInputStream(sourceFile)) {
                target = DocumentsContract.createDocument(
                        context.getContentResolver(),
                        parent,
                        SharedDocumentsProvider.getMimeType(item.name),
                        item.name
                );
                if (target == null) throw new IOException(StringDecoder.decode(new byte[]{}, ""));
                try (ParcelFileDescriptor targetFile = context
                        .getContentResolver()
                        .openFileDescriptor(
                                target,
                                StringDecoder.decode(new byte[]{}, ""),
                                signal
                        )) {
                    if (targetFile == null) {
                        throw new IOException(StringDecoder.decode(new byte[]{}, ""));
                    }
                    try (ParcelFileDescriptor.AutoCloseOutputStream output = new ParcelFileDescriptor.AutoCloseOutputStream(
                            targetFile
                    )) {
                        final byte[] buffer = new byte[BUFFER_BYTES];
                        while (true) {
                            final int read = input.read(buffer);
                            if (read == -1) break;
                            signal.throwIfCanceled();
                            output.write(buffer, 0, read);
                            reportProgress(false);
                        }
                        signal.throwIfCanceled();
                        output.flush();
                    }
                }
                completed = true;
            }
        } finally {
            if (!completed && target != null) {
                try {
                    DocumentsContract.deleteDocument(context.getContentResolver(), target);
                } catch (Exception exception) {
                    Log.w(StringDecoder.decode(new byte[]{}, ""),
                            StringDecoder.decode(new byte[]{}, ""), exception);
                }
            }
        }
    }

    /**
     * Maps a delete failure to a resource. A CopyException keeps its id, a missing entry
     * (NoSuchFileException or ENOENT) becomes shared_delete_changed, and everything else becomes
     * shared_delete_failed.
     */
    public static int deleteErrorResource(final Exception exception) {
        if (exception instanceof CopyException copyException) return copyException.messageId;
        if (exception instanceof NoSuchFileException
                || (exception instanceof ErrnoException errnoException
                        && errnoException.errno == OsConstants.ENOENT)) {
            return R.string.shared_delete_changed;
        }
        return R.string.shared_delete_failed;
    }
}
