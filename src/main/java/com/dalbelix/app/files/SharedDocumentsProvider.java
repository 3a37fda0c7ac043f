/*
 * Exposes the shared storage of each virtual device to the Android documents framework as a
 * documents provider. queryRoots lists one root for each device known to VmManager whose storage
 * opens. Each document call parses the document id into an identity and a relative path, opens a
 * FileOperations session through SharedStorage, does one operation and closes the session whether
 * it succeeds or fails. Failures become FileNotFoundException with a localized message. onCreate
 * must run before any other call because it creates the storage and the handler thread that
 * openDocument uses for close callbacks.
 */
package com.dalbelix.app.files;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsProvider;
import android.system.OsConstants;
import android.webkit.MimeTypeMap;

import com.dalbelix.app.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Locale;

import unnamed.CopyException;
import unnamed.ComplexColor;
import unnamed.CopyItem;
import unnamed.CacheLock;
import unnamed.DeviceProfile;
import unnamed.DirectoryHandle;
import unnamed.DocumentCloseListener;
import unnamed.DocumentsChangeObserver;
import unnamed.DocumentsCursor;
import unnamed.FileOperations;
import unnamed.SharedStorage;
import unnamed.StringDecoder;
import unnamed.VmManager;

public final class SharedDocumentsProvider extends DocumentsProvider {
    /**
     * Default projection for queryRoots when the caller passes null; it has eight names, one for
     * each addColumn call that queryRoots makes per root row.
     */
    public static final String[] ROOT_COLUMNS = {
            StringDecoder.decode(new byte[]{}, ""),
            StringDecoder.decode(new byte[]{}, ""),
            StringDecoder.decode(new byte[]{}, ""),
            StringDecoder.decode(new byte[]{}, ""),
            StringDecoder.decode(new byte[]{}, ""),
            StringDecoder.decode(new byte[]{}, ""),
            StringDecoder.decode(new byte[]{}, ""),
            StringDecoder.decode(new byte[]{}, "")
    };
    /**
     * Default projection for document queries when the caller passes null; its six names match the
     * six columns that includeItem writes.
     */
    public static final String[] DOCUMENT_COLUMNS = {
            StringDecoder.decode(new byte[]{}, ""),
            StringDecoder.decode(new byte[]{}, ""),
            StringDecoder.decode(new byte[]{}, ""),
            StringDecoder.decode(new byte[]{}, ""),
            StringDecoder.decode(new byte[]{}, ""),
            StringDecoder.decode(new byte[]{}, "")
    };
    /**
     * Created in onCreate and shared by every query and document operation; each call opens its
     * own short-lived session from it.
     */
    public SharedStorage storage;
    /**
     * Background thread started in onCreate; its looper runs the close callbacks of descriptors
     * returned by openDocument.
     */
    public HandlerThread thread;
    public Handler handler;

    /**
     * DocumentsProvider methods may only throw FileNotFoundException, so every failure is wrapped
     * here. A CopyException supplies its own string resource id for the message, and any other
     * exception gets the generic unavailable message. The original exception is kept as the cause
     * for logs.
     */
    public final FileNotFoundException toFileNotFound(Exception e) {
        String message;
        if (e instanceof CopyException) {
            message = getContext().getString(((CopyException) e).messageId);
        } else {
            message = getContext().getString(R.string.shared_file_unavailable);
        }
        FileNotFoundException fileNotFoundException = new FileNotFoundException(message);
        fileNotFoundException.initCause(e);
        return fileNotFoundException;
    }

    /**
     * Uses the text after the last dot, lowercased with the root locale, so "Photo.JPG" looks up
     * "jpg" and "a.tar.gz" looks up "gz". A name without a dot, or an extension the platform map
     * does not know, falls back to the decoded default type.
     */
    public static String getMimeType(String name) {
        String mime;
        int pos = name.lastIndexOf('.');
        if (pos < 0) {
            mime = null;
        } else {
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(pos + 1).toLowerCase(Locale.ROOT));
        }
        return mime != null ? mime : StringDecoder.decode(new byte[]{}, "");
    }

    /**
     * Writes only the columns that the cursor's projection contains; getColumnIndex returns -1 for
     * others, so values the caller did not request are dropped instead of failing the row.
     */
    public static void addColumn(MatrixCursor.RowBuilder row, MatrixCursor cursor, String column, Object value) {
        if (cursor.getColumnIndex(column) >= 0) {
            row.add(column, value);
        }
    }

    /**
     * Adds one row describing an item. The document id combines the identity with the item's
     * relative path, so the same path under another device identity yields a different id.
     */
    public final void includeItem(MatrixCursor cursor, ComplexColor identity, CopyItem item) {
        MatrixCursor.RowBuilder row = cursor.newRow();
        String documentId = identity.documentIdFor(item.path);
        String displayName = item.name;
        boolean isDir = item.isDirectory;
        addColumn(row, cursor, StringDecoder.decode(new byte[]{}, ""), documentId);
        DeviceProfile device = VmManager.getInstance(getContext()).getVm(identity.key);
        String displayNameColumn = StringDecoder.decode(new byte[]{}, "");
        // The root entry is shown under the owning device's title.
        if (item.path.isEmpty()) {
            // The root has an empty path and no useful file name, so it takes the device title; if
            // the device is no longer listed, an empty name is used so formatting still succeeds.
            displayName = getContext().getString(R.string.shared_root_title, device == null ? "" : device.displayName);
        }
        addColumn(row, cursor, displayNameColumn, displayName);
        addColumn(row, cursor, StringDecoder.decode(new byte[]{}, ""), isDir ? StringDecoder.decode(new byte[]{}, "") : getMimeType(item.name));
        // Size is reported only for files; directories get null.
        addColumn(row, cursor, StringDecoder.decode(new byte[]{}, ""), isDir ? null : Long.valueOf(item.size));
        addColumn(row, cursor, StringDecoder.decode(new byte[]{}, ""), item.lastModified);
        // Directories accept new children and files accept writes. The root (empty path) gets
        // neither delete nor rename, so it cannot be removed or renamed.
        int flags = isDir ? DocumentsContract.Document.FLAG_DIR_SUPPORTS_CREATE : DocumentsContract.Document.FLAG_SUPPORTS_WRITE;
        if (!item.path.isEmpty()) {
            flags |= DocumentsContract.Document.FLAG_SUPPORTS_DELETE | DocumentsContract.Document.FLAG_SUPPORTS_RENAME;
        }
        addColumn(row, cursor, StringDecoder.decode(new byte[]{}, ""), flags);
    }

    @Override
    public final boolean onCreate() {
        this.storage = new SharedStorage(getContext());
        HandlerThread handlerThread = new HandlerThread(StringDecoder.decode(new byte[]{}, ""));
        this.thread = handlerThread;
        handlerThread.start();
        this.handler = new Handler(this.thread.getLooper());
        return true;
    }

    @Override
    public final void shutdown() {
        // quitSafely lets callbacks already queued, such as pending close notifications, run
        // before the looper stops.
        this.thread.quitSafely();
        super.shutdown();
    }

    @Override
    public final Cursor queryRoots(String[] projection) {
        MatrixCursor matrixCursor = new MatrixCursor(projection == null ? ROOT_COLUMNS : projection);
        for (DeviceProfile virtualDevice : VmManager.getInstance(getContext()).listVms()) {
            try {
                ComplexColor readIdentity = this.storage.readIdentity(virtualDevice.uniqueId);
                FileOperations open = this.storage.openDocument(readIdentity, true);
                try {
                    MatrixCursor.RowBuilder newRow = matrixCursor.newRow();
                    addColumn(newRow, matrixCursor, StringDecoder.decode(new byte[]{}, ""), readIdentity.documentIdFor(""));
                    addColumn(newRow, matrixCursor, StringDecoder.decode(new byte[]{}, ""), readIdentity.documentIdFor(""));
                    addColumn(newRow, matrixCursor, StringDecoder.decode(new byte[]{}, ""), getContext().getString(R.string.shared_root_title, virtualDevice.displayName));
                    addColumn(newRow, matrixCursor, StringDecoder.decode(new byte[]{}, ""), getContext().getString(R.string.shared_root_summary));
                    // FLAG_SUPPORTS_IS_CHILD tells the framework that isChildDocument is
                    // implemented, which it relies on for tree access.
                    addColumn(newRow, matrixCursor, StringDecoder.decode(new byte[]{}, ""), DocumentsContract.Root.FLAG_SUPPORTS_CREATE
                            | DocumentsContract.Root.FLAG_LOCAL_ONLY | DocumentsContract.Root.FLAG_SUPPORTS_IS_CHILD);
                    addColumn(newRow, matrixCursor, StringDecoder.decode(new byte[]{}, ""), Integer.valueOf(R.mipmap.ic_launcher));
                    // Free space is read from the filesystem that holds the root directory of the
                    // opened session.
                    addColumn(newRow, matrixCursor, StringDecoder.decode(new byte[]{}, ""), Long.valueOf(open.rootDir.path().toFile().getUsableSpace()));
                    addColumn(newRow, matrixCursor, StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                } catch (Throwable t) {
                    try {
                        open.close();
                    } catch (Throwable suppressed) {
                        t.addSuppressed(suppressed);
                    }
                    throw t;
                }
                open.close();
            } catch (Exception e) {
                // A device whose storage cannot be opened is left out of the roots.
            }
        }
        // Lets clients watching the roots URI be told to reload when roots change.
        matrixCursor.setNotificationUri(getContext().getContentResolver(), DocumentsContract.buildRootsUri(SharedStorage.getAuthority(getContext())));
        return matrixCursor;
    }

    @Override
    public final Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        try {
            ComplexColor parse = ComplexColor.parse(documentId);
            FileOperations openDocument = this.storage.openDocument(parse, false);
            MatrixCursor matrixCursor;
            try {
                matrixCursor = new MatrixCursor(projection == null ? DOCUMENT_COLUMNS : projection);
                includeItem(matrixCursor, parse, openDocument.statEntry(ComplexColor.pathOf(documentId)));
                // Registers the document URI so later change notifications for this id refresh the
                // cursor.
                matrixCursor.setNotificationUri(getContext().getContentResolver(), DocumentsContract.buildDocumentUri(SharedStorage.getAuthority(getContext()), documentId));
            } catch (Throwable t) {
                try {
                    openDocument.close();
                } catch (Throwable suppressed) {
                    t.addSuppressed(suppressed);
                }
                throw t;
            }
            openDocument.close();
            return matrixCursor;
        } catch (Exception e) {
            throw toFileNotFound(e);
        }
    }

    @Override
    public final Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) throws FileNotFoundException {
        try {
            ComplexColor parse = ComplexColor.parse(parentDocumentId);
            String pathOf = ComplexColor.pathOf(parentDocumentId);
            Uri buildChildDocumentsUri = DocumentsContract.buildChildDocumentsUri(SharedStorage.getAuthority(getContext()), parentDocumentId);
            FileOperations openDocument = this.storage.openDocument(parse, false);
            DocumentsCursor documentsCursor;
            try {
                DirectoryHandle openDir = openDocument.openDir(pathOf);
                try {
                    DocumentsChangeObserver documentsChangeObserver = new DocumentsChangeObserver(this, openDir.path().toString(), buildChildDocumentsUri);
                    documentsCursor = new DocumentsCursor(projection == null ? DOCUMENT_COLUMNS : projection, documentsChangeObserver);
                    // Watching starts before the listing, so a change made while entries are read
                    // still triggers a notification instead of being missed.
                    documentsChangeObserver.startWatching();
                    try {
                        DirectoryHandle listHandle = openDocument.openDir(pathOf);
                        ArrayList<CopyItem> entries;
                        try {
                            entries = FileOperations.listEntries(listHandle, pathOf);
                        } catch (Throwable t) {
                            try {
                                listHandle.close();
                            } catch (Throwable suppressed) {
                                t.addSuppressed(suppressed);
                            }
                            throw t;
                        }
                        listHandle.close();
                        for (CopyItem copyItem : entries) {
                            includeItem(documentsCursor, parse, copyItem);
                        }
                        documentsCursor.setNotificationUri(getContext().getContentResolver(), buildChildDocumentsUri);
                    } catch (Exception e) {
                        // The cursor will not reach the caller, so it is closed here before
                        // rethrowing.
                        documentsCursor.close();
                        throw e;
                    }
                } catch (Throwable t) {
                    try {
                        openDir.close();
                    } catch (Throwable suppressed) {
                        t.addSuppressed(suppressed);
                    }
                    throw t;
                }
                openDir.close();
            } catch (Throwable t) {
                try {
                    openDocument.close();
                } catch (Throwable suppressed) {
                    t.addSuppressed(suppressed);
                }
                throw t;
            }
            openDocument.close();
            return documentsCursor;
        } catch (Exception e) {
            throw toFileNotFound(e);
        }
    }

    @Override
    public final ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal cancellationSignal) throws FileNotFoundException {
        CacheLock sessionLock = null;
        try {
            try {
                // Cancellation is checked once, before any lock or file is taken.
                if (cancellationSignal != null) {
                    cancellationSignal.throwIfCanceled();
                }
                ComplexColor parse = ComplexColor.parse(documentId);
                String pathOf = ComplexColor.pathOf(documentId);
                int parseMode = ParcelFileDescriptor.parseMode(mode);
                boolean writable = (parseMode & ParcelFileDescriptor.MODE_WRITE_ONLY) != 0;
                // The shared lock is taken before the file is opened. On failure the outer catch
                // releases it; on success it moves to the close listener.
                sessionLock = this.storage.acquireSharedLock(parse);
                FileOperations openDocument = this.storage.openDocument(parse, false);
                ParcelFileDescriptor open;
                try {
                    // The session opens the file with O_RDWR or O_RDONLY depending on the
                    // requested mode.
                    ParcelFileDescriptor parcelFileDescriptor = openDocument.openFile(writable ? OsConstants.O_RDWR : OsConstants.O_RDONLY, pathOf);
                    try {
                        // The descriptor is reopened through a path built from a decoded prefix
                        // and its fd number, with the parsed mode, so the close listener runs on
                        // the provider's handler thread once the client closes it. The
                        // intermediate descriptor is closed whether or not the reopen succeeds.
                        open = ParcelFileDescriptor.open(new File(StringDecoder.decode(new byte[]{}, "") + parcelFileDescriptor.getFd()), parseMode, this.handler, new DocumentCloseListener(this, sessionLock, writable, parse, pathOf, documentId));
                    } catch (Throwable t) {
                        try {
                            parcelFileDescriptor.close();
                        } catch (Throwable suppressed) {
                            t.addSuppressed(suppressed);
                        }
                        throw t;
                    }
                    parcelFileDescriptor.close();
                } catch (Throwable t) {
                    try {
                        openDocument.close();
                    } catch (Throwable suppressed) {
                        t.addSuppressed(suppressed);
                    }
                    throw t;
                }
                openDocument.close();
                // On success the lock is handed over to the close listener and stays held.
                return open;
            } catch (Exception e) {
                throw toFileNotFound(e);
            }
        } catch (Throwable t) {
            // Also runs for the FileNotFoundException thrown by the inner catch, so every failure
            // path releases the lock.
            if (sessionLock != null) {
                sessionLock.close();
            }
            throw t;
        }
    }

    @Override
    public final String createDocument(String parentDocumentId, String mimeType, String displayName) throws FileNotFoundException {
        try {
            ComplexColor parse = ComplexColor.parse(parentDocumentId);
            FileOperations openDocument = this.storage.openDocument(parse, false);
            String documentIdFor;
            try {
                documentIdFor = parse.documentIdFor(openDocument.createUnique(ComplexColor.pathOf(parentDocumentId), displayName, StringDecoder.decode(new byte[]{}, "").equals(mimeType)));
            } catch (Throwable t) {
                try {
                    openDocument.close();
                } catch (Throwable suppressed) {
                    t.addSuppressed(suppressed);
                }
                throw t;
            }
            openDocument.close();
            return documentIdFor;
        } catch (Exception e) {
            throw toFileNotFound(e);
        }
    }

    @Override
    public final String renameDocument(String documentId, String displayName) throws FileNotFoundException {
        try {
            ComplexColor parse = ComplexColor.parse(documentId);
            FileOperations openDocument = this.storage.openDocument(parse, false);
            String documentIdFor;
            try {
                documentIdFor = parse.documentIdFor(openDocument.renameFile(ComplexColor.pathOf(documentId), displayName));
                revokeDocumentPermission(documentId);
            } catch (Throwable t) {
                try {
                    openDocument.close();
                } catch (Throwable suppressed) {
                    t.addSuppressed(suppressed);
                }
                throw t;
            }
            openDocument.close();
            return documentIdFor;
        } catch (Exception e) {
            throw toFileNotFound(e);
        }
    }

    @Override
    public final void deleteDocument(String documentId) throws FileNotFoundException {
        try {
            ComplexColor parse = ComplexColor.parse(documentId);
            FileOperations openDocument = this.storage.openDocument(parse, false);
            try {
                openDocument.deleteFile(ComplexColor.pathOf(documentId));
                revokeDocumentPermission(documentId);
            } catch (Throwable t) {
                try {
                    openDocument.close();
                } catch (Throwable suppressed) {
                    t.addSuppressed(suppressed);
                }
                throw t;
            }
            openDocument.close();
        } catch (Exception e) {
            throw toFileNotFound(e);
        }
    }

    @Override
    public final DocumentsContract.Path findDocumentPath(String parentDocumentId, String childDocumentId) throws FileNotFoundException {
        try {
            if (parentDocumentId != null) {
                if (!parentDocumentId.equals(childDocumentId) && !isChildDocument(parentDocumentId, childDocumentId)) {
                    throw new FileNotFoundException(StringDecoder.decode(new byte[]{}, ""));
                }
            }
            ComplexColor parse = ComplexColor.parse(childDocumentId);
            String pathOf = ComplexColor.pathOf(childDocumentId);
            FileOperations openDocument = this.storage.openDocument(parse, false);
            try {
                openDocument.statEntry(pathOf);
            } catch (Throwable t) {
                try {
                    openDocument.close();
                } catch (Throwable suppressed) {
                    t.addSuppressed(suppressed);
                }
                throw t;
            }
            openDocument.close();
            // Collect the document ids from the root down to the child.
            ArrayList arrayList = new ArrayList();
            // The list starts with the root id; each path segment then adds the id of the prefix
            // so far, built with SharedStorage.joinPath. A child path with two segments gives
            // three ids.
            arrayList.add(parse.documentIdFor(""));
            if (!pathOf.isEmpty()) {
                String prefix = "";
                for (String part : pathOf.split(StringDecoder.decode(new byte[]{}, ""))) {
                    prefix = SharedStorage.joinPath(prefix, part);
                    arrayList.add(parse.documentIdFor(prefix));
                }
            }
            if (parentDocumentId != null) {
                // With a parent given, the list is cut to start at the parent's id, and the root
                // id in the result is null, as the path contract expects when a parent is
                // supplied.
                arrayList = new ArrayList(arrayList.subList(arrayList.indexOf(parentDocumentId), arrayList.size()));
            }
            return new DocumentsContract.Path(parentDocumentId == null ? parse.documentIdFor("") : null, arrayList);
        } catch (Exception e) {
            throw toFileNotFound(e);
        }
    }

    @Override
    public final boolean isChildDocument(String parentDocumentId, String documentId) {
        try {
            ComplexColor parent = ComplexColor.parse(parentDocumentId);
            ComplexColor child = ComplexColor.parse(documentId);
            String parentPath = ComplexColor.pathOf(parentDocumentId);
            String childPath = ComplexColor.pathOf(documentId);
            // A malformed id makes parse throw IllegalArgumentException, which the catch below
            // turns into false.
            if (parent.key.equals(child.key) && parent.token.equals(child.token) && parent.version == child.version && !parentPath.equals(childPath)) {
                return parentPath.isEmpty() || childPath.startsWith(parentPath.concat(StringDecoder.decode(new byte[]{}, "")));
            }
        } catch (IllegalArgumentException e) {
            // Malformed ids are never children.
        }
        return false;
    }
}
