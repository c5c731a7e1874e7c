/*
 * Acts as the producer side of a TaskImpl: the holder completes the task with a result or an
 * exception, and consumers read task. The try variants complete it only if it is not already
 * complete, setting the fields under task.lock and then flushing the listeners outside the lock.
 */
package app.tasks;

import common.Checks;

public final class TaskCompletionSource {
   public final TaskImpl task = new TaskImpl();

   public final void setException(Exception exception) {
      task.setException(exception);
   }

   public final void setResult(Object result) {
      task.setResult(result);
   }

   public final boolean trySetException(Exception exception) {
      TaskImpl task = this.task;
      Checks.checkNotNull(exception, "Exception must not be null");
      synchronized (task.lock) {
         // A second completion returns false and keeps the first outcome.
         if (task.complete) {
            return false;
         }
         task.complete = true;
         task.exception = exception;
      }
      task.listeners.flush(task);
      return true;
   }

   /**
    * A null result is accepted, and a repeat call is silently ignored.
    */
   public final void trySetResult(Object result) {
      TaskImpl task = this.task;
      synchronized (task.lock) {
         if (task.complete) {
            return;
         }
         task.complete = true;
         task.result = result;
      }
      task.listeners.flush(task);
   }
}
