/*
 * Inserts pasted or dropped clip content into an EditorView's editable text, except content from
 * the input method. The first item with text replaces the current selection. Each later item is
 * inserted at the cursor on a new line. The payload is returned unchanged when it is declined, and
 * null is returned once the clip has been handled.
 */
package unnamed;

import android.content.ClipData;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spanned;
import android.util.Log;
import android.view.ContentInfo;

public final class ReceiveContentHelper {
    public static ContentPayload onReceiveContent(EditorView editorView, ContentPayload contentPayload) {
        if (Log.isLoggable("ReceiveContent", Log.DEBUG)) {
            Log.d("ReceiveContent", "onReceive: " + contentPayload);
        }
        ContentInfoSource contentInfoSource = contentPayload.source;
        // Input-method content is returned untouched, leaving it to other handling.
        if (contentInfoSource.getSource() == ContentInfo.SOURCE_INPUT_METHOD) {
            return contentPayload;
        }
        ClipData clip = contentInfoSource.getClip();
        int flags = contentInfoSource.getFlags();
        Editable text = (Editable) editorView.getText();
        Context context = editorView.getContext();
        boolean inserted = false;
        // Items whose text coerces to null are skipped and do not count as the first insertion.
        for (int i = 0; i < clip.getItemCount(); i++) {
            ClipData.Item itemAt = clip.getItemAt(i);
            CharSequence coerceToStyledText;
            if ((flags & ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT) != 0) {
                // Plain text requested: drop any styling spans.
                coerceToStyledText = itemAt.coerceToText(context);
                if (coerceToStyledText instanceof Spanned) {
                    coerceToStyledText = coerceToStyledText.toString();
                }
            } else {
                coerceToStyledText = itemAt.coerceToStyledText(context);
            }
            if (coerceToStyledText != null) {
                // The cursor moves past each insert, so later items keep clip order, each preceded
                // by a newline.
                if (inserted) {
                    int selectionEnd = Selection.getSelectionEnd(text);
                    text.insert(selectionEnd, "\n");
                    int selectionEnd2 = Selection.getSelectionEnd(text);
                    text.insert(selectionEnd2, coerceToStyledText);
                } else {
                    int selectionStart = Selection.getSelectionStart(text);
                    int selectionEnd3 = Selection.getSelectionEnd(text);
                    // Min and max order a reversed selection, and clamping turns a missing
                    // selection of -1 into 0. For example, a selection from 5 to 2 replaces 2 to
                    // 5.
                    int start = Math.max(0, Math.min(selectionStart, selectionEnd3));
                    int end = Math.max(0, Math.max(selectionStart, selectionEnd3));
                    // Placing the cursor at end before replacing leaves it after the new text,
                    // where later items are appended.
                    Selection.setSelection(text, end);
                    text.replace(start, end, coerceToStyledText);
                    inserted = true;
                }
            }
        }
        // null is returned even when no item produced text, so the payload counts as consumed
        // either way.
        return null;
    }
}
