/*
 * Casts owner to TaskListenerWrapper and calls the OnCanceledListener held in its resultTask field
 * while holding its continuation field's monitor. The variant argument isn't kept.
 */
package dispatch;

import app.tasks.OnCanceledListener;
import app.tasks.TaskListenerWrapper;

/**
 * Runs a canceled task's listener on the executor it was given.
 */
public final class DispatchRunnable implements Runnable {
   public final Object owner;

   public DispatchRunnable(int variant, Object owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      // Its callers name variant 6 alone: the canceled wrapper's listener.
      TaskListenerWrapper wrapper = (TaskListenerWrapper) owner;
      synchronized (wrapper.continuation) {
         ((OnCanceledListener) wrapper.resultTask).onCanceled();
      }
   }
}
