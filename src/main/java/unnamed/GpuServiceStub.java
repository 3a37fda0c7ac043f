/*
 * Binder stub that exposes GPU control calls to other processes. onTransact unpacks each incoming
 * parcel, checks the interface token, and dispatches by transaction code to start, setSurface,
 * getStatus, kill or release. Every call except kill is handed as a task to the wrapped
 * GpuService's runOnGpuThread, so that work runs there rather than on the binder thread.
 * setSurface and getStatus return that task's result. Each parcel starts with the token and a long
 * handle, followed by fields specific to the call.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Process;
import android.os.RemoteException;
import android.view.Surface;

import com.dalbelix.app.hardware.gpu.GpuControlTask;
import com.dalbelix.app.hardware.gpu.GpuService;
import com.dalbelix.app.hardware.gpu.GpuStartTask;
import com.dalbelix.app.hardware.gpu.WindowSurfaceTask;

public final class GpuServiceStub extends Binder implements IGpuService {
    /**
     * Equals 1, the first user transaction code, which is the code onTransact maps to start.
     */
    public static int transactionCode = IBinder.FIRST_CALL_TRANSACTION;
    public final GpuService gpuService;

    public GpuServiceStub(GpuService gpuService) {
        this.gpuService = gpuService;
        // Registers this object as the local implementation for the decoded descriptor, so
        // in-process callers get it back directly instead of a proxy.
        attachInterface(this, StringDecoder.decode(new byte[]{}, ""));
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final void start(long handle, String socketPath, int width, int height, int dpi, int refreshRate,
            boolean vulkan) {
        // getCallingPid is read here, while still on the binder thread handling the transaction.
        // On any other thread it would report this process's own pid.
        gpuService.runOnGpuThread(new GpuStartTask(this, handle, socketPath, width, height, dpi, refreshRate,
                Binder.getCallingPid(), vulkan));
    }

    @Override
    public final boolean setSurface(long handle, long sequence, Surface surface) {
        return (Boolean) gpuService.runOnGpuThread(new WindowSurfaceTask(this, handle, sequence, surface));
    }

    @Override
    public final int getStatus(long handle) {
        return (Integer) gpuService.runOnGpuThread(new GpuControlTask(this, handle, (byte) 1));
    }

    @Override
    public final void kill(long handle) {
        // Terminates the process hosting this service, whatever handle is passed.
        Process.killProcess(Process.myPid());
    }

    @Override
    public final void release(long handle) {
        gpuService.runOnGpuThread(new GpuControlTask(this, handle, (byte) 0));
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes 1 to 5 are this interface's calls. Anything else, such as the platform's interface
        // or dump transactions, goes to the default Binder handling.
        if (code < 1 || code > 5) return super.onTransact(code, data, reply, flags);
        // Throws SecurityException if the caller wrote a different interface token, before any
        // argument is read.
        data.enforceInterface(StringDecoder.decode(new byte[]{}, ""));
        long handle = data.readLong();
        switch (code) {
            case 1: {
                String socketPath = data.readString();
                int width = data.readInt();
                int height = data.readInt();
                int dpi = data.readInt();
                int refreshRate = data.readInt();
                // The trailing int is the vulkan flag: 0 means false and any other value means
                // true.
                start(handle, socketPath, width, height, dpi, refreshRate, data.readInt() != 0);
                reply.writeNoException();
                return true;
            }
            case 2: {
                long sequence = data.readLong();
                // A presence int precedes the parceled Surface. A value of 0 means no Surface was
                // sent, and null is passed on.
                Surface surface = data.readInt() != 0 ? Surface.CREATOR.createFromParcel(data) : null;
                try {
                    boolean attached = setSurface(handle, sequence, surface);
                    reply.writeNoException();
                    reply.writeInt(attached ? 1 : 0);
                } finally {
                    // Releases the Surface unparceled here once the GPU-thread task has returned,
                    // and also when setSurface throws.
                    if (surface != null) surface.release();
                }
                return true;
            }
            case 3:
                int status = getStatus(handle);
                reply.writeNoException();
                reply.writeInt(status);
                return true;
            case 4:
                kill(handle);
                reply.writeNoException();
                return true;
            // Only code 5 reaches this branch, because of the range check above.
            default:
                release(handle);
                return true;
        }
    }
}
