/*
 * Runs one of two jobs picked by a byte id fixed at construction: id 0 does a single traced emoji
 * step, and any other id keeps repeating itself on the audio main handler.
 */
package unnamed;

import android.os.Trace;

import com.dalbelix.app.hardware.audio.HostAudioManager;

// Task 0 loads emoji support once; any other id re-polls the host audio state every 500 ms.
public final class DeferredTask implements Runnable {
   public final byte taskId;

   public DeferredTask(byte taskId) {
      this.taskId = taskId;
   }

   @Override
   public final void run() {
      switch (taskId) {
         case 0:
            try {
               Trace.beginSection("EmojiCompat.EmojiCompatInitializer.run");

               if (EmojiSupport.instance != null) {
                  EmojiSupport.getInitializer().releaseAll();
               }
               break;
            } finally {
               // Runs even if releaseAll throws, so every beginSection is paired with an end.
               Trace.endSection();
            }
         default:
            // A zero native handle stops the 500 ms loop.
            if (HostAudioManager.nativeHandle != 0L) {
               HostAudioManager.updateCaptureAllowed();
               HostAudioManager.mainHandler.postDelayed(this, 500L);
            }
      }
   }
}
