/*
 * Builds ParcelableSparseArray objects when the platform reads them from a parcel. The form
 * without a class loader passes null to the constructor, and newArray returns a typed array of the
 * requested size whose slots are all null.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelCreator implements Parcelable.ClassLoaderCreator<ParcelableSparseArray> {
    public ParcelCreator(byte kind) {
    }

    @Override
    public final ParcelableSparseArray createFromParcel(Parcel parcel, ClassLoader loader) {
        return new ParcelableSparseArray(parcel, loader);
    }

    @Override
    public final ParcelableSparseArray createFromParcel(Parcel parcel) {
        return new ParcelableSparseArray(parcel, null);
    }

    @Override
    public final ParcelableSparseArray[] newArray(int size) {
        return new ParcelableSparseArray[size];
    }
}
