/*
 * Maps a finished task, passed untyped, to the TaskImpl chained after it.
 */
package app.tasks;

public interface Continuation {
   TaskImpl then(Object task);
}
