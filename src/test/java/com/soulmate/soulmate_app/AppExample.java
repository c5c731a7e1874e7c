/*
 * Drives the activity end to end over the audio channel and prints each reply and each call back
 * to Dart. The calls come in the order a Dart client would make them: capture, PCM playback, a URL
 * voice message that plays out, and a byte voice message stopped early.
 */
package com.soulmate.soulmate_app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import channel.MethodChannel;
import channel.MethodChannel.Reply;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

/**
 * The app's start. Plays the Dart side, and the device: a granted microphone that hears two chunks,
 * voice media one second long.
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {
   @Test
   public void run() throws Exception {
      MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
      shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
      AtomicInteger reads = new AtomicInteger();
      // Two reads of 960 bytes each, which is 480 samples or 20 ms at 24000 Hz, then reads of 0
      // that send nothing.
      ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
         @Override
         public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
            return reads.incrementAndGet() > 2 ? 0 : Math.min(size, 960);
         }
      });
      // 1000 ms long, with no preparation delay.
      ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));

      call("startCapture", Map.of());
      // The sleep lets the capture thread read; idling the looper then delivers the posted chunks.
      Thread.sleep(100);
      idle();
      call("stopCapture", Map.of());
      for (Map.Entry<String, Object> call : MethodChannel.named(MainActivity.AUDIO_CHANNEL).invoked) {
         System.out.println("app -> dart: " + call.getKey() + " (" + ((byte[]) call.getValue()).length + " bytes)");
      }
      call("playPcm16", Map.of("audio", new byte[960]));
      call("stopPlayback", Map.of());
      Reply message = call("playVoiceMessage", Map.of("url", "https://example.org/voice.mp3", "authorization", "Bearer token"));
      // Two seconds of looper time outlast the one-second media, so the reply is answered with
      // completed.
      idle();
      System.out.println("playVoiceMessage, when it ended: " + message);
      Reply bytes = call("playVoiceBytes", Map.of("audio", new byte[64], "mimeType", "audio/mpeg"));
      // Stopping answers the still-pending bytes reply before it is printed.
      call("stopVoiceMessage", Map.of());
      System.out.println("playVoiceBytes, when it stopped: " + bytes);
      call("dispose", Map.of());
   }

   private static Reply call(String method, Map<String, Object> arguments) {
      Reply reply = MethodChannel.send(MainActivity.AUDIO_CHANNEL, method, arguments);
      System.out.println("dart -> app: " + method + " -> " + reply);
      return reply;
   }

   private static void idle() {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
   }
}
