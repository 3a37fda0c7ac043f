package unnamed;

import com.dalbelix.app.runtime.DalbelixService;

public final class StartTask implements Runnable {
    public final DalbelixService service;
    public final int startId;
    public final byte kind;

    public StartTask(DalbelixService service, int startId, byte kind) {
        this.service = service;
        this.startId = startId;
        this.kind = kind;
    }

    @Override
    public final void run() {
        service.stopSelfResult(startId);
    }
}
