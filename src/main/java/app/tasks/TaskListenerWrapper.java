/*
 * Adapts one kind of task listener (canceled, complete, failure, success or continuation) to the
 * callback a task calls on completion. Each constructor fixes the type and what resultTask holds.
 * onComplete checks the finished task's state and, only when it matches the listener's kind, posts
 * a runnable with a variant code to the executor. The success, failure and cancel callbacks treat
 * resultTask as a TaskImpl and settle it, which matches the continuation variant.
 */
package app.tasks;

import dispatch.DispatchRunnable;
import dispatch.ListenerRunnable;

import java.util.concurrent.Executor;

public final class TaskListenerWrapper implements OnCompleteListener, OnSuccessListener, FailureListener, OnCanceledListener {
   // 0: canceled, 1: complete, 2: failure, 3: success, 4: continuation.
   public final int type;
   // Serves as the lock, or holds the continuation for the continuation variant.
   public final Object continuation;
   public final Executor executor;
   // The wrapped listener, or the result task for the continuation variant.
   public final Object resultTask;

   public TaskListenerWrapper(Executor executor, OnCanceledListener listener) {
      type = 0;
      continuation = new Object();
      this.executor = executor;
      this.resultTask = listener;
   }

   @Override
   public final void onComplete(Task task) {
      switch (type) {
         case 0:
            // Dispatches only when the task was canceled.
            if (((TaskImpl) task).canceled) {
               // The empty synchronized block only waits until no other thread holds the lock,
               // then dispatch proceeds.
               synchronized (continuation) {}
               executor.execute(new DispatchRunnable(6, this));
            }
            return;
         case 1:
            // Complete listeners run for every outcome, whether success, failure or cancellation.
            synchronized (continuation) {}
            executor.execute(new ListenerRunnable(this, task, 7, false));
            return;
         case 2:
            // Failure means neither successful nor canceled, so a canceled task never reaches a
            // failure listener.
            if (!task.isSuccessful() && !((TaskImpl) task).canceled) {
               synchronized (continuation) {}
               executor.execute(new ListenerRunnable(this, task, 8, false));
            }
            return;
         case 3:
            // Dispatches only when the task succeeded.
            if (task.isSuccessful()) {
               synchronized (continuation) {}
               executor.execute(new ListenerRunnable(this, task, 9, false));
            }
            return;
         // Continuations run for every outcome and take no lock, because continuation holds the
         // callback here.
         default: {
            ListenerRunnable runnable = new ListenerRunnable(this, task, 10, false);
            executor.execute(runnable);
            return;
         }
      }
   }

   @Override
   public void onCanceled() {
      ((TaskImpl) this.resultTask).cancel();
   }

   @Override
   public void onSuccess(Object object) {
      ((TaskImpl) this.resultTask).setResult(object);
   }

   @Override
   public void onFailure(Exception exception) {
      ((TaskImpl) this.resultTask).setException(exception);
   }

   public TaskListenerWrapper(Executor executor, CompletionCallback listener) {
      type = 1;
      continuation = new Object();
      this.executor = executor;
      this.resultTask = listener;
   }

   public TaskListenerWrapper(Executor executor, FailureListener listener) {
      type = 2;
      continuation = new Object();
      this.executor = executor;
      this.resultTask = listener;
   }

   public TaskListenerWrapper(Executor executor, OnSuccessListener listener) {
      type = 3;
      continuation = new Object();
      this.executor = executor;
      this.resultTask = listener;
   }

   /**
    * This is the only constructor that stores a caller's object in continuation; resultTask is the
    * task the callbacks settle.
    */
   public TaskListenerWrapper(Executor executor, Continuation continuation, TaskImpl resultTask) {
      type = 4;
      this.executor = executor;
      this.continuation = continuation;
      this.resultTask = resultTask;
   }
}
