package unnamed;

import android.view.DisplayCutout;

public final class DisplayCutoutCompat {
  public final DisplayCutout cutout;

  public DisplayCutoutCompat(DisplayCutout displayCutout) {
    this.cutout = displayCutout;
  }

  @Override // java.lang.Object
  public final boolean equals(Object obj) {
    boolean z;
    if (this == obj) {
      return true;
    }
    // Requires the exact class rather than instanceof, so a subclass instance is never equal.
    if (obj == null || DisplayCutoutCompat.class != obj.getClass()) {
      z = false;
    } else {
      z = true;
    }
    if (!z) {
      return false;
    }
    // Equality and hashCode both defer to the wrapped cutout, so they stay consistent.
    return this.cutout.equals(((DisplayCutoutCompat) obj).cutout);
  }

  @Override // java.lang.Object
  public final int hashCode() {
    return this.cutout.hashCode();
  }

  @Override // java.lang.Object
  public final String toString() {
    return "DisplayCutoutCompat{" + this.cutout + "}";
  }
}
