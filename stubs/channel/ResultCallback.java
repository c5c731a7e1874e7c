// Stands in for the Flutter engine's method channel: the reply to one method call.
package channel;

public interface ResultCallback {
   void success(Object result);

   void error(String code, String message, Object details);

   void notImplemented();
}
