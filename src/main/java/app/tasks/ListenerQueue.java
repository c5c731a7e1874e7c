/*
 * Holds listeners in a concurrent first-in, first-out queue. flush polls each one out before
 * calling it, so two threads flushing at once never hand one listener the task twice.
 */
package app.tasks;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A task's queued listeners; each is handed the task once, in the order queued.
 */
public final class ListenerQueue {
   private final Queue<OnCompleteListener> queue = new ConcurrentLinkedQueue<>();

   public final void add(OnCompleteListener listener) {
      queue.add(listener);
   }

   public final void flush(Task task) {
      OnCompleteListener listener;
      while ((listener = queue.poll()) != null) {
         listener.onComplete(task);
      }
   }
}
