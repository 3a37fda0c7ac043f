/*
 * Callback interface that receives one JSON object per onGuestMessage call.
 */
package unnamed;

import org.json.JSONObject;

public interface BootEventListener {
    void onGuestMessage(JSONObject message);
}
