/*
 * Holds the shared background and main-thread executors, created once when the class loads.
 */
package app.tasks;

import executor.BackgroundExecutor;

public abstract class Tasks {
   public static final BackgroundExecutor backgroundExecutor = new BackgroundExecutor();
   public static final TaskExecutor mainThreadExecutor = new TaskExecutor();
}
