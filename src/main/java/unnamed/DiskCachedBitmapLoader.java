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
    public final String cacheDir, url;

    public DiskCachedBitmapLoader(ServerConfig appDetail, Context context, String cacheDir, String url) {
        this.info = appDetail;
        this.context = context;
        this.cacheDir = cacheDir;
        this.url = url;
    }

    @Override
    public final void run() {
        ServerConfig appDetail = info;
        Context context = this.context;
        String cacheDir = this.cacheDir;
        String url = this.url;
        Bitmap bitmap = null;
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(StringDecoder.decode(new byte[]{}, ""))
                    .digest((StringDecoder.decode(new byte[]{}, "") + appDetail.key
                            + StringDecoder.decode(new byte[]{}, "") + appDetail.expiryTime)
                            .getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format(Locale.ROOT, StringDecoder.decode(new byte[]{}, ""), b & 255));
            }
            Path resolve = VmManager.getInstance(context).getVmDir(cacheDir).toPath()
                    .resolve(StringDecoder.decode(new byte[]{}, ""));
            Path resolve2 = resolve.resolve(sb + StringDecoder.decode(new byte[]{}, ""));
            if (Files.isRegularFile(resolve2, LinkOption.NOFOLLOW_LINKS) && Files.size(resolve2) <= 49152) {
                bitmap = BitmapCache.decodeBitmap(Files.readAllBytes(resolve2));
                if (bitmap == null) {
                    Files.deleteIfExists(resolve2);
                }
            }
            if (bitmap == null && GuestControl.active) {
                if (cacheDir.equals(GuestRuntimeManager.getInstance(context).getCurrentRuntimeId())) {
                    String optString = GuestControl.request(appDetail.toJson().put(
                            StringDecoder.decode(new byte[]{}, ""),
                            StringDecoder.decode(new byte[]{}, "")), -1, 5000)
                            .optString(StringDecoder.decode(new byte[]{}, ""));
                    if (optString.startsWith(StringDecoder.decode(new byte[]{}, ""))) {
                        int comma = optString.indexOf(44);
                        if (comma >= 0) {
                            optString = optString.substring(comma + 1);
                        }
                    }
                    byte[] readAllBytes = Base64.decode(optString, 0);
                    bitmap = BitmapCache.decodeBitmap(readAllBytes);
                    if (bitmap != null) {
                        Files.createDirectories(resolve);
                        if (Files.isDirectory(resolve, LinkOption.NOFOLLOW_LINKS)) {
                            Path createTempFile = Files.createTempFile(resolve,
                                    StringDecoder.decode(new byte[]{}, ""),
                                    StringDecoder.decode(new byte[]{}, ""));
                            try {
                                Files.write(createTempFile, readAllBytes);
                                Files.move(createTempFile, resolve2, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
                            } finally {
                                Files.deleteIfExists(createTempFile);
                            }
                        } else {
                            throw new IOException(StringDecoder.decode(new byte[]{}, ""));
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.d(StringDecoder.decode(new byte[]{}, ""),
                    StringDecoder.decode(new byte[]{}, ""));
        }
        if (bitmap != null) {
            BitmapCache.cache.put(url, bitmap);
        }
        BitmapCache.mainHandler.post(new DispatchRunnable(url, bitmap, (byte) 1));
    }
}
