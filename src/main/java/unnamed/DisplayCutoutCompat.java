package unnamed;

import android.view.DisplayCutout;

/**
 * Wraps a DisplayCutout as a value: equality, hash and string form all delegate to the wrapped
 * cutout.
 */
public final class DisplayCutoutCompat {
  public final DisplayCutout cutout;

  public DisplayCutoutCompat(DisplayCutout displayCutout) {
    this.cutout = displayCutout;
  }

  @Override
  public final boolean equals(Object obj) {
    boolean sameClass;
    if (this == obj) {
      return true;
    }
    if (obj == null || DisplayCutoutCompat.class != obj.getClass()) {
      sameClass = false;
    } else {
      sameClass = true;
    }
    if (!sameClass) {
      return false;
    }
    // Two wrappers are equal when their cutouts are equal. A null cutout throws here and in
    // hashCode.
    return this.cutout.equals(((DisplayCutoutCompat) obj).cutout);
  }

  @Override
  public final int hashCode() {
    return this.cutout.hashCode();
  }

  @Override
  public final String toString() {
    return "DisplayCutoutCompat{" + this.cutout + "}";
  }
}
