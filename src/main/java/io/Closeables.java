package io;

import java.io.Closeable;
import java.io.IOException;

public final class Closeables {
   private Closeables() {
   }

   /**
    * Closes the stream after a failure: a close failure is added to cause as suppressed, or thrown
    * when there is no cause.
    */
   public static void closeFinally(Closeable closeable, Throwable cause) throws IOException {
      try {
         closeable.close();
      } catch (IOException | RuntimeException e) {
         if (cause == null) {
            throw e;
         }
         cause.addSuppressed(e);
      }
   }
}
