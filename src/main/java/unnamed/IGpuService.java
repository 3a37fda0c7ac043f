/*
 * Binder interface for GPU control. Each call names its target by a long handle: start with
 * display size, dpi, refresh rate and a vulkan flag; attach a surface; query status; kill; or
 * release.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;
import android.view.Surface;

public interface IGpuService extends IInterface {
    void start(long handle, String socketPath, int width, int height, int dpi, int refreshRate, boolean vulkan)
            throws RemoteException;

    boolean setSurface(long handle, long sequence, Surface surface) throws RemoteException;

    int getStatus(long handle) throws RemoteException;

    void kill(long handle) throws RemoteException;

    void release(long handle) throws RemoteException;
}
