/*
 * Sees only a result, never an exception or cancel, so it can't tell how a task ended.
 */
package app.tasks;

/**
 * Given a successful task's result, returns the TaskImpl that continues the chain.
 */
public interface ResultContinuation {
   TaskImpl then(Object result);
}
