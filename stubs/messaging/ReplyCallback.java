// Stands in for the Flutter engine's method channel: the reply that the channel hands a handler.
package messaging;

import channel.ResultCallback;

public interface ReplyCallback extends ResultCallback {
}
