/*
 * Receives the task itself, so it can read any of the three ends.
 */
package app.tasks;

/**
 * The caller's own listener for any end of a task, run by the complete variant of
 * TaskListenerWrapper.
 */
public interface CompletionCallback {
   void onComplete(Task task);
}
