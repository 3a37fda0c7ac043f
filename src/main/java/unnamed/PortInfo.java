package unnamed;

public final class PortInfo {
    public final long startTime;
    public final int pid;
    public final int port;

    public PortInfo(long startTime, int pid, int port) {
        this.startTime = startTime;
        this.pid = pid;
        this.port = port;
    }
}
