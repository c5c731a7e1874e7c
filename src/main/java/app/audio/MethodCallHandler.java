/*
 * Dispatches the audio platform-channel calls: streamed PCM16 chunks, capture start and stop,
 * one-shot voice playback from bytes or a URL, and teardown. Type 0 handles these names here, and
 * any other type forwards the call to MainActivity.onChannelMethodCall. Voice playback keeps
 * shared state on the activity (mediaPlayer, pendingPlaybackResult and tempFile), so each new clip
 * first stops the current one with reason "replaced". playVoiceBytes, playVoiceMessage and
 * startCapture hand the callback on instead of replying here, while every other recognised branch
 * replies exactly once.
 */
package app.audio;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.net.Uri;

import channel.ResultCallback;

import com.soulmate.soulmate_app.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import kotlin.io.CloseableKt;
import kotlin.text.StringsKt;

import messaging.CallHandler;
import messaging.MethodCall;

public final class MethodCallHandler implements CallHandler {
   public final int type;
   public final MainActivity activity;

   public MethodCallHandler(MainActivity activity, int type) {
      this.type = type;
      this.activity = activity;
   }

   @Override
   public final void onMethodCall(MethodCall call, ResultCallback result) {
      switch (type) {
      case 0: {
         String method = call.method;
         String defaultMessage = "语音播放失败";
         // This is the string-switch pattern, a hash match confirmed by equals; a matching hash
         // with a different name breaks out to notImplemented.
         switch (method.hashCode()) {
         case -1891873365: {
            if (!method.equals("playPcm16")) {
               break;
            }
            byte[] audio = call.argument("audio");
            if (audio == null) {
               result.error("invalid_audio", "缺少 PCM16 音频", null);
               return;
            }
            // Any exception from playPcmChunk becomes audio_playback_failed with the exception's
            // message, which may be null.
            try {
               activity.playPcmChunk(audio);
               result.success(null);
               return;
            } catch (Exception e) {
               String message = e.getMessage();
               result.error("audio_playback_failed", message, null);
               return;
            }
         }
         case -1713912937:
            if (!method.equals("stopVoiceMessage")) {
               break;
            }
            activity.stopVoicePlayback("stopped");
            result.success(null);
            return;
         case -732188444:
            if (!method.equals("stopCapture")) {
               break;
            }
            activity.stopRecording();
            result.success(null);
            return;
         case -710421331: {
            if (!method.equals("playVoiceBytes")) {
               break;
            }
            byte[] audio = call.argument("audio");
            // Null and zero-length payloads both skip to the invalid_voice_audio error below.
            if (audio != null && audio.length != 0) {
               // Stops the current clip before a new temp file is recorded on the activity.
               activity.stopVoicePlayback("replaced");
               Throwable failure;
               // Any failure while writing the temp file or starting playback ends up in the cleanup below.
               write: {
                  File file;
                  FileOutputStream stream;
                  try {
                     String mimeType = call.argument("mimeType");
                     String normalizedType = (mimeType != null ? mimeType : "").toLowerCase(Locale.ROOT);
                     // The mimeType is lowercased first, so "audio/MPEG" gives .mp3, while any
                     // other value, including a missing mimeType, gives .wav.
                     file = File.createTempFile("soulmate_voice_",
                           !StringsKt.contains(normalizedType, "mpeg", false) && !StringsKt.contains(normalizedType, "mp3", false) ? ".wav" : ".mp3",
                           activity.getCacheDir());
                     // Recorded on the activity before it is opened so the cleanup path can find
                     // and delete it.
                     activity.tempFile = file;
                     stream = new FileOutputStream(file);
                  } catch (Exception e) {
                     failure = e;
                     break write;
                  }
                  try {
                     stream.write(audio);
                  } catch (Throwable writeError) {
                     // closeFinally closes the stream while keeping the write error as the primary
                     // one, and the error is then rethrown so the catch can route it to the
                     // cleanup.
                     try {
                        CloseableKt.closeFinally(stream, writeError);
                        throw writeError;
                     } catch (Exception e) {
                        failure = e;
                        break write;
                     }
                  }
                  // Closing first flushes all bytes to the file before the player reads it, and
                  // playAudioSource takes the result, so no reply is sent here.
                  try {
                     stream.close();
                     DataSourceInitializer initializer = new DataSourceInitializer(file);
                     activity.playAudioSource(result, initializer);
                     return;
                  } catch (Exception e) {
                     failure = e;
                  }
               }
               // Shared failure path: it deletes the temp file if one was recorded, clears the
               // reference, and reports voice_playback_failed, using the generic message when the
               // exception has none.
               File tempFile = activity.tempFile;
               if (tempFile != null) {
                  tempFile.delete();
               }
               activity.tempFile = null;
               String message = failure.getMessage();
               String errorMessage = message != null ? message : defaultMessage;
               result.error("voice_playback_failed", errorMessage, null);
               return;
            }
            // Reached when the audio argument is null or empty.
            result.error("invalid_voice_audio", "语音内容为空", null);
            return;
         }
         case 418138244:
            if (!method.equals("startCapture")) {
               break;
            }
            // startMicrophone receives the callback, and no reply is sent here.
            activity.startMicrophone(result);
            return;
         case 705896509: {
            if (!method.equals("stopPlayback")) {
               break;
            }
            // Pause followed by flush discards the queued PCM without releasing the track, and
            // play leaves it running for later chunks. Without a track the call still succeeds.
            AudioTrack audioTrack = activity.audioTrack;
            if (audioTrack != null) {
               audioTrack.pause();
               audioTrack.flush();
               audioTrack.play();
            }
            result.success(null);
            return;
         }
         case 784403401: {
            if (!method.equals("playVoiceMessage")) {
               break;
            }
            String rawUrl = call.argument("url");
            String trimmed;
            if (rawUrl != null) {
               // Trim leading and trailing whitespace, including Unicode space characters.
               int end = rawUrl.length() - 1;
               // For example, "  abc\n" advances start past the two spaces to 2, then end steps
               // back from 5 to 4, giving "abc". An all-space string leaves start one past end and
               // yields "".
               int start = 0;
               boolean startFound = false;
               while (start <= end) {
                  char c = rawUrl.charAt(!startFound ? start : end);
                  boolean whitespace = Character.isWhitespace(c) || Character.isSpaceChar(c);
                  if (!startFound) {
                     if (!whitespace) {
                        startFound = true;
                        continue;
                     }
                     start++;
                     continue;
                  }
                  if (!whitespace) {
                     break;
                  }
                  end--;
               }
               trimmed = rawUrl.subSequence(start, end + 1).toString();
            } else {
               trimmed = null;
            }
            // A null or blank URL is rejected before any current playback is stopped.
            String url = trimmed != null ? trimmed : "";
            if (url.length() == 0) {
               result.error("invalid_voice_url", "缺少语音消息地址", null);
               return;
            }
            activity.stopVoicePlayback("replaced");
            MediaPlayer player = null;
            try {
               // Puts the audio route in normal mode with the speakerphone off before the player
               // is built.
               activity.audioManager.setMode(AudioManager.MODE_NORMAL);
               activity.audioManager.setSpeakerphoneOn(false);
               Map<String, String> headers = new LinkedHashMap<>();
               String authorization = call.argument("authorization");
               // A blank authorization is dropped, so the Authorization header is sent only with a
               // non-blank value.
               if (authorization != null) {
                  if (StringsKt.isBlank(authorization)) {
                     authorization = null;
                  }
                  if (authorization != null) {
                     headers.put("Authorization", authorization);
                  }
               }
               player = new MediaPlayer();
               player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                     .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
               player.setDataSource(activity, Uri.parse(url), headers);
               // onPrepared starts the player, and both completion and error report back to the
               // activity.
               player.setOnPreparedListener(new PreparedListener(0));
               player.setOnCompletionListener(new CompletionListener(activity, 1));
               player.setOnErrorListener(new ErrorListener(activity, 1));
               // No reply is sent on success here; the result is parked in pendingPlaybackResult.
               activity.mediaPlayer = player;
               activity.pendingPlaybackResult = result;
               // prepareAsync returns at once, so this branch ends while preparation continues in
               // the background.
               player.prepareAsync();
               return;
            } catch (Exception e) {
               // On any setup failure, the partly built player is released and both activity
               // fields are cleared, so no stale player or parked callback remains.
               if (player != null) {
                  player.release();
               }
               activity.mediaPlayer = null;
               activity.pendingPlaybackResult = null;
               String message = e.getMessage();
               String errorMessage = message != null ? message : defaultMessage;
               result.error("voice_playback_failed", errorMessage, null);
               return;
            }
         }
         case 1671767583:
            if (!method.equals("dispose")) {
               break;
            }
            // Teardown stops recording, then stops voice playback with reason "disposed", then
            // releases the PCM track.
            activity.stopRecording();
            activity.stopVoicePlayback("disposed");
            activity.releaseAudioTrack();
            result.success(null);
            return;
         default:
            break;
         }
         // Reached by unknown names and by hash matches whose equals check fails.
         result.notImplemented();
         return;
      }
      default:
         // Any type other than 0 delegates the whole call to the activity's channel handler.
         MainActivity.onChannelMethodCall(activity, call, result);
         return;
      }
   }
}
