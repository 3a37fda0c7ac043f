/*
 * An EditText subclass that only passes its context and attributes on to the parent constructor.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditorView extends EditText {
    public EditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
