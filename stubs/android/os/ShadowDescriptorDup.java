// Stand-in for ParcelFileDescriptor.dup of descriptors that the file stand-in (ShadowOs) opened: the copy refers to the same file or folder, so writes through it reach that file.
package android.os;

import android.system.ErrnoException;
import android.system.ShadowOs;

import java.io.FileDescriptor;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.util.ReflectionHelpers;

@Implements(ParcelFileDescriptor.class)
public class ShadowDescriptorDup extends ShadowParcelFileDescriptor {
    private FileDescriptor own;
    @RealObject
    private ParcelFileDescriptor real;

    @Implementation
    protected static ParcelFileDescriptor dup(FileDescriptor original) throws IOException {
        ShadowOs.Open open = ShadowOs.table.get(original);
        if (open == null) return ShadowParcelFileDescriptor.dup(original);
        try {
            // The copy opens the path anew instead of duplicating the open file, so it keeps its
            // own file position; Android's dup shares the original's open file and offset.
            FileDescriptor copy = ShadowOs.register(open.path, open.writable);
            ParcelFileDescriptor pfd = new ParcelFileDescriptor(copy);
            ((ShadowDescriptorDup) Shadow.extract(pfd)).own = copy;
            return pfd;
        } catch (ErrnoException e) {
            throw e.rethrowAsIOException();
        }
    }

    @Override
    @Implementation
    protected FileDescriptor getFileDescriptor() {
        return own != null ? own : super.getFileDescriptor();
    }

    @Override
    @Implementation
    protected int getFd() {
        if (own == null) return super.getFd();
        try {
            return ShadowOs.lookup(own).number;
        } catch (ErrnoException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    @Implementation
    protected void close() throws IOException {
        if (own == null) {
            super.close();
            return;
        }
        ReflectionHelpers.setField(real, "mClosed", true);
        ReflectionHelpers.<android.util.CloseGuard>getField(real, "mGuard").close();
        try {
            ShadowOs.close(own);
        } catch (ErrnoException e) {
            throw e.rethrowAsIOException();
        }
    }
}
