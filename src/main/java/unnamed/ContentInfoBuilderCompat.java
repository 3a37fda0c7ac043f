/*
 * Static helpers that create an android.view.ContentInfo.Builder from a clip and a source, then
 * set its link URI, extras or flags by forwarding each call straight to the given builder, which
 * callers build afterwards.
 */
package unnamed;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;

public abstract class ContentInfoBuilderCompat {
    public static ContentInfo.Builder createBuilder(ClipData clip, int source) {
        return new ContentInfo.Builder(clip, source);
    }

    public static void setLinkUri(ContentInfo.Builder receiver, Uri uri) {
        receiver.setLinkUri(uri);
    }

    public static void setExtras(ContentInfo.Builder receiver, Bundle extras) {
        receiver.setExtras(extras);
    }

    public static void setFlags(ContentInfo.Builder receiver, int flags) {
        receiver.setFlags(flags);
    }
}
