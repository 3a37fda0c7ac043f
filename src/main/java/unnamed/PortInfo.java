/*
 * Holds a port number taken from a constructor that also receives other values.
 */
package unnamed;

public final class PortInfo {
    public final int port;

    public PortInfo(long startTime, int pid, int port) {
        this.port = port;
    }
}
