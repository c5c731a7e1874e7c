// Stands in for the Flutter engine's method channel: the app's side of a channel.
package messaging;

import channel.ResultCallback;

public interface CallHandler {
   void onMethodCall(MethodCall call, ResultCallback result);
}
