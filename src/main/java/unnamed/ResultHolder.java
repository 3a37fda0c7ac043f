package unnamed;

import android.graphics.Typeface;

public final class ResultHolder {
    public final Typeface typeface;
    public final int result;

    public ResultHolder(int result) {
        this.typeface = null;
        this.result = result;
    }

    public ResultHolder(Typeface typeface) {
        this.typeface = typeface;
        this.result = 0;
    }
}
