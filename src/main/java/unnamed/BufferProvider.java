package unnamed;

import java.util.ArrayList;

public class BufferProvider {
    public final ArrayList<byte[]> released = new ArrayList<>();

    public synchronized byte[] allocate(int size) {
        for (int i = released.size() - 1; i >= 0; i--) {
            if (released.get(i).length == size) return released.remove(i);
        }
        return new byte[size];
    }

    public synchronized void release(byte[] buffer) {
        if (released.size() < 4) released.add(buffer);
    }
}
