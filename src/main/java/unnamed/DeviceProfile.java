/*
 * Mutable profile of one device setup: identity, display settings, two flag words, build-identity
 * strings and tags, carried to and from JSON. The two-argument constructor fills in a random token
 * and session id and the current Build values; the three-argument one leaves them null. Neither
 * constructor validates. fromJson starts from a fresh profile, overrides whatever keys the JSON
 * holds, and ends with validate, so a loaded profile is either fully checked or rejected.
 */
package unnamed;

import android.os.Build;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceProfile {
    public final String uniqueId;
    public String displayName;
    public int hdcPort;
    /**
     * Display defaults: preset 720, 720 by 1280 pixels, 320 dpi and 60 frames per second.
     */
    public int resolutionPreset = 720;
    public int orientation;
    public int width = 720;
    public int height = 1280;
    public int densityDpi = 320;
    public int frameRate = 60;
    public int layoutMode;
    public String token;
    public String sessionId;
    /**
     * 0x18 sets bits 3 and 4; validate allows only bits 0 to 4 in either flag word.
     */
    public int flags = 0x18;
    /**
     * Holds the bits that setFlag has turned off; it starts empty.
     */
    public int inverseFlags;
    public boolean skipCapabilityGuide;
    public boolean enabledFlag;
    public String manufacturer;
    public String brand;
    public String model;
    public String product;
    public String device;
    public final ArrayList<String> tags = new ArrayList<>();
    public long remoteTimestamp;
    public long createdAt;

    public DeviceProfile(String uniqueId, String displayName) {
        this(uniqueId, displayName, System.currentTimeMillis());
        // A new profile gets a fresh random identity and this device's Build values; the
        // three-argument constructor skips both.
        resetIdentity();
        resetDevice();
    }

    public DeviceProfile(String uniqueId, String displayName, long createdAt) {
        this.uniqueId = uniqueId;
        this.displayName = displayName;
        this.createdAt = createdAt;
    }

    public final void resetIdentity() {
        this.token = randomHex(16);
        // The token is 16 lowercase hex digits and the session id is 12 uppercase hex digits.
        this.sessionId = randomHex(12).toUpperCase();
    }

    public final void resetDevice() {
        this.manufacturer = Build.MANUFACTURER;
        this.brand = Build.BRAND;
        this.model = Build.MODEL;
        this.product = Build.PRODUCT;
        this.device = Build.DEVICE;
    }

    /**
     * Each character is SecureRandom.nextInt(16) turned into a digit by Character.forDigit, which
     * yields 0-9 and lowercase a-f.
     */
    public static String randomHex(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(Character.forDigit(random.nextInt(16), 16));
        }
        return builder.toString();
    }

    public final void setFlag(int bit, boolean enabled) {
        if (enabled) {
            // Enabling bit 2 sets 4 in flags and clears 4 in inverseFlags, and disabling does the
            // reverse. After setFlag, the bit is set in exactly one of the two words.
            this.flags |= 1 << bit;
            this.inverseFlags &= ~(1 << bit);
        } else {
            this.flags &= ~(1 << bit);
            this.inverseFlags |= 1 << bit;
        }
    }

    public final boolean hasFlag(int bit) {
        return (this.flags & (1 << bit)) != 0;
    }

    public final DeviceProfile copy() {
        // Goes through the three-argument constructor so that no new random identity or Build
        // values are made, then copies every field. tags gets its own list holding the same
        // strings.
        DeviceProfile copy = new DeviceProfile(this.uniqueId, this.displayName, this.createdAt);
        copy.hdcPort = this.hdcPort;
        copy.resolutionPreset = this.resolutionPreset;
        copy.orientation = this.orientation;
        copy.width = this.width;
        copy.height = this.height;
        copy.densityDpi = this.densityDpi;
        copy.frameRate = this.frameRate;
        copy.layoutMode = this.layoutMode;
        copy.token = this.token;
        copy.sessionId = this.sessionId;
        copy.flags = this.flags;
        copy.inverseFlags = this.inverseFlags;
        copy.skipCapabilityGuide = this.skipCapabilityGuide;
        copy.enabledFlag = this.enabledFlag;
        copy.manufacturer = this.manufacturer;
        copy.brand = this.brand;
        copy.model = this.model;
        copy.product = this.product;
        copy.device = this.device;
        copy.tags.addAll(this.tags);
        copy.remoteTimestamp = this.remoteTimestamp;
        copy.createdAt = this.createdAt;
        return copy;
    }

    public final void validate() {
        // the display settings are checked as the launch builds its display from them
        new DisplayConfig(this.resolutionPreset, this.orientation, this.width, this.height, this.densityDpi, this.frameRate);
        // The name must be 1 to 40 code points, so a surrogate pair counts once. Also required:
        // layoutMode 0 to 2, hdcPort either 0 or a port CompatUtils.isValidPort accepts, flag
        // words within bits 0 to 4, and a token and session id present. Rejection goes through
        // WindowInsetsApplier.throwIllegalArgument.
        if (this.uniqueId == null || this.displayName == null
                || this.displayName.isEmpty() || this.displayName.codePointCount(0, this.displayName.length()) > 40
                || this.layoutMode < 0 || this.layoutMode > 2
                || (this.hdcPort != 0 && !CompatUtils.isValidPort(this.hdcPort))
                || (this.flags & ~0x1f) != 0 || (this.inverseFlags & ~0x1f) != 0
                || this.token == null || this.sessionId == null) {
            WindowInsetsApplier.throwIllegalArgument(StringDecoder.decode(new byte[]{}, ""));
        }
        // Each build string must be non-null, non-empty and at most 90 UTF-16 chars.
        for (String value : new String[]{this.manufacturer, this.brand, this.model, this.product, this.device}) {
            if (value == null || value.isEmpty() || value.length() > 90) {
                WindowInsetsApplier.throwIllegalArgument(StringDecoder.decode(new byte[]{}, ""));
            }
        }
    }

    /**
     * Writes every field, with tags as a JSON array; fromJson reads the fields back in the same
     * order.
     */
    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(StringDecoder.decode(new byte[]{}, ""), this.uniqueId);
        json.put(StringDecoder.decode(new byte[]{}, ""), this.displayName);
        json.put(StringDecoder.decode(new byte[]{}, ""), this.hdcPort);
        json.put(StringDecoder.decode(new byte[]{}, ""), this.resolutionPreset);
        json.put(StringDecoder.decode(new byte[]{}, ""), this.orientation);
        json.put(StringDecoder.decode(new byte[]{}, ""), this.width);
        json.put(StringDecoder.decode(new byte[]{}, ""), this.height);
        json.put(StringDecoder.decode(new byte[]{}, ""), this.densityDpi);
        json.put(StringDecoder.decode(new byte[]{}, ""), this.frameRate);
        json.put(StringDecoder.decode(new byte[]{}, ""), this.layoutMode);
        json.put(StringDecoder.decode(new byte[]{}, ""), this.token);
        json.put(StringDecoder.decode(new byte[]{}, ""), this.sessionId);
        json.put(StringDecoder.decode(new byte[]{}, ""), this.flags);
        json.put(StringDecoder.decode(new byte[]{}, ""), this.inverseFlags);
        json.put(StringDecoder.decode(new byte[]{}, ""), this.skipCapabilityGuide);
        json.put(StringDecoder.decode(new byte[]{}, ""), this.enabledFlag);
        json.put(StringDecoder.decode(new byte[]{}, ""), this.manufacturer);
        json.put(StringDecoder.decode(new byte[]{}, ""), this.brand);
        json.put(StringDecoder.decode(new byte[]{}, ""), this.model);
        json.put(StringDecoder.decode(new byte[]{}, ""), this.product);
        json.put(StringDecoder.decode(new byte[]{}, ""), this.device);
        json.put(StringDecoder.decode(new byte[]{}, ""), new JSONArray((Collection<?>) this.tags));
        json.put(StringDecoder.decode(new byte[]{}, ""), this.remoteTimestamp);
        json.put(StringDecoder.decode(new byte[]{}, ""), this.createdAt);
        return json;
    }

    public static DeviceProfile fromJson(JSONObject json) throws JSONException {
        // The first two values are required, since getString throws JSONException when a key is
        // missing. The two-argument constructor supplies the random identity and Build values that
        // the optional reads below fall back to.
        DeviceProfile profile = new DeviceProfile(json.getString(StringDecoder.decode(new byte[]{}, "")),
                json.getString(StringDecoder.decode(new byte[]{}, "")));
        // A missing key keeps the fresh profile's value. That is zero for hdcPort, orientation,
        // layoutMode, inverseFlags and remoteTimestamp, and false for both booleans. Every other
        // field keeps its default, random identity or Build value.
        profile.hdcPort = json.optInt(StringDecoder.decode(new byte[]{}, ""), 0);
        profile.resolutionPreset = json.optInt(StringDecoder.decode(new byte[]{}, ""), profile.resolutionPreset);
        profile.orientation = json.optInt(StringDecoder.decode(new byte[]{}, ""), 0);
        profile.width = json.optInt(StringDecoder.decode(new byte[]{}, ""), profile.width);
        profile.height = json.optInt(StringDecoder.decode(new byte[]{}, ""), profile.height);
        profile.densityDpi = json.optInt(StringDecoder.decode(new byte[]{}, ""), profile.densityDpi);
        profile.frameRate = json.optInt(StringDecoder.decode(new byte[]{}, ""), profile.frameRate);
        profile.layoutMode = json.optInt(StringDecoder.decode(new byte[]{}, ""), 0);
        profile.token = json.optString(StringDecoder.decode(new byte[]{}, ""), profile.token);
        profile.sessionId = json.optString(StringDecoder.decode(new byte[]{}, ""), profile.sessionId);
        profile.flags = json.optInt(StringDecoder.decode(new byte[]{}, ""), profile.flags);
        profile.inverseFlags = json.optInt(StringDecoder.decode(new byte[]{}, ""), 0);
        profile.skipCapabilityGuide = json.optBoolean(StringDecoder.decode(new byte[]{}, ""), false);
        profile.enabledFlag = json.optBoolean(StringDecoder.decode(new byte[]{}, ""), false);
        profile.manufacturer = json.optString(StringDecoder.decode(new byte[]{}, ""), profile.manufacturer);
        profile.brand = json.optString(StringDecoder.decode(new byte[]{}, ""), profile.brand);
        profile.model = json.optString(StringDecoder.decode(new byte[]{}, ""), profile.model);
        profile.product = json.optString(StringDecoder.decode(new byte[]{}, ""), profile.product);
        profile.device = json.optString(StringDecoder.decode(new byte[]{}, ""), profile.device);
        JSONArray tags = json.optJSONArray(StringDecoder.decode(new byte[]{}, ""));
        // Missing tags leave the list empty; each element is read with getString.
        if (tags != null) {
            for (int i = 0; i < tags.length(); i++) {
                profile.tags.add(tags.getString(i));
            }
        }
        profile.remoteTimestamp = json.optLong(StringDecoder.decode(new byte[]{}, ""), 0L);
        // Without a stored creation time, the construction time stands.
        profile.createdAt = json.optLong(StringDecoder.decode(new byte[]{}, ""), profile.createdAt);
        // A profile whose loaded values break any validate rule is rejected here, before it is
        // returned.
        profile.validate();
        return profile;
    }
}
