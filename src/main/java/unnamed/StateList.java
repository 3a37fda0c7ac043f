/*
 * Maps ordered state specs to BoundsMeasurer values, in the way a state list maps states to
 * colors. addState appends entries to parallel arrays, and inflateItems fills them from item tags
 * in XML. getColorForState returns the value of the first spec that matches the given states, then
 * retries with the wildcard set, then falls back to defaultValue. The order in which entries are
 * added therefore decides which one wins.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.StateSet;

import com.dalbelix.app.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class StateList {
    /**
     * Set by the first added entry and replaced by any later entry whose spec is empty.
     */
    public BoundsMeasurer defaultValue;
    public int[][] stateSpecs = new int[10][];
    public BoundsMeasurer[] values = new BoundsMeasurer[10];
    /**
     * Count of entries in use; slots in stateSpecs and values beyond this index are spare
     * capacity.
     */
    public int size;

    /**
     * The wildcard spec is empty, so this single entry becomes defaultValue and matches any
     * queried state.
     */
    public static StateList withDefault(BoundsMeasurer defaultValue) {
        StateList list = new StateList();
        list.addState(StateSet.WILD_CARD, defaultValue);
        return list;
    }

    /**
     * A linear scan returns the earliest match, so an empty spec added first hides every later
     * entry.
     */
    public final BoundsMeasurer getColorForState(int[] stateSet) {
        int setIndex = -1;
        int[][] specs = this.stateSpecs;
        int i = 0;
        while (true) {
            if (i >= this.size) {
                break;
            } else if (StateSet.stateSetMatches(specs[i], stateSet)) {
                setIndex = i;
                break;
            } else {
                i++;
            }
        }
        // If nothing matched, the specs are scanned again against the empty wildcard state set
        // before defaultValue is used.
        if (setIndex < 0) {
            int[] fallback = StateSet.WILD_CARD;
            int[][] fallbackSpecs = this.stateSpecs;
            int i2 = 0;
            while (true) {
                if (i2 >= this.size) {
                    break;
                } else if (StateSet.stateSetMatches(fallbackSpecs[i2], fallback)) {
                    setIndex = i2;
                    break;
                } else {
                    i2++;
                }
            }
        }
        if (setIndex < 0) {
            return this.defaultValue;
        }
        return this.values[setIndex];
    }

    public final void addState(int[] stateSet, BoundsMeasurer color) {
        if (this.size == 0 || stateSet.length == 0) {
            this.defaultValue = color;
        }
        // Both arrays grow together by 10 slots. For example, when size is 10 they become length
        // 20, and the first 10 entries are copied across.
        if (this.size >= this.stateSpecs.length) {
            int[][] moreSpecs = new int[this.size + 10][];
            System.arraycopy(this.stateSpecs, 0, moreSpecs, 0, this.size);
            this.stateSpecs = moreSpecs;
            BoundsMeasurer[] moreValues = new BoundsMeasurer[this.size + 10];
            System.arraycopy(this.values, 0, moreValues, 0, this.size);
            this.values = moreValues;
        }
        this.stateSpecs[this.size] = stateSet;
        this.values[this.size] = color;
        this.size++;
    }

    public final void inflateItems(Context context, XmlResourceParser parser, AttributeSet attrs, Resources.Theme theme) throws IOException, XmlPullParserException {
        // Children of the current tag sit one level deeper. The loop ends at the end of the
        // document or at an end tag shallower than that level.
        int outerDepth = parser.getDepth() + 1;
        while (true) {
            int next = parser.next();
            if (next != XmlPullParser.END_DOCUMENT) {
                int depth = parser.getDepth();
                if (depth >= outerDepth || next != XmlPullParser.END_TAG) {
                    // Only item start tags at or above that depth are read, so tags nested inside
                    // an item are skipped.
                    if (next == XmlPullParser.START_TAG && depth <= outerDepth && parser.getName().equals("item")) {
                        TypedArray a = theme == null ? context.getResources().obtainAttributes(attrs, StyleableIds.stateAttrs) : theme.obtainStyledAttributes(attrs, StyleableIds.stateAttrs, 0, 0);
                        // Index 5 of the styleable attributes gives the value, defaulting to a
                        // fixed measurer of 0 when absent.
                        BoundsMeasurer fill = ColorStop.readMeasurer(a, 5, new FixedBoundsMeasurer(0.0f));
                        a.recycle();
                        // Every attribute except cornerSize becomes a state: its resource id when
                        // true, or the negated id when false. For example, cornerSize plus one
                        // state set true and another set false give the two entries +id and -id,
                        // and trimStateSet cuts the array to length j.
                        int[] stateSpec = new int[attrs.getAttributeCount()];
                        int i = 0;
                        int j = 0;
                        while (i < stateSpec.length) {
                            int attrResId = attrs.getAttributeNameResource(i);
                            if (attrResId != R.attr.cornerSize) {
                                int i2 = j + 1;
                                stateSpec[j] = attrs.getAttributeBooleanValue(i, false) ? attrResId : -attrResId;
                                j = i2;
                            }
                            i++;
                        }
                        addState(StateSet.trimStateSet(stateSpec, j), fill);
                    }
                } else {
                    return;
                }
            } else {
                return;
            }
        }
    }
}
