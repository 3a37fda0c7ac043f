/*
 * Listener that receives a status text together with a busy flag whenever the status changes.
 */
package unnamed;

public interface GuestMessageListener {
    void onStatusChanged(String status, boolean busy);
}
