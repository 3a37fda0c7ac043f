/*
 * Two tutorial dialog kinds, each pairing a string key with the resource id of its title.
 */
package unnamed;

import com.dalbelix.app.R;

public enum DialogType {
    DEVELOPER(StringDecoder.decode(new byte[]{}, ""), R.string.tutorial_developer_title),
    CHILD(StringDecoder.decode(new byte[]{}, ""), R.string.tutorial_child_title);

    public final String key;
    public final int titleRes;

    DialogType(String key, int titleRes) {
        this.key = key;
        this.titleRes = titleRes;
    }
}
