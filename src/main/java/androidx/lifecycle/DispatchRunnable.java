package androidx.lifecycle;

import app.tasks.OnCanceledListener;
import app.tasks.TaskListenerWrapper;

/**
 * Runs a canceled task's listener on the executor it was given.
 */
public final class DispatchRunnable implements Runnable {
   public final int variant;
   public final Object owner;

   public DispatchRunnable(int variant, Object owner) {
      this.variant = variant;
      this.owner = owner;
   }

   @Override
   public final void run() {
      // 6, the only variant: the canceled wrapper's listener.
      TaskListenerWrapper wrapper = (TaskListenerWrapper) owner;
      synchronized (wrapper.continuation) {
         ((OnCanceledListener) wrapper.resultTask).onCanceled();
      }
   }
}
