/*
 * Holds the outcome of a start attempt and parses it from a whitespace-separated line: timestamp,
 * port, occupied flag, then an optional message.
 */
package unnamed;

public final class StartResult {
    public final long timestamp;
    public final boolean success;
    public final String message;
    public final boolean portOccupied;
    public final int port;

    public StartResult(long timestamp, boolean success, String message, boolean portOccupied, int port) {
        this.timestamp = timestamp;
        this.success = success;
        this.message = message;
        this.portOccupied = portOccupied;
        this.port = port;
    }

    public static StartResult parse(String text) {
        // The limit of four fields keeps spaces inside the message; e.g. "1700 8080 1 port busy"
        // gives timestamp 1700, port 8080, occupied true and message "port busy".
        String[] fields = text.trim().split("\\s+", 4);
        try {
            long timestamp = Long.parseLong(fields[0]);
            int port = Integer.parseInt(fields[1]);
            int occupied = Integer.parseInt(fields[2]);
            // (occupied & ~1) is non-zero for anything but 0 or 1, negatives included.
            if (port < 0 || port > 65535 || (occupied & ~1) != 0) throw new NumberFormatException();
            return new StartResult(timestamp, true, fields.length > 3 ? fields[3] : "", occupied == 1, port);
        } catch (RuntimeException malformed) {
            return new StartResult(0L, false, "", false, 0);
        }
    }
}
