/*
 * Parcelable snapshot of a page range, page and selection index arrays with their counts, three
 * flags and an item list; CREATOR rebuilds instances from a parcel.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class SavedState implements Parcelable {
  @Override
  public final int describeContents() {
    return 0;
  }

  public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator((byte) 16);
  public int minPage;
  public int maxPage;
  public int pageCount;
  public int[] pageIndices;
  public int selectionCount;
  public int[] selectionIndices;
  public boolean visible;
  public boolean isSelected;
  public boolean isLocked;
  public ArrayList items;

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.minPage);
    dest.writeInt(this.maxPage);
    dest.writeInt(this.pageCount);
    // An array is written only when its count is positive, so a reader must read the count first
    // and skip the array when it is zero or negative.
    if (this.pageCount > 0) {
      dest.writeIntArray(this.pageIndices);
    }
    dest.writeInt(this.selectionCount);
    if (this.selectionCount > 0) {
      dest.writeIntArray(this.selectionIndices);
    }
    dest.writeInt(this.visible ? 1 : 0);
    dest.writeInt(this.isSelected ? 1 : 0);
    dest.writeInt(this.isLocked ? 1 : 0);
    dest.writeList(this.items);
  }
}
