/*
 * One callback object that serves several roles, each casting owner to its own host type: update
 * state observer, window insets listener, toolbar menu click, chip group change, and a plain HTTP
 * fetch of the owner's url. An owner of any other type makes that callback throw
 * ClassCastException.
 */
package unnamed;

import android.view.MenuItem;
import android.view.View;
import android.widget.Toolbar;

import com.dalbelix.app.DisplayActivity;
import com.google.android.material.chip.ChipGroup;
import com.dalbelix.app.update.UpdateUi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

public final class ActionHandler implements ObserverCallback, CompatInsetsListener, Toolbar.OnMenuItemClickListener, ChipGroup.OnCheckedStateChangeListener {
    /**
     * Untyped so one class can serve several hosts; each callback casts it.
     */
    public final Object owner;

    public ActionHandler(Object owner, byte kind) {
        this.owner = owner;
    }

    @Override
    public final void onChanged(Object value) {
        ((UpdateUi) owner).checkUpdateState();
    }

    @Override
    public final WindowInsetsCompat2 applyWindowInsets(View view, WindowInsetsCompat2 insets) {
        DisplayActivity activity = (DisplayActivity) owner;
        // Stores the selected insets on the activity and recomputes its layout; the insets are
        // returned as received.
        activity.windowInsets = insets.insets.getInsetsForType(647);
        activity.updateLayoutBounds();
        return insets;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        ((VmEditorPage) owner).save();
        // Returns true so the click counts as handled once saving is started.
        return true;
    }

    @Override
    public final void onCheckedChanged(ChipGroup group, List<Integer> checkedIds) {
        ((FrameRateSettings) owner).updateHints();
    }

    /**
     * Fetches the owner's url with a GET and returns the body as UTF-8 text. Connect and read each
     * time out after 15 s, caching is off, and any status other than 200 throws an IOException
     * that carries the code.
     */
    public final String currentState() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(((KeyHolder) owner).url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setUseCaches(false);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(StringDecoder.decode(new byte[]{}, "") + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    // Checked after each write, so the body in memory tops out at 65536 + 8192 =
                    // 73728 bytes before the IOException.
                    if (out.size() > 65536) {
                        throw new IOException(StringDecoder.decode(new byte[]{}, ""));
                    }
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs on success, error status and overflow alike, releasing the connection.
            connection.disconnect();
        }
    }
}
