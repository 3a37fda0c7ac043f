/*
 * Rebuilds a SavedState from a Parcel by reading its fields in a fixed order, which must match the
 * order they were written in.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class SavedStateCreator implements Parcelable.Creator<SavedState> {
    public SavedStateCreator(byte kind) {
    }

    @Override
    public final SavedState createFromParcel(Parcel in) {
        SavedState state = new SavedState();
        state.minPage = in.readInt();
        state.maxPage = in.readInt();
        state.pageCount = in.readInt();
        // A count of zero or less skips the array read and leaves the array null; otherwise the
        // array is sized first, because readIntArray fills an existing array of matching length.
        if (state.pageCount > 0) {
            state.pageIndices = new int[state.pageCount];
            in.readIntArray(state.pageIndices);
        }
        state.selectionCount = in.readInt();
        if (state.selectionCount > 0) {
            state.selectionIndices = new int[state.selectionCount];
            in.readIntArray(state.selectionIndices);
        }
        // Booleans travel as ints, and only the value 1 reads as true.
        state.visible = in.readInt() == 1;
        state.isSelected = in.readInt() == 1;
        state.isLocked = in.readInt() == 1;
        state.items = in.readArrayList(SavedState.class.getClassLoader());
        return state;
    }

    @Override
    public final SavedState[] newArray(int size) {
        return new SavedState[size];
    }
}
