/*
 * Throws NullPointerException with the given message when the value is null; otherwise returns.
 */
package common;

public final class Checks {
   private Checks() {
   }

   public static void checkNotNull(Object value, String message) {
      if (value == null) {
         throw new NullPointerException(message);
      }
   }
}
