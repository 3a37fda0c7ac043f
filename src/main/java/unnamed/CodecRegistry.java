/*
 * Lists the device's regular media codecs once, when the class is first initialized.
 */
package unnamed;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

public final class CodecRegistry {
    public static final MediaCodecInfo[] CODEC_INFOS = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
}
