/*
 * Wraps a Spannable so reads go straight to it, while the first span change may first swap in a
 * private SpannableString copy. setSpan and removeSpan call copyInternal before delegating, and
 * every other method forwards to whichever text is currently held. The copied flag limits the
 * decision to once per wrapper. The object that makes the decision is chosen by SDK level: one
 * class below Android P and another from P on.
 */
package unnamed;

import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;

import java.util.stream.IntStream;

public final class CopyOnWriteSpannable implements Spannable {
    public boolean copied;
    public Spannable text;

    public CopyOnWriteSpannable(Spannable text) {
        this.copied = false;
        this.text = text;
    }

    // Before the first modification, replaces the wrapped text with a SpannableString copy when the version-specific check requires it.
    public final void copyInternal() {
        Spannable current = text;
        if (!this.copied && (Build.VERSION.SDK_INT < Build.VERSION_CODES.P ? new LegacySpanCopyCheck() : new SpanCopyCheck()).needsCopy(current)) {
            // The SpannableString constructor copies the characters and spans, so later writes
            // leave the caller's Spannable untouched.
            this.text = new SpannableString(current);
        }

        // Set even when no copy was needed, so later writes skip the check and go to the held
        // text.
        this.copied = true;
    }

    @Override
    public char charAt(int index) {
        return this.text.charAt(index);
    }

    @Override
    public IntStream chars() {
        return this.text.chars();
    }

    @Override
    public IntStream codePoints() {
        return this.text.codePoints();
    }

    @Override
    public int getSpanEnd(Object tag) {
        return this.text.getSpanEnd(tag);
    }

    @Override
    public int getSpanFlags(Object tag) {
        return this.text.getSpanFlags(tag);
    }

    @Override
    public int getSpanStart(Object tag) {
        return this.text.getSpanStart(tag);
    }

    @Override
    public Object[] getSpans(int queryStart, int queryEnd, Class kind) {
        return this.text.getSpans(queryStart, queryEnd, kind);
    }

    @Override
    public int length() {
        return this.text.length();
    }

    @Override
    public int nextSpanTransition(int start, int limit, Class kind) {
        return this.text.nextSpanTransition(start, limit, kind);
    }

    @Override
    public void removeSpan(Object what) {
        this.copyInternal();
        this.text.removeSpan(what);
    }

    @Override
    public void setSpan(Object what, int start, int end, int flags) {
        this.copyInternal();
        this.text.setSpan(what, start, end, flags);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return this.text.subSequence(start, end);
    }

    @Override
    public String toString() {
        return this.text.toString();
    }

    // Leaves the fields at their defaults.
    public CopyOnWriteSpannable() {
    }
}
