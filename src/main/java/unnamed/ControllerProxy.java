/*
 * Client-side Binder proxy for IGpuService. Each method packs its arguments into a Parcel and
 * sends them through the remote IBinder under a fixed transaction code: start 1, setSurface 2,
 * getStatus 3, kill 4 and release 5. Every call writes the interface token from StringDecoder
 * first, then the arguments in an order the receiving side must read identically. Two-way calls
 * run readException, which rethrows an exception reported by the remote side, before reading any
 * result. Parcels are recycled in finally blocks, so they return to the pool even when transact
 * throws.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.Surface;

public final class ControllerProxy implements IGpuService {
    /**
     * Public and never assigned by this class; every transacting method dereferences it, so it
     * must be set before the first call.
     */
    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void start(long handle, String socketPath, int width, int height, int dpi, int refreshRate, boolean vulkan) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(StringDecoder.decode(new byte[]{}, ""));
            data.writeLong(handle);
            data.writeString(socketPath);
            data.writeInt(width);
            data.writeInt(height);
            data.writeInt(dpi);
            data.writeInt(refreshRate);
            // Booleans travel as ints: true is 1 and false is 0.
            data.writeInt(vulkan ? 1 : 0);
            remote.transact(1, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public boolean setSurface(long handle, long sequence, Surface surface) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(StringDecoder.decode(new byte[]{}, ""));
            data.writeLong(handle);
            data.writeLong(sequence);
            // A leading 1 or 0 tells the receiver whether a Surface follows, so null can be sent
            // without writing a Surface.
            if (surface != null) {
                data.writeInt(1);
                surface.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            remote.transact(2, data, reply, 0);
            reply.readException();
            // Any nonzero int reads back as true, so a reply of 2 also counts as true.
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public int getStatus(long handle) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(StringDecoder.decode(new byte[]{}, ""));
            data.writeLong(handle);
            this.remote.transact(3, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void release(long handle) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(StringDecoder.decode(new byte[]{}, ""));
            data.writeLong(handle);
            // one-way call: no reply parcel
            this.remote.transact(5, data, null, 1);
        } finally {
            data.recycle();
        }
    }

    @Override
    public void kill(long handle) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(StringDecoder.decode(new byte[]{}, ""));
            data.writeLong(handle);
            remote.transact(4, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
