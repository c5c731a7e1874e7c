/*
 * Keeps completion state in four volatile fields written together under lock. completeWith sets
 * them once and then flushes the listener queue. addOnCompleteListener queues first and flushes on
 * its own if the task is already done, so a listener added at any moment is handed the task
 * exactly once.
 */
package app.tasks;

import common.Checks;

import java.util.concurrent.Executor;

/**
 * The task that TaskCompletionSource completes: it completes once, with a result, an exception or
 * a cancel, and then hands itself to its queued listeners.
 */
public final class TaskImpl extends Task {
   public final Object lock = new Object();
   public final ListenerQueue listeners = new ListenerQueue();
   // Written under lock; isSuccessful, which reads three of them, reads under it too.
   public volatile boolean complete;
   public volatile boolean canceled;
   public volatile Object result;
   public volatile Exception exception;

   /**
    * A null result is allowed and still counts as success.
    */
   public final void setResult(Object result) {
      completeWith(result, null, false);
   }

   public final void setException(Exception exception) {
      // Rejecting null keeps a non-null exception the sole mark of failure.
      Checks.checkNotNull(exception, "Exception must not be null");
      completeWith(null, exception, false);
   }

   public final void cancel() {
      completeWith(null, null, true);
   }

   private void completeWith(Object result, Exception exception, boolean canceled) {
      synchronized (lock) {
         // A second end of any kind throws, leaving the first end as it was.
         if (complete) {
            throw new IllegalStateException("Task is already complete");
         }
         this.complete = true;
         this.result = result;
         this.exception = exception;
         this.canceled = canceled;
      }
      // As in TaskCompletionSource, listeners are flushed after the lock is released.
      listeners.flush(this);
   }

   @Override
   public final TaskImpl addOnCompleteListener(Executor executor, OnSuccessListener listener) {
      // Routes through the wrapper so the listener runs on executor; the tests see nothing run
      // until the executor's queued runnables are run.
      return addOnCompleteListener(new TaskListenerWrapper(executor, listener));
   }

   /**
    * Queues any listener; on a task that is already complete it is told at once.
    */
   public final TaskImpl addOnCompleteListener(OnCompleteListener listener) {
      // Queuing before the check closes the gap: a completion that lands after the check still
      // finds this listener in the queue.
      listeners.add(listener);
      synchronized (lock) {
         if (!complete) {
            return this;
         }
      }
      listeners.flush(this);
      return this;
   }

   @Override
   public final Exception getException() {
      return exception;
   }

   @Override
   public final Object getResult() {
      return result;
   }

   @Override
   public final boolean isCanceled() {
      return canceled;
   }

   @Override
   public final boolean isComplete() {
      return complete;
   }

   @Override
   public final boolean isSuccessful() {
      synchronized (lock) {
         return complete && !canceled && exception == null;
      }
   }
}
