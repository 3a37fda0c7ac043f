/*
 * Immutable settings record with a version, a flag and five strings, converted to and from a JSON
 * object. parse requires a non-negative integer version and fills missing optional fields with
 * false or empty text. encode writes all seven fields, and sameAs compares them field by field.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class SettingsRecord {
    /**
     * Fallback record with version 0, the flag off and all text empty.
     */
    public static final SettingsRecord EMPTY = new SettingsRecord(0, false, "", "", "", "", "");

    public final int version;
    public final boolean flag;
    public final String title;
    public final String label;
    public final String downloadUrl;
    public final String tagLine;
    public final String note;

    public SettingsRecord(int version, boolean flag, String title, String label, String downloadUrl, String tagLine, String note) {
        this.version = version;
        this.flag = flag;
        this.title = title;
        this.label = label;
        this.downloadUrl = downloadUrl;
        this.tagLine = tagLine;
        this.note = note;
    }

    public static SettingsRecord parse(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // getInt throws when the version key is missing or its value is not numeric; the catch
            // below rethrows that as IllegalArgumentException.
            int version = obj.getInt(StringDecoder.decode(new byte[]{}, ""));
            // A negative version is rejected through throwIllegalArgument, while zero is accepted.
            if (version < 0) {
                WindowInsetsApplier.throwIllegalArgument(StringDecoder.decode(new byte[]{}, ""));
            }
            return new SettingsRecord(version,
                    obj.optBoolean(StringDecoder.decode(new byte[]{}, ""), false),
                    obj.optString(StringDecoder.decode(new byte[]{}, ""), ""),
                    obj.optString(StringDecoder.decode(new byte[]{}, ""), ""),
                    obj.optString(StringDecoder.decode(new byte[]{}, ""), ""),
                    obj.optString(StringDecoder.decode(new byte[]{}, ""), ""),
                    obj.optString(StringDecoder.decode(new byte[]{}, ""), ""));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public final String encode() {
        try {
            return new JSONObject()
                    .put(StringDecoder.decode(new byte[]{}, ""), version)
                    .put(StringDecoder.decode(new byte[]{}, ""), flag)
                    .put(StringDecoder.decode(new byte[]{}, ""), title)
                    .put(StringDecoder.decode(new byte[]{}, ""), label)
                    .put(StringDecoder.decode(new byte[]{}, ""), downloadUrl)
                    .put(StringDecoder.decode(new byte[]{}, ""), tagLine)
                    .put(StringDecoder.decode(new byte[]{}, ""), note)
                    .toString();
        } catch (JSONException e) {
            // Any JSONException raised while building the object is rethrown unchecked as
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    public final boolean sameAs(SettingsRecord other) {
        // Returns false for null. The string fields are compared by calling equals on this
        // record's values, so those values must be non-null, as they are in records from parse and
        // in EMPTY.
        return other != null && version == other.version && flag == other.flag && title.equals(other.title)
                && label.equals(other.label) && downloadUrl.equals(other.downloadUrl)
                && tagLine.equals(other.tagLine) && note.equals(other.note);
    }
}
