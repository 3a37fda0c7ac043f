/*
 * Immutable playback snapshot with item, timeline and index; progressPercent turns it into a
 * whole-number percentage.
 */
package unnamed;

public final class PlaybackProgress {
   public final CacheStatus item;
   public final LaunchMode timeline;
   public final long position;
   public final long duration;
   public final int index;

   public PlaybackProgress(CacheStatus item, LaunchMode timeline, long position, long duration, int index) {
      this.item = item;
      this.timeline = timeline;
      this.position = position;
      this.duration = duration;
      this.index = index;
   }

   public final int progressPercent() {
      // E.g. 30 of 120 gives 25; duration 0 or less gives 0, and overruns cap at 100.
      return this.duration <= 0L ? 0 : (int)Math.min(100.0, (double)this.position / this.duration * 100.0);
   }
}
