/*
 * Works on a directory tree through descriptors, addressing every entry by a validated relative
 * path: it lists, stats, opens, creates, renames and deletes entries. Each operation gets its
 * parent directory from openDir, which walks down from a duplicate of rootDir, works relative to
 * that handle, and closes it whether the operation succeeds or fails. Changes are reported through
 * storage.notifyChildChanged with the parent path, after the handle is closed. Creating an entry
 * writes a companion entry into parentDir, and deleting one removes it. close releases rootDir,
 * parentDir and lock.
 */
package unnamed;

import android.os.ParcelFileDescriptor;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.system.StructStat;

import com.dalbelix.app.R;

import java.io.Closeable;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

public final class FileOperations implements Closeable {
   public final ComplexColor root;
   /**
    * Holds the companion entries written by writeMetadata and removed by deleteTree; close closes
    * it second.
    */
   public final DirectoryHandle parentDir;
   /**
    * Base for every relative path; openDir duplicates its descriptor so that a walk never closes
    * it.
    */
   public final DirectoryHandle rootDir;
   /**
    * Closed last in close, after both directory handles.
    */
   public final CacheLock lock;
   public final SharedStorage storage;

   public FileOperations(SharedStorage storage, ComplexColor root, CacheLock lock, DirectoryHandle parentDir, DirectoryHandle rootDir) {
      this.storage = storage;
      this.root = root;
      this.lock = lock;
      this.parentDir = parentDir;
      this.rootDir = rootDir;
   }

   /** Lists the regular files and subdirectories of a directory, skipping names with the reserved prefix, sorted. */
   public static ArrayList listEntries(DirectoryHandle dir, String dirPath) throws ErrnoException, IOException {
      // The stream must be closed on every exit; the catch below closes it and attaches any close
      // failure as suppressed.
      DirectoryStream<Path> stream = Files.newDirectoryStream(dir.path());

      ArrayList entries;
      try {
         entries = new ArrayList<>();
         for (Path child : stream) {
            String name = child.getFileName().toString();
            if (name.startsWith(StringDecoder.decode(new byte[0], ""))) {
               continue;
            }

            try {
               SharedStorage.validateName(name);
               // lstat does not follow links, so symbolic links and other special files fail the
               // test below and are dropped.
               StructStat stat = Os.lstat(child.toString());
               if (!OsConstants.S_ISDIR(stat.st_mode) && !OsConstants.S_ISREG(stat.st_mode)) {
                  continue;
               }

               entries.add(new CopyItem(name, SharedStorage.joinPath(dirPath, name), stat));
            } catch (ErrnoException e) {
               // An entry removed between listing and lstat reports ENOENT and is skipped; any
               // other errno aborts the whole listing.
               if (e.errno != OsConstants.ENOENT) {
                  throw e;
               }
            } catch (IllegalArgumentException e) {
               // entries with rejected names are skipped
            }
         }

         // Ordered by the CodecSortKey mode 9 comparator first, with mode 10 breaking ties.
         entries.sort(Comparator.comparing(new CodecSortKey((byte)9)).thenComparing(new CodecSortKey((byte)10)));
      } catch (Throwable e) {
         if (stream != null) {
            try {
               stream.close();
            } catch (Throwable closeError) {
               e.addSuppressed(closeError);
            }
         }

         throw e;
      }

      stream.close();
      return entries;
   }

   /** Throws unless the entry still has the expected device/inode key and type. */
   public static void checkUnchanged(CopyItem expected, StructStat actual) throws CopyException {
      // The key is st_dev and st_ino in unsigned hex, joined by the decoded separator; for
      // example, device 66306 and inode 1234 give 10302, the separator, then 4d2.
      String actualKey = Long.toUnsignedString(actual.st_dev, 16) + StringDecoder.decode(new byte[0], "") + Long.toUnsignedString(actual.st_ino, 16);
      boolean actualDirectory = OsConstants.S_ISDIR(actual.st_mode);
      // A replacement with a new inode fails here, and so does a file swapped for a directory or
      // the reverse.
      if (!actualKey.equals(expected.key) || actualDirectory != expected.isDirectory) {
         throw new CopyException(R.string.shared_file_unavailable);
      }
   }

   public final void deleteTree(DirectoryHandle base, String name, CopyItem expected) throws ErrnoException, IOException {
      Path path = base.path().resolve(name);
      // lstat, so a link at this name is deleted itself rather than its target.
      StructStat stat = Os.lstat(path.toString());
      // Only the top-level call checks identity; recursive calls pass null, so children are
      // deleted without comparison.
      if (expected != null) {
         String actualKey = Long.toUnsignedString(stat.st_dev, 16) + StringDecoder.decode(new byte[0], "") + Long.toUnsignedString(stat.st_ino, 16);
         boolean actualDirectory = OsConstants.S_ISDIR(stat.st_mode);
         if (!expected.key.equals(actualKey) || expected.isDirectory != OsConstants.S_ISDIR(stat.st_mode)) {
            throw new CopyException(R.string.shared_delete_changed);
         }
      }

      if (OsConstants.S_ISDIR(stat.st_mode)) {
         // Children are removed first because Files.delete can only remove an empty directory.
         DirectoryHandle child = DirectoryHandle.open(base.path().resolve(name));

         try {
            DirectoryStream stream = Files.newDirectoryStream(child.path());

            try {
               Iterator<Path> iterator = stream.iterator();

               while(iterator.hasNext()) {
                  Path entry = iterator.next();
                  this.deleteTree(child, entry.getFileName().toString(), null);
               }
            } catch (Throwable e) {
               if (stream != null) {
                  try {
                     stream.close();
                  } catch (Throwable closeError) {
                     e.addSuppressed(closeError);
                  }
               }

               throw e;
            }

            if (stream != null) {
               stream.close();
            }
         } catch (Throwable e) {
            try {
               child.close();
            } catch (Throwable closeError) {
               e.addSuppressed(closeError);
            }

            throw e;
         }

         child.close();
      }

      Files.delete(path);
      // A regular file with other hard links keeps its companion entry, since the inode survives
      // under another name; directories and last links go on to remove it.
      if (stat.st_nlink > 1L && !OsConstants.S_ISDIR(stat.st_mode)) {
         return;
      }

      // Removes the companion entry in parentDir, named by the decoded prefix plus getFileKey of
      // the stat taken before deletion; if it is absent, that is not an error.
      Files.deleteIfExists(this.parentDir.path().resolve(StringDecoder.decode(new byte[0], "").concat(SharedStorage.getFileKey(stat))));
   }

   /** Opens a validated relative directory by walking it one segment at a time from the root. */
   public final DirectoryHandle openDir(String path) {
      SharedStorage.validatePath(path);
      // Starts from a read-only duplicate of the root descriptor, so closing the result or failing
      // mid-walk leaves rootDir open; an empty path returns that duplicate.
      DirectoryHandle dir = new DirectoryHandle(SharedStorage.dupDescriptor(this.rootDir.descriptor.getFileDescriptor(), OsConstants.O_RDONLY));

      try {
         if (!path.isEmpty()) {
            String[] parts = path.split(StringDecoder.decode(new byte[]{96}, ""));

            for (String part : parts) {
               // Each segment is opened relative to the current handle before the previous handle
               // is closed, so at most two are open at once.
               DirectoryHandle next = DirectoryHandle.open(dir.path().resolve(part));
               dir.close();
               dir = next;
            }
         }

         return dir;
      } catch (Exception e) {
         dir.close();
         throw e;
      }
   }

   /** Recursively deletes the entry at the relative path and notifies its parent. */
   public final void deleteFile(String path) throws ErrnoException, IOException {
      // An empty path names the root itself, which is refused.
      if (path.isEmpty()) {
         WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[0], ""));
      } else {
         DirectoryHandle parent = this.openDir(SharedStorage.getParentPath(path));

         try {
            this.deleteTree(parent, SharedStorage.getFileName(path), null);
         } catch (Throwable e) {
            try {
               parent.close();
            } catch (Throwable closeError) {
               e.addSuppressed(closeError);
            }

            throw e;
         }

         parent.close();
         // The parent is notified only after a successful delete and after its handle is closed.
         this.storage.notifyChildChanged(this.root, SharedStorage.getParentPath(path));
      }
   }

   /** Creates a file or directory under a name not yet taken, prefixing a counter when needed, and returns its relative path. */
   public final String createUnique(String dirPath, String name, boolean directory) {
      SharedStorage.validateName(name);
      DirectoryHandle parent = this.openDir(dirPath);

      String result;
      created: {
         try {
            // Attempt 0 uses the name unchanged; attempts 1 through 10000 prefix the number and
            // the decoded separator, so attempt 3 on a.txt gives 3, the separator, then a.txt.
            for (int attempt = 0; attempt <= 10000; ++attempt) {
               String candidate;
               if (attempt == 0) {
                  candidate = name;
               } else {
                  candidate = attempt + StringDecoder.decode(new byte[0], "") + name;
               }

               // The prefixed candidate differs from the name checked above, so it is validated
               // again.
               SharedStorage.validateName(candidate);
               Path path = parent.path().resolve(candidate);

               try {
                  if (directory) {
                     Files.createDirectory(path);
                  } else {
                     // With O_CREAT and O_EXCL, a taken name fails with EEXIST, so the existence
                     // check and the creation are one step; 384 is octal 0600, owner read and
                     // write.
                     ParcelFileDescriptor file = SharedStorage.openPath(path, OsConstants.O_CREAT | OsConstants.O_EXCL | OsConstants.O_RDWR, 384);
                     if (file != null) {
                        file.close();
                     }
                  }

                  // Metadata is written and the directory notified only for the candidate that was
                  // actually created.
                  SharedStorage.writeMetadata(this.parentDir, parent, path, directory);
                  this.storage.notifyChildChanged(this.root, dirPath);
                  result = SharedStorage.joinPath(dirPath, candidate);
                  // Leaves the labeled block so that the success path closes parent below.
                  break created;
               } catch (FileAlreadyExistsException ignored) {
                  // try the next candidate name
               } catch (ErrnoException e) {
                  if (e.errno != OsConstants.EEXIST) {
                     throw e;
                  }
                  // try the next candidate name
               }
            }

            // Reached only after all 10001 candidate names exist.
            throw new IOException(StringDecoder.decode(new byte[0], ""));
         } catch (Throwable e) {
            try {
               parent.close();
            } catch (Throwable closeError) {
               e.addSuppressed(closeError);
            }

            // Rethrows checked exceptions without wrapping them; the return after it is never
            // reached.
            rethrowUnchecked(e);
            return null;
         }
      }

      parent.close();
      return result;
   }

   /** Verifies the entry is unchanged, then recursively deletes it and notifies its parent. */
   public final void deleteChecked(CopyItem expected) throws ErrnoException, IOException {
      String path = expected.path;
      if (path.isEmpty()) {
         WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[0], ""));
      } else {
         DirectoryHandle parent = this.openDir(SharedStorage.getParentPath(path));

         try {
            // Passing expected makes deleteTree compare device, inode and type before deleting
            // anything.
            this.deleteTree(parent, SharedStorage.getFileName(path), expected);
         } catch (Throwable e) {
            try {
               parent.close();
            } catch (Throwable closeError) {
               e.addSuppressed(closeError);
            }

            throw e;
         }

         parent.close();
         this.storage.notifyChildChanged(this.root, SharedStorage.getParentPath(path));
      }
   }

   @Override
   public final void close() {
      DirectoryHandle parent = this.parentDir;
      CacheLock lock = this.lock;

      // The nested finally blocks still close parentDir and lock when an earlier close throws.
      try {
         this.rootDir.close();
      } finally {
         try {
            parent.close();
         } finally {
            lock.close();
         }
      }

   }

   /** Opens the relative path with the given flags, failing unless it is a regular file. */
   public final ParcelFileDescriptor openFile(int flags, String path) throws ErrnoException, IOException {
      if (path.isEmpty()) {
         WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[0], ""));
         return null;
      } else {
         DirectoryHandle parent = this.openDir(SharedStorage.getParentPath(path));

         ParcelFileDescriptor file;
         try {
            // The flags come from the caller; mode 0600 only matters when they include O_CREAT.
            file = SharedStorage.openPath(parent.path().resolve(SharedStorage.getFileName(path)), flags, 384);
            // fstat on the opened descriptor tests the object actually opened; a non-regular file
            // is closed before the throw so the descriptor does not leak.
            if (!OsConstants.S_ISREG(Os.fstat(file.getFileDescriptor()).st_mode)) {
               file.close();
               throw new IOException(StringDecoder.decode(new byte[0], ""));
            }
         } catch (Throwable e) {
            try {
               parent.close();
            } catch (Throwable closeError) {
               e.addSuppressed(closeError);
            }

            throw e;
         }

         parent.close();
         // The caller owns the returned descriptor and must close it.
         return file;
      }
   }

   /** Stats the entry at the relative path without following links; an empty path stats the root. */
   public final CopyItem statEntry(String path) throws ErrnoException, IOException {
      if (path.isEmpty()) {
         // The root is described by fstat of rootDir, with the decoded name and an empty path.
         return new CopyItem(StringDecoder.decode(new byte[0], ""), "", Os.fstat(this.rootDir.descriptor.getFileDescriptor()));
      } else {
         DirectoryHandle parent = this.openDir(SharedStorage.getParentPath(path));

         CopyItem entry;
         try {
            // lstat keeps links from being followed; only directories and regular files are
            // accepted.
            StructStat stat = Os.lstat(parent.path().resolve(SharedStorage.getFileName(path)).toString());
            if (!OsConstants.S_ISDIR(stat.st_mode) && !OsConstants.S_ISREG(stat.st_mode)) {
               throw new IOException(StringDecoder.decode(new byte[0], ""));
            }

            entry = new CopyItem(SharedStorage.getFileName(path), path, stat);
         } catch (Throwable e) {
            try {
               parent.close();
            } catch (Throwable closeError) {
               e.addSuppressed(closeError);
            }

            throw e;
         }

         parent.close();
         return entry;
      }
   }

   /** Renames the entry within its directory and returns the new relative path. */
   public final String renameFile(String path, String newName) throws ErrnoException, IOException {
      if (path.isEmpty()) {
         WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[0], ""));
         return null;
      } else {
         SharedStorage.validateName(newName);
         // Confirms that the source exists and is a directory or regular file before moving it;
         // the result itself is unused.
         this.statEntry(path);
         DirectoryHandle parent = this.openDir(SharedStorage.getParentPath(path));

         try {
            Path source = parent.path().resolve(SharedStorage.getFileName(path));
            Path destination = parent.path().resolve(newName);
            // Checked without following links, so a dangling link at the destination also blocks
            // the rename.
            if (Files.exists(destination, LinkOption.NOFOLLOW_LINKS)) {
               throw new FileAlreadyExistsException(newName);
            }

            // Files.move without options also refuses an existing target, so a name taken after
            // the check still fails.
            Files.move(source, destination);
         } catch (Throwable e) {
            try {
               parent.close();
            } catch (Throwable closeError) {
               e.addSuppressed(closeError);
            }
            throw e;
         }

         parent.close();
         this.storage.notifyChildChanged(this.root, SharedStorage.getParentPath(path));
         // Returns joinPath of the unchanged parent path and the new name.
         return SharedStorage.joinPath(SharedStorage.getParentPath(path), newName);
      }
   }

   /**
    * An unchecked generic cast lets a checked Throwable be thrown from a method that does not
    * declare it.
    */
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
