/*
 * One runnable class serves every listener kind, switching on variant. The delegate cases read the
 * task's end: a failure or cancel goes straight onto the delegate, and a success runs its handler.
 * The wrapper cases call the single listener held in the wrapper's resultTask field. The
 * continuation case runs the continuation and follows the task it returns. forward is the shared
 * tail that ties a returned task's end to the owner.
 */
package dispatch;

import app.tasks.CompletionCallback;
import app.tasks.Continuation;
import app.tasks.FailureListener;
import app.tasks.OnCanceledListener;
import app.tasks.OnSuccessListener;
import app.tasks.Task;
import app.tasks.TaskDelegate;
import app.tasks.TaskImpl;
import app.tasks.TaskListenerWrapper;

import java.util.concurrent.Executor;

/**
 * Runs a listener of a completed task on the executor it was given. 5 and 6: a TaskDelegate's
 * handler; 7: a complete wrapper's callback; 8: a failure wrapper's listener; 9: a success
 * wrapper's listener; 10: a continuation wrapper's continuation.
 */
public final class ListenerRunnable implements Runnable {
   public final Object owner;
   public final Object task;
   public final int variant;

   /**
    * The boolean is accepted but never stored.
    */
   public ListenerRunnable(Object owner, Object task, int variant, boolean unused) {
      this.owner = owner;
      this.task = task;
      this.variant = variant;
   }

   @Override
   public final void run() {
      Task task = (Task) this.task;
      switch (variant) {
         case 5:
         case 6: {
            // Both types take one path: a failed or canceled task is copied on, else the handler
            // continues the chain.
            TaskDelegate delegate = (TaskDelegate) owner;
            // Cancel is checked first, so a canceled task goes to onCanceled whatever its
            // exception field holds.
            if (task.isCanceled()) {
               delegate.onCanceled();
            } else if (task.getException() != null) {
               delegate.onFailure(task.getException());
            } else {
               // The handler gets only a successful result; the task it returns is then followed
               // to its own end.
               forward(delegate.handler.then(task.getResult()), delegate.executor, delegate);
            }
            return;
         }
         case 7:
         case 8:
         case 9: {
            TaskListenerWrapper wrapper = (TaskListenerWrapper) owner;
            // Each call runs while holding the monitor of the wrapper's continuation field, the
            // same monitor DispatchRunnable holds for cancel.
            synchronized (wrapper.continuation) {
               if (variant == 7) {
                  ((CompletionCallback) wrapper.resultTask).onComplete(task);
               } else if (variant == 8) {
                  ((FailureListener) wrapper.resultTask).onFailure(task.getException());
               } else {
                  ((OnSuccessListener) wrapper.resultTask).onSuccess(task.getResult());
               }
            }
            return;
         }
         default: {
            TaskListenerWrapper wrapper = (TaskListenerWrapper) owner;
            TaskImpl next;
            // An exception thrown by the continuation becomes the wrapper's failure instead of
            // escaping into the executor.
            try {
               next = ((Continuation) wrapper.continuation).then(task);
            } catch (Exception e) {
               wrapper.onFailure(e);
               return;
            }
            // A null next task fails the wrapper with a NullPointerException, as the tests expect.
            if (next == null) {
               wrapper.onFailure(new NullPointerException("Continuation returned null"));
               return;
            }
            forward(next, wrapper.executor, wrapper);
            return;
         }
      }
   }

   // Copies next's success, failure or cancel onto the owner's own listeners.
   private static <T extends OnSuccessListener & FailureListener & OnCanceledListener> void forward(TaskImpl next,
         Executor executor, T owner) {
      // Three wrappers, one per kind of end: whichever end next reaches is passed on, and the
      // other two stay silent.
      next.addOnCompleteListener(new TaskListenerWrapper(executor, (OnSuccessListener) owner));
      next.addOnCompleteListener(new TaskListenerWrapper(executor, (FailureListener) owner));
      next.addOnCompleteListener(new TaskListenerWrapper(executor, (OnCanceledListener) owner));
   }
}
