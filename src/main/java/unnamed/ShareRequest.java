/*
 * Holds a source id, a label and a list of entries; the constructor's destination argument is
 * stored as label.
 */
package unnamed;

import java.util.ArrayList;

public final class ShareRequest {
    public final String source;
    public final String label;
    public final ArrayList entries;

    public ShareRequest(String source, String destination, ArrayList items) {
        this.source = source;
        this.label = destination;
        this.entries = items;
    }
}
