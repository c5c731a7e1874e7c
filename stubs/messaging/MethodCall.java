// Stands in for the Flutter engine's method channel: one call, by method name, with its arguments.
package messaging;

import java.util.Map;

public final class MethodCall {
   public final String method;
   /**
    * A map only here; Flutter allows any value.
    */
   public final Map<String, Object> arguments;

   public MethodCall(String method, Map<String, Object> arguments) {
      this.method = method;
      this.arguments = arguments;
   }

   /** The argument under key, or null where it is missing. */
   @SuppressWarnings("unchecked")
   public <T> T argument(String key) {
      return arguments == null ? null : (T) arguments.get(key);
   }
}
