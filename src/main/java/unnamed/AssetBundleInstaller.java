/*
 * Copies the files listed in a bundled JSON manifest from the app assets into a tree under vmDir,
 * where each item names an asset and a target path. A target whose bytes already match is left
 * alone. Otherwise the bytes go to a temporary file in the target's directory, which is synced,
 * recorded with the item's mode and then atomically moved over the target, so the target is
 * replaced in one step. If any file changed, a count message goes to the log consumer.
 */
package unnamed;

import android.content.Context;
import android.system.ErrnoException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AssetBundleInstaller {
    public static void installAssets(Context context, File vmDir, Consumer log)
            throws ErrnoException, IOException, JSONException {
        JSONArray bundle = AssetCacheInstaller.readManifest(context).optJSONArray(StringDecoder.decode(new byte[]{}, ""));
        // A manifest without this array installs nothing.
        if (bundle == null) return;
        Path root = vmDir.toPath();
        int installed = 0;
        byte[] buffer = new byte[8192];
        for (int i = 0; i < bundle.length(); i++) {
            JSONObject item = bundle.getJSONObject(i);
            Path target = AssetCacheInstaller.resolveEntryPath(root, item.getString(StringDecoder.decode(new byte[]{}, "")));
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            try (InputStream input = context.getAssets().open(item.getString(StringDecoder.decode(new byte[]{}, "")))) {
                // The whole asset is read into memory so it can be compared byte for byte with the
                // current target.
                for (int n; (n = input.read(buffer)) >= 0; ) content.write(buffer, 0, n);
            }
            byte[] bytes = content.toByteArray();
            // With NOFOLLOW_LINKS a symlink at the target never counts as up to date, so it is
            // replaced by a regular file.
            if (Files.isRegularFile(target, LinkOption.NOFOLLOW_LINKS) && Arrays.equals(bytes, Files.readAllBytes(target))) {
                continue;
            }
            Files.createDirectories(target.getParent());
            Path temp = Files.createTempFile(target.getParent(), StringDecoder.decode(new byte[]{}, ""),
                    StringDecoder.decode(new byte[]{}, ""));
            try {
                try (FileOutputStream output = new FileOutputStream(temp.toFile())) {
                    output.write(bytes);
                    output.getFD().sync();
                }
                // 0644 is the octal mode used when the item has none.
                AssetCacheInstaller.recordEntry(root, temp, item.optInt(StringDecoder.decode(new byte[]{}, ""), 0644));
                Files.move(temp, target, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
            } finally {
                // Removes the temporary file if writing or moving failed; after a successful move
                // it is gone and this does nothing.
                Files.deleteIfExists(temp);
            }
            // Runs after the move so the directory holding the renamed file is synced too.
            AssetCacheInstaller.syncDirectory(target.getParent());
            installed++;
        }
        if (installed > 0) {
            log.accept(StringDecoder.decode(new byte[]{}, "") + installed + StringDecoder.decode(new byte[]{}, ""));
        }
    }
}
