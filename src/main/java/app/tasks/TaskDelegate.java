/*
 * Bridges a completed task to a ResultContinuation by posting a ListenerRunnable to the executor
 * on completion. Its success, failure and cancel callbacks forward the outcome into the owned
 * TaskImpl. Type 0 dispatches variant 5, and any other type dispatches variant 6.
 */
package app.tasks;

import dispatch.ListenerRunnable;

import java.util.concurrent.Executor;

public final class TaskDelegate implements OnCompleteListener, OnSuccessListener, FailureListener, OnCanceledListener {
   // Selects which runnable variant is dispatched on completion.
   public final int type;
   public final Executor executor;
   public final ResultContinuation handler;
   /**
    * This downstream task is settled by onSuccess, onFailure and onCanceled.
    */
   public final TaskImpl task;

   public TaskDelegate(Executor executor, ResultContinuation handler, TaskImpl task, int type) {
      this.type = type;
      this.executor = executor;
      this.handler = handler;
      this.task = task;
   }

   /**
    * Only schedules work on the executor, with nothing run inline.
    */
   @Override
   public final void onComplete(Task completed) {
      switch (type) {
         case 0: {
            ListenerRunnable runnable = new ListenerRunnable(this, completed, 5, false);
            executor.execute(runnable);
            return;
         }
         default: {
            ListenerRunnable runnable = new ListenerRunnable(this, completed, 6, false);
            executor.execute(runnable);
            return;
         }
      }
   }

   @Override
   public void onCanceled() {
      this.task.cancel();
   }

   @Override
   public void onSuccess(Object object) {
      this.task.setResult(object);
   }

   @Override
   public void onFailure(Exception exception) {
      this.task.setException(exception);
   }
}
