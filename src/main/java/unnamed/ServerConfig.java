/*
 * Parses one configuration record from JSON and rejects it unless it validates. Label, host and
 * secret are required. The level must lie in 0 to 100, and it decides whether the optional suffix
 * must be empty or must match a pattern. A key is assembled from these parts with separators. It
 * must equal a copy stored in the same object, stay within 1024 characters and not match a
 * rejecting pattern, and the digest is length-limited too. toJson writes every field back,
 * including the assembled key.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class ServerConfig {
    public final String key;
    public final String label;
    public final String host;
    public final String secret;
    public final String digest;
    public final int level;
    public final String suffix;
    public final long expiryTime;

    public ServerConfig(JSONObject obj) {
        try {
            label = obj.getString(StringDecoder.decode(new byte[]{}, ""));
            host = obj.getString(StringDecoder.decode(new byte[]{}, ""));
            secret = obj.getString(StringDecoder.decode(new byte[]{}, ""));
            level = obj.optInt(StringDecoder.decode(new byte[]{}, ""), 0);
            String suffixKey = StringDecoder.decode(new byte[]{}, "");
            suffix = obj.optString(suffixKey, "");
            // Example: level 0 with an empty suffix passes; level 50 passes only if the suffix
            // matches the pattern; level 101 fails.
            if (level < 0 || level > 100 || (level == 0 && !suffix.isEmpty()) || (level > 0 && !suffix.matches(StringDecoder.decode(new byte[]{}, "")))) {
                WindowInsetsApplier.throwIllegalState(StringDecoder.decode(new byte[]{}, ""));
                throw null;
            }
            // The suffix part is appended only for a nonzero level, so a level-0 key ends with the
            // secret.
            key = label + StringDecoder.decode(new byte[]{}, "") + host + StringDecoder.decode(new byte[]{}, "") + secret + (level != 0 ? StringDecoder.decode(new byte[]{}, "") + suffix : "");
            digest = obj.getString(StringDecoder.decode(new byte[]{}, ""));
            expiryTime = obj.getLong(StringDecoder.decode(new byte[]{}, ""));
            String c = obj.getString(StringDecoder.decode(new byte[]{}, ""));
            if (!key.equals(c) || key.length() > 1024 || digest.length() > 1024 || key.matches(StringDecoder.decode(new byte[]{}, ""))
                    || label.isEmpty() || secret.isEmpty()) {
                WindowInsetsApplier.throwIllegalState(StringDecoder.decode(new byte[]{}, ""));
                throw null;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put(StringDecoder.decode(new byte[]{}, ""), key)
                .put(StringDecoder.decode(new byte[]{}, ""), label)
                .put(StringDecoder.decode(new byte[]{}, ""), host)
                .put(StringDecoder.decode(new byte[]{}, ""), secret)
                .put(StringDecoder.decode(new byte[]{}, ""), digest)
                .put(StringDecoder.decode(new byte[]{}, ""), level)
                .put(StringDecoder.decode(new byte[]{}, ""), suffix)
                .put(StringDecoder.decode(new byte[]{}, ""), expiryTime);
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
