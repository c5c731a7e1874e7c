/*
 * With Runnable::run as the executor, the success listener prints inline during setResult, because
 * the task completes and flushes on the calling thread.
 */
package app.tasks;

import org.junit.Test;

/**
 * The task library's example: a task completed through TaskCompletionSource, its listener told.
 */
public class TasksExample {
   @Test
   public void run() {
      TaskCompletionSource source = new TaskCompletionSource();
      source.task.addOnCompleteListener(Runnable::run, result -> System.out.println("task succeeded: " + result));
      source.setResult("hello from app.tasks");
   }
}
