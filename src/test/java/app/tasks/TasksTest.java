/*
 * Exercises the task library through TaskImpl and TaskCompletionSource. It covers single
 * completion, listener dispatch by end and executor, continuations that copy a later task's end,
 * and the two shared executors. describe and finish give every test the same three ends, which are
 * matched against ends.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {
   private static final Executor direct = Runnable::run;
   private static final Exception boom = new Exception("boom");
   private static final String[] ends = {"success x", "failure boom", "canceled"};

   /**
    * Cancel is tested before exception, the same order ListenerRunnable uses to decide an end.
    */
   private static String describe(Task task) {
      return !task.isComplete() ? "pending" : task.isCanceled() ? "canceled"
            : task.getException() != null ? "failure " + task.getException().getMessage() : "success " + task.getResult();
   }

   private static void finish(TaskImpl task, int end) {
      if (end == 0) {
         task.setResult("x");
      } else if (end == 1) {
         task.setException(boom);
      } else {
         task.cancel();
      }
   }

   @Test
   public void completesOnceAndReadsBack() {
      TaskCompletionSource source = new TaskCompletionSource();
      source.setResult("x");
      // A second set throws, while trySetException returns false and trySetResult leaves x in
      // place.
      assertThrows(IllegalStateException.class, () -> source.setResult("y"));
      assertFalse(source.trySetException(boom));
      source.trySetResult("z");
      assertEquals(ends[0], describe(source.task));
      assertTrue(source.task.isSuccessful());

      TaskCompletionSource failed = new TaskCompletionSource();
      // A null exception is rejected even by the try form, before the task completes.
      assertThrows(NullPointerException.class, () -> failed.trySetException(null));
      assertTrue(failed.trySetException(boom));
      assertThrows(IllegalStateException.class, () -> failed.setException(new Exception()));
      assertEquals(ends[1], describe(failed.task));
      assertFalse(failed.task.isSuccessful());
   }

   @Test
   public void eachListenerRunsOnItsExecutorForItsKindOfEndOnly() {
      // Expected log for each end, in queue order: only the matching listener and the complete
      // callback write.
      String[][] told = {{"success x", "complete"}, {"failure boom", "complete"}, {"complete", "canceled"}};
      for (int end = 0; end < 3; end++) {
         // Listeners are queued both before and after completion, and both orders must give the
         // same log.
         for (boolean queuedBefore : new boolean[] {true, false}) {
            TaskImpl task = new TaskImpl();
            List<Runnable> queued = new ArrayList<>();
            // The executor only collects runnables, so nothing may run until they are run below;
            // this proves no listener runs inline.
            Executor executor = queued::add;
            List<String> log = new ArrayList<>();
            Runnable listen = () -> {
               task.addOnCompleteListener(executor, result -> log.add("success " + result));
               task.addOnCompleteListener(new TaskListenerWrapper(executor, (FailureListener) e -> log.add("failure " + e.getMessage())));
               task.addOnCompleteListener(new TaskListenerWrapper(executor, (CompletionCallback) t -> log.add("complete")));
               task.addOnCompleteListener(new TaskListenerWrapper(executor, (OnCanceledListener) () -> log.add("canceled")));
            };
            if (queuedBefore) {
               listen.run();
            }
            finish(task, end);
            if (!queuedBefore) {
               listen.run();
            }
            assertTrue(log.isEmpty());
            queued.forEach(Runnable::run);
            assertEquals(List.of(told[end]), log);
         }
      }
   }

   @Test
   public void continuationsCopyTheNextTasksEndOntoTheirResultTask() {
      for (int end = 0; end < 3; end++) {
         TaskImpl source = new TaskImpl();
         TaskImpl next = new TaskImpl();
         TaskImpl viaWrapper = new TaskImpl();
         TaskImpl viaDelegate = new TaskImpl();
         // Both paths return next from a successful source, so neither result task may end until
         // next does.
         source.addOnCompleteListener(new TaskListenerWrapper(direct, task -> next, viaWrapper));
         source.addOnCompleteListener(new TaskDelegate(direct, result -> result.equals("first") ? next : null, viaDelegate, 0));
         source.setResult("first");
         assertEquals("pending", describe(viaWrapper));
         assertEquals("pending", describe(viaDelegate));
         finish(next, end);
         assertEquals(ends[end], describe(viaWrapper));
         assertEquals(ends[end], describe(viaDelegate));
      }

      TaskImpl failed = new TaskImpl();
      TaskImpl viaDelegate = new TaskImpl();
      // The failure reaches viaDelegate even though the handler would return a task that never
      // ends, so the handler can't be on that path.
      failed.addOnCompleteListener(new TaskDelegate(direct, result -> new TaskImpl(), viaDelegate, 1));
      failed.setException(boom);
      assertEquals(ends[1], describe(viaDelegate));

      TaskImpl viaNull = new TaskImpl();
      // addOnCompleteListener returns the task, so it can be completed in the same expression; the
      // null continuation becomes a NullPointerException failure.
      new TaskImpl().addOnCompleteListener(new TaskListenerWrapper(direct, task -> null, viaNull)).setResult("x");
      assertTrue(viaNull.getException() instanceof NullPointerException);
   }

   @Test
   public void sharedExecutorsRunOffTheCallerAndOnTheMainLooper() throws Exception {
      CompletableFuture<Thread> background = new CompletableFuture<>();
      // The background executor must finish within five seconds, on a thread other than the
      // test's.
      Tasks.backgroundExecutor.execute(() -> background.complete(Thread.currentThread()));
      assertNotSame(Thread.currentThread(), background.get(5, TimeUnit.SECONDS));

      List<Thread> main = new ArrayList<>();
      Tasks.mainThreadExecutor.execute(() -> main.add(Thread.currentThread()));
      // The posted runnable waits until the paused looper is idled, and then runs on the looper's
      // thread.
      assertTrue(main.isEmpty());
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(List.of(Looper.getMainLooper().getThread()), main);
   }
}
