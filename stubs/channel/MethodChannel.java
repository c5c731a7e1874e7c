// Stands in for the Flutter engine's method channel: a named channel between the Dart side and the
// app. The app sets its handler and calls the Dart side with invokeMethod; the Dart side (the
// examples and the tests) sends calls by channel name and reads what the app invoked.
package channel;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import messaging.CallHandler;
import messaging.MethodCall;

public final class MethodChannel {
   private static final Map<String, MethodChannel> channels = new ConcurrentHashMap<>();

   /** The calls that the app made to the Dart side, as method and arguments, in order. */
   public final List<Map.Entry<String, Object>> invoked = new CopyOnWriteArrayList<>();
   private volatile CallHandler handler;

   public MethodChannel(String name) {
      // Registers on construction, replacing any channel of that name, whereas Flutter registers
      // with its messenger when the handler is set.
      channels.put(name, this);
   }

   public static MethodChannel named(String name) {
      return channels.get(name);
   }

   public void setMethodCallHandler(CallHandler handler) {
      this.handler = handler;
   }

   public void invokeMethod(String method, Object arguments) {
      // Only records the call: unlike Flutter, nothing reaches a Dart side, and there is no result
      // callback.
      invoked.add(new AbstractMap.SimpleEntry<>(method, arguments));
   }

   /** The Dart side's call on the named channel; the reply holds the app's answer once it comes. */
   public static Reply send(String channel, String method, Map<String, Object> arguments) {
      Reply reply = new Reply();
      channels.get(channel).handler.onMethodCall(new MethodCall(method, arguments), reply);
      return reply;
   }

   public static final class Reply implements ResultCallback {
      public boolean answered;
      public boolean notImplemented;
      public Object value;
      public String code;
      public String message;

      @Override
      public void success(Object result) {
         answered = true;
         value = result;
      }

      @Override
      public void error(String code, String message, Object details) {
         answered = true;
         this.code = code;
         this.message = message;
      }

      @Override
      public void notImplemented() {
         answered = true;
         notImplemented = true;
      }

      @Override
      public String toString() {
         return !answered ? "(no answer yet)" : notImplemented ? "notImplemented"
               : code != null ? "error " + code + ": " + message : "success " + value;
      }
   }
}
