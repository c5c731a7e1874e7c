/*
 * Read-only view of an asynchronous task's state and its result or exception, plus registration of
 * a listener run on a chosen executor.
 */
package app.tasks;

import java.util.concurrent.Executor;

public abstract class Task {
   public abstract TaskImpl addOnCompleteListener(Executor executor, OnSuccessListener listener);

   public abstract Exception getException();

   public abstract Object getResult();

   public abstract boolean isCanceled();

   public abstract boolean isComplete();

   public abstract boolean isSuccessful();
}
