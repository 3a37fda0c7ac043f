/*
 * Callers set state, stage, bytesDone and count directly, then call emit, which packs them with
 * totalBytes into a PlaybackProgress for the listener. setStage always forces a report.
 */
package unnamed;

import android.os.SystemClock;

import java.util.function.Consumer;

/**
 * Reports progress to the listener at most once every 250 ms unless an update is forced.
 */
public final class ProgressThrottle {
   public CacheStatus state = CacheStatus.IDLE;
   public LaunchMode stage = LaunchMode.DEFAULT;
   public long bytesDone;
   public int count;
   public final long totalBytes;
   public long lastEmitTime;
   public final Consumer<PlaybackProgress> listener;

   public ProgressThrottle(Consumer<PlaybackProgress> listener, long totalBytes) {
      this.listener = listener;
      this.totalBytes = totalBytes;
   }

   public final void emit(boolean force) {
      Consumer<PlaybackProgress> progress = this.listener;
      // A null listener turns every emit into a no-op.
      if (progress != null) {
         long now = SystemClock.uptimeMillis();
         // With the last report at 1000 ms, a call at 1200 is dropped and one at 1250 is sent.
         if (force || now - this.lastEmitTime >= 250L) {
            this.lastEmitTime = now;
            progress.accept(new PlaybackProgress(this.state, this.stage, this.bytesDone, this.totalBytes, this.count));
         }
      }
   }

   public final void setStage(LaunchMode next) {
      this.stage = next;
      this.emit(true);
   }
}
