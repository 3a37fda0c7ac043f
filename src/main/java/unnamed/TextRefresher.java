/*
 * When the load state is 1, reruns ChannelConfig's transform over an attached EditText's whole
 * text while keeping the selection.
 */
package unnamed;

import android.text.Editable;
import android.text.Selection;
import android.widget.EditText;

public abstract class TextRefresher {
    public static void refresh(EditText editText, int loadState) {
        if (loadState != 1 || editText == null || !editText.isAttachedToWindow()) return;
        Editable text = editText.getEditableText();
        // Offsets are read before the transform and restored after it; with only one end present,
        // the selection collapses to that end.
        int start = Selection.getSelectionStart(text);
        int end = Selection.getSelectionEnd(text);
        ChannelConfig.get().transform(text, 0, text.length());
        if (start >= 0 && end >= 0) Selection.setSelection(text, start, end);
        else if (start >= 0) Selection.setSelection(text, start);
        else if (end >= 0) Selection.setSelection(text, end);
    }
}
