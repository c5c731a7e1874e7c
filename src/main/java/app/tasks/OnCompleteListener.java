/*
 * Takes the task itself, so the listener branches on its end.
 */
package app.tasks;

/**
 * Told once that a task has completed, whatever its end.
 */
public interface OnCompleteListener {
   void onComplete(Task task);
}
