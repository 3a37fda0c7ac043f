/*
 * Read-only view of a content payload: its clip, source, flags and a platform ContentInfo.
 */
package unnamed;

import android.content.ClipData;
import android.view.ContentInfo;

public interface ContentInfoSource {
    int getSource();

    ClipData getClip();

    ContentInfo toContentInfo();

    int getFlags();
}
