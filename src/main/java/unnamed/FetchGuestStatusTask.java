/*
 * Asks the guest through GuestControl for a status flag tied to a request id, then hands the
 * result to the activity's main-thread handler. The query runs only while the activity's pause
 * counter still equals the session id given at construction; otherwise, or when the request
 * throws, the flag stays false. The ActivityStateTask carrying request, flag and session is posted
 * after the try, whether the query ran, succeeded or failed.
 */
package unnamed;

import android.util.Log;

import com.dalbelix.app.DisplayActivity;
import com.dalbelix.app.apps.GuestControl;

import java.util.Locale;

import org.json.JSONObject;

public final class FetchGuestStatusTask implements Runnable {
    public final DisplayActivity activity;
    public final long sessionId;
    public final long requestId;

    public FetchGuestStatusTask(DisplayActivity activity, long sessionId, long requestId) {
        this.activity = activity;
        this.sessionId = sessionId;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        DisplayActivity target = this.activity;
        long session = this.sessionId;
        long request = this.requestId;
        int defaultFlag = DisplayActivity.DEFAULT_FLAG;
        boolean active = false;

        try {
            // Only ask the guest while the session is still current
            if (target.pauseCounter == session) {
                // optBoolean yields false when the reply lacks the key.
                active = GuestControl.request(new JSONObject()
                        .put(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""))
                        .put(StringDecoder.decode(new byte[]{}, ""), String.format(Locale.ROOT, StringDecoder.decode(new byte[]{}, ""), Long.valueOf(request))), -1, 2000)
                        .optBoolean(StringDecoder.decode(new byte[]{}, ""));
            }
        } catch (Exception e) {
            Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), e);
        }

        target.mainHandler.post(new ActivityStateTask(target, request, active, session));
    }
}
