/*
 * Loads an app's icon bitmap for a VM, first from a per-VM disk cache and otherwise from the
 * guest. The cache file name is a MessageDigest of the app's key and expiry time, so a new key or
 * expiry time leads to a new file. A guest reply that decodes is written to disk through a temp
 * file. The result, even when null, is handed to the main thread under the url.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import com.dalbelix.app.apps.GuestControl;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.Locale;

public final class DiskCachedBitmapLoader implements Runnable {
    public final ServerConfig info;
    public final Context context;
    public final String vmId, url;

    public DiskCachedBitmapLoader(ServerConfig appDetail, Context context, String vmId, String url) {
        this.info = appDetail;
        this.context = context;
        this.vmId = vmId;
        this.url = url;
    }

    @Override
    public final void run() {
        ServerConfig appDetail = info;
        Context context = this.context;
        String vmId = this.vmId;
        String url = this.url;
        Bitmap bitmap = null;
        try {
            StringBuilder sb = new StringBuilder();
            // Masking each digest byte with 255 formats it as an unsigned value from 0 to 255
            // instead of a negative number; the formatted bytes are joined to form the file name.
            for (byte b : MessageDigest.getInstance(StringDecoder.decode(new byte[]{}, ""))
                    .digest((StringDecoder.decode(new byte[]{}, "") + appDetail.key
                            + StringDecoder.decode(new byte[]{}, "") + appDetail.expiryTime)
                            .getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format(Locale.ROOT, StringDecoder.decode(new byte[]{}, ""), b & 255));
            }
            Path iconDir = VmManager.getInstance(context).getVmDir(vmId).toPath()
                    .resolve(StringDecoder.decode(new byte[]{}, ""));
            Path iconFile = iconDir.resolve(sb + StringDecoder.decode(new byte[]{}, ""));
            // NOFOLLOW_LINKS rejects a symbolic link, and a file over 49152 bytes (48 KiB) is
            // skipped without being read.
            if (Files.isRegularFile(iconFile, LinkOption.NOFOLLOW_LINKS) && Files.size(iconFile) <= 49152) {
                bitmap = BitmapCache.decodeBitmap(Files.readAllBytes(iconFile));
                if (bitmap == null) {
                    // A file that does not decode is deleted so that a fresh copy from the guest
                    // can take its place.
                    Files.deleteIfExists(iconFile);
                }
            }
            if (bitmap == null && GuestControl.active) {
                // Only the VM whose id matches the current runtime is asked; for any other VM a
                // cache miss leaves the bitmap null.
                if (vmId.equals(GuestRuntimeManager.getInstance(context).getCurrentRuntimeId())) {
                    String optString = GuestControl.request(appDetail.toJson().put(
                            StringDecoder.decode(new byte[]{}, ""),
                            StringDecoder.decode(new byte[]{}, "")), -1, 5000)
                            .optString(StringDecoder.decode(new byte[]{}, ""));
                    // For a reply with this prefix, everything up to and including the first comma
                    // is dropped, leaving the Base64 payload; with no comma the whole string is
                    // kept.
                    if (optString.startsWith(StringDecoder.decode(new byte[]{}, ""))) {
                        int comma = optString.indexOf(44);
                        if (comma >= 0) {
                            optString = optString.substring(comma + 1);
                        }
                    }
                    byte[] iconBytes = Base64.decode(optString, Base64.DEFAULT);
                    bitmap = BitmapCache.decodeBitmap(iconBytes);
                    if (bitmap != null) {
                        Files.createDirectories(iconDir);
                        if (Files.isDirectory(iconDir, LinkOption.NOFOLLOW_LINKS)) {
                            // The icon is written in full to a temp file in the same directory and
                            // then moved onto the final name, so a reader never finds a partly
                            // written icon file.
                            Path tempFile = Files.createTempFile(iconDir,
                                    StringDecoder.decode(new byte[]{}, ""),
                                    StringDecoder.decode(new byte[]{}, ""));
                            try {
                                Files.write(tempFile, iconBytes);
                                Files.move(tempFile, iconFile, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
                            } finally {
                                // After a successful move the temp file is gone and this does
                                // nothing; it only cleans up when the write or the move failed.
                                Files.deleteIfExists(tempFile);
                            }
                        } else {
                            throw new IOException(StringDecoder.decode(new byte[]{}, ""));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Failures, including a malformed Base64 reply, are only logged; a bitmap that already
            // decoded before a write failure is still cached and sent.
            Log.d(StringDecoder.decode(new byte[]{}, ""),
                    StringDecoder.decode(new byte[]{}, ""));
        }
        if (bitmap != null) {
            BitmapCache.cache.put(url, bitmap);
        }
        // This is posted even when the bitmap is null, so whoever waits on this url always hears
        // back.
        BitmapCache.mainHandler.post(new DispatchRunnable(url, bitmap, (byte) 1));
    }
}
