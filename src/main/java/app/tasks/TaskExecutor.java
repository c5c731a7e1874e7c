/*
 * Posts to a new Handler on each call, so even a main-thread caller's runnable runs later, not
 * inline.
 */
package app.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs each runnable on the main looper.
 */
public final class TaskExecutor implements Executor {
   @Override
   public void execute(Runnable runnable) {
      new Handler(Looper.getMainLooper()).post(runnable);
   }
}
