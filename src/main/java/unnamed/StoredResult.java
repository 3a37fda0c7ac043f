/*
 * Parcelable pair of a result code and an optional Intent. The parcel holds the code, then a 0/1
 * presence flag, then the Intent only when the flag is 1, so writeToParcel and CREATOR must keep
 * the same order.
 */
package unnamed;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public final class StoredResult implements Parcelable {
    public static final Parcelable.Creator<StoredResult> CREATOR = new Parcelable.Creator<StoredResult>() {
        @Override
        public StoredResult createFromParcel(Parcel parcel) {
            // The code is read into a local first, matching the order in which writeToParcel
            // writes it.
            int code = parcel.readInt();
            // A zero flag means no Intent bytes follow, so data stays null and nothing more is
            // read.
            return new StoredResult(code, parcel.readInt() == 0 ? null : Intent.CREATOR.createFromParcel(parcel));
        }

        @Override
        public StoredResult[] newArray(int size) {
            return new StoredResult[size];
        }
    };

    public final int resultCode;
    public final Intent data;

    public StoredResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resultCode);
        dest.writeInt(data == null ? 0 : 1);
        if (data != null) data.writeToParcel(dest, flags);
    }
}
