/*
 * SparseArray of Parcelable values that can be written to and read from a Parcel. The wire order
 * is size, then the key array, then the value array, and the reading constructor consumes exactly
 * that order. CREATOR is a ParcelCreator built with kind 4.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

public final class ParcelableSparseArray extends SparseArray implements Parcelable {
    public static final Parcelable.Creator<ParcelableSparseArray> CREATOR = new ParcelCreator((byte) 4);

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int size = size();
        int[] keys = new int[size];
        Parcelable[] values = new Parcelable[size];
        for (int i = 0; i < size; i++) {
            keys[i] = keyAt(i);
            // Every stored value must be Parcelable, or this cast throws while writing.
            values[i] = (Parcelable) valueAt(i);
        }
        out.writeInt(size);
        out.writeIntArray(keys);
        out.writeParcelableArray(values, flags);
    }

    public ParcelableSparseArray(Parcel parcel, ClassLoader classLoader) {
        int size = parcel.readInt();
        int[] keys = new int[size];
        // The size read first allocates the key array; Parcel.readIntArray throws if the written
        // length differs.
        parcel.readIntArray(keys);
        Parcelable[] values = parcel.readParcelableArray(classLoader);
        for (int i = 0; i < size; i++) {
            // Keys are put in stored order, so key/value pairs come back matched by index.
            put(keys[i], values[i]);
        }
    }

    public ParcelableSparseArray() {}
}
