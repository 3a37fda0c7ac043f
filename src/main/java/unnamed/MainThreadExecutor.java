/*
 * Runs runnables by posting them to a Handler. The no-argument constructor targets the main looper
 * and ignores post failures, while the Handler constructor rejects any task the handler refuses.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public final class MainThreadExecutor implements Executor {
   public final byte mode;
   public final Handler handler;

   public MainThreadExecutor() {
      this.mode = 0;
      this.handler = new Handler(Looper.getMainLooper());
   }

   @Override
   public final void execute(Runnable runnable) {
      byte mode = this.mode;
      Handler handler = this.handler;
      switch(mode) {
      case 0:
         handler.post(runnable);
         break;
      case 1:
         // Throws NullPointerException for a null runnable before posting.
         runnable.getClass();
         if (!handler.post(runnable)) {
            throw new RejectedExecutionException(handler + " is shutting down");
         }
      }

   }

   public MainThreadExecutor(Handler handler) {
      this.mode = 1;
      this.handler = handler;
   }
}
