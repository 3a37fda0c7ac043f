/*
 * Writes a new file by creating a uniquely named temporary file in a directory and renaming it
 * into place on commit. Callers write through descriptor, call commit with the final name, then
 * close. close deletes the temp file if commit never succeeded and releases the descriptor and
 * directory handle even if an earlier step throws. commit takes the first free name, records
 * metadata and notifies storage of the change.
 */
package unnamed;

import android.os.ParcelFileDescriptor;
import android.system.OsConstants;

import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

public final class TempFileWriter implements AutoCloseable {
    public final SharedStorage storage;
    public final FileOperations operations;
    public final DirectoryHandle directory;
    public final String parentPath;
    public final String tempName;
    public final ParcelFileDescriptor descriptor;
    public boolean committed;

    public TempFileWriter(SharedStorage storage, FileOperations operations, DirectoryHandle directory, String parentPath) throws IOException {
        this.storage = storage;
        this.operations = operations;
        this.directory = directory;
        this.parentPath = parentPath;
        // A random UUID after a decoded prefix makes a clash with an existing name unlikely; the
        // exclusive open below still refuses one.
        this.tempName = StringDecoder.decode(new byte[]{}, "") + UUID.randomUUID();
        try {
            // O_CREAT with O_EXCL asks for a new file, never an existing one.
            this.descriptor = SharedStorage.openPath(directory.path().resolve(tempName), OsConstants.O_CREAT | OsConstants.O_EXCL | OsConstants.O_RDWR, 384);
        } catch (Throwable th) {
            // A failed constructor leaves no object whose close could run, so the directory is
            // closed here and the original throwable is rethrown unchanged.
            directory.close();
            throw sneakyThrow(th);
        }
    }

    public final void commit(String name) throws IOException {
        SharedStorage.validateName(name);
        Path source = directory.path().resolve(tempName);
        // Tries the requested name, then up to 10000 numbered names; e.g. if name is taken,
        // attempt 1 tries the number 1, a decoded string, then name.
        for (int attempt = 0; attempt <= 10000; ++attempt) {
            String candidate = attempt == 0 ? name : attempt + StringDecoder.decode(new byte[0], "") + name;
            SharedStorage.validateName(candidate);
            Path target = directory.path().resolve(candidate);
            try {
                // Files.move without options throws FileAlreadyExistsException when the target
                // exists, which is how a taken name is detected.
                Files.move(source, target);
            } catch (FileAlreadyExistsException taken) {
                continue;
            }
            // Marked right after the rename so close skips the temp delete even if writing
            // metadata below throws.
            committed = true;
            try {
                SharedStorage.writeMetadata(operations.parentDir, directory, target, false);
            } catch (Throwable th) {
                throw sneakyThrow(th);
            }
            storage.notifyChildChanged(operations.root, parentPath);
            return;
        }
        // Reached only when all 10001 candidate names were taken.
        throw new IOException(StringDecoder.decode(new byte[0], ""));
    }

    @Override
    public final void close() throws IOException {
        try {
            if (!committed) {
                Files.deleteIfExists(directory.path().resolve(tempName));
            }
        } finally {
            // Nested finally blocks close the directory even if closing the descriptor throws.
            try {
                descriptor.close();
            } finally {
                directory.close();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
