/*
 * An abstract base that holds a Matrix; subclasses implement apply, which takes a Matrix and a
 * Path.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;

public abstract class TransformedPath {
    public final Matrix matrix = new Matrix();

    public abstract void apply(Matrix matrix, Path r);
}
