package unnamed;

import java.util.ArrayList;

public final class ShareRequest {
    public final String source;
    public final String destination;
    public final ArrayList items;

    public ShareRequest(String source, String destination, ArrayList items) {
        this.source = source;
        this.destination = destination;
        this.items = items;
    }
}
