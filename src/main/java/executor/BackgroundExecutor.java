/*
 * A fresh, unpooled thread per call; nothing joins it or caps how many run.
 */
package executor;

import java.util.concurrent.Executor;

/**
 * Runs each runnable on a thread of its own, off the calling thread.
 */
public final class BackgroundExecutor implements Executor {
   @Override
   public void execute(Runnable runnable) {
      new Thread(runnable).start();
   }
}
