/*
 * Checks each audio channel method against Robolectric shadows: a scripted microphone, an
 * AudioTrack listener that logs every write, media that plays for one second, and HeaderShadow for
 * URL headers. Each test sends calls as Dart would and idles the main looper so posted chunks and
 * player callbacks run. It then reads the replies, the messages sent back to Dart and the
 * activity's fields.
 */
package com.soulmate.soulmate_app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import channel.MethodChannel;
import channel.MethodChannel.Reply;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.HeaderShadow.class)
public class MainActivityTest {
   /** Keeps the headers of a URL source, which ShadowMediaPlayer drops. */
   @Implements(MediaPlayer.class)
   public static class HeaderShadow extends ShadowMediaPlayer {
      /**
       * Static, so it holds the last URL call's headers across players and tests.
       */
      static Map<String, String> headers;

      @Implementation
      @Override
      protected void setDataSource(Context context, Uri uri, Map<String, String> headers) throws java.io.IOException {
         HeaderShadow.headers = headers;
         super.setDataSource(context, uri, headers);
      }
   }

   private final List<String> written = new ArrayList<>();
   private final AtomicInteger reads = new AtomicInteger();
   private MainActivity activity;

   @Before
   public void start() {
      activity = Robolectric.buildActivity(MainActivity.class).setup().get();
      ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
      // Every track write is logged as the text of its byte array, in order.
      ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.add(Arrays.toString(data)));
      // The microphone: three chunks of four bytes, 1s, 2s, 3s, then silence.
      ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
         @Override
         public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
            int read = reads.incrementAndGet();
            // Each call fills four bytes with its own read count, so the chunk contents show their
            // order.
            Arrays.fill(buffer, offset, offset + 4, (byte) read);
            return read > 3 ? 0 : 4;
         }
      });
   }

   /**
    * Arguments come in key, value pairs; an odd count would fail on the missing value.
    */
   private static Reply send(String method, Object... keysAndValues) {
      Map<String, Object> arguments = new HashMap<>();
      for (int i = 0; i < keysAndValues.length; i += 2) {
         arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
      }
      return MethodChannel.send(MainActivity.AUDIO_CHANNEL, method, arguments);
   }

   private static void idle() {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
   }

   /**
    * A reply's text is success followed by its value, so a null value reads as success null.
    */
   private static void assertSuccess(Object value, Reply reply) {
      assertEquals("success " + value, reply.toString());
   }

   @Test
   public void captureSendsMicrophoneChunksUntilStopped() throws Exception {
      List<Map.Entry<String, Object>> toDart = MethodChannel.named(MainActivity.AUDIO_CHANNEL).invoked;
      // Without the permission, the call fails and no recorder is made.
      assertEquals("microphone_permission_denied", send("startCapture").code);
      assertNull(activity.audioRecord);

      shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
      assertSuccess(null, send("startCapture"));
      // Polls for up to about a second for the three chunks; each round lets the thread read and
      // the looper deliver.
      for (int i = 0; i < 100 && toDart.size() < 3; i++) {
         Thread.sleep(10);
         idle();
      }
      assertEquals(3, toDart.size());
      for (int i = 0; i < 3; i++) {
         assertEquals("onCaptureChunk", toDart.get(i).getKey());
         byte b = (byte) (i + 1);
         assertArrayEquals(new byte[] {b, b, b, b}, (byte[]) toDart.get(i).getValue());
      }
      // Chunks read but not yet delivered when capture stops are dropped.
      reads.set(0);
      while (reads.get() <= 3) {
         Thread.sleep(1);
      }
      send("stopCapture");
      idle();
      assertEquals(3, toDart.size());
   }

   @Test
   public void pcmChunksReachOneTrackAndStopPlaybackDropsWhatIsQueued() {
      // Stopping with no track yet is still a success.
      assertSuccess(null, send("stopPlayback"));
      assertEquals("invalid_audio", send("playPcm16").code);
      byte[] first = {1, 2, 3, 4};
      byte[] second = {5, 6};
      send("playPcm16", "audio", first);
      AudioTrack track = activity.audioTrack;
      send("playPcm16", "audio", second);
      // Six bytes of PCM16 mono are three frames, so the head sits at 3.
      assertEquals(3, track.getPlaybackHeadPosition());

      send("stopPlayback");
      // The head returns to 0 while the same track keeps playing, so stopPlayback drops queued
      // frames without releasing the track.
      assertEquals(0, track.getPlaybackHeadPosition());
      assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
      send("playPcm16", "audio", first);
      assertSame(track, activity.audioTrack);
      assertEquals(List.of("[1, 2, 3, 4]", "[5, 6]", "[1, 2, 3, 4]"), written);
   }

   @Test
   public void voiceMessagePlaysTheTrimmedUrlUntilItEnds() {
      // A URL made only of spaces, full-width ones included, counts as blank.
      assertEquals("invalid_voice_url", send("playVoiceMessage", "url", " \u3000 ").code);

      // Surrounding spaces, full-width ones included, are trimmed, and the authorization value is
      // sent as an Authorization header.
      Reply reply = send("playVoiceMessage", "url", " https://example.org/v.mp3\u3000", "authorization", "Bearer t");
      assertEquals("https://example.org/v.mp3", shadowOf(activity.mediaPlayer).getSourceUri().toString());
      assertEquals(Map.of("Authorization", "Bearer t"), HeaderShadow.headers);
      // The reply waits until the one-second media has played out.
      assertFalse(reply.answered);
      idle();
      assertSuccess("completed", reply);

      send("playVoiceMessage", "url", "https://example.org/v.mp3", "authorization", " ");
      // A blank authorization adds no header at all.
      assertEquals(Map.of(), HeaderShadow.headers);
   }

   @Test
   public void voiceBytesPlayFromATempFileDeletedAtTheEnd() throws Exception {
      assertEquals("invalid_voice_audio", send("playVoiceBytes", "audio", new byte[0]).code);

      byte[] audio = {9, 8, 7};
      // Mime type matching ignores case, so audio/MPEG still gets an .mp3 name.
      Reply reply = send("playVoiceBytes", "audio", audio, "mimeType", "audio/MPEG");
      File file = activity.tempFile;
      assertEquals(activity.getCacheDir(), file.getParentFile());
      assertTrue(file.getName().endsWith(".mp3"));
      assertArrayEquals(audio, Files.readAllBytes(file.toPath()));
      idle();
      assertSuccess("completed", reply);
      assertFalse(file.exists());

      // With no mime type, the file gets a .wav name.
      send("playVoiceBytes", "audio", audio);
      assertTrue(activity.tempFile.getName().endsWith(".wav"));
   }

   @Test
   public void voicePlaybackIsReplacedStoppedOrFailed() {
      Reply first = send("playVoiceMessage", "url", "https://example.org/1.mp3");
      // Starting a second playback answers the first with replaced.
      Reply second = send("playVoiceBytes", "audio", new byte[] {1});
      assertSuccess("replaced", first);
      File file = activity.tempFile;
      // stopVoiceMessage answers its own call with null, answers the stopped playback with
      // stopped, and deletes its file.
      assertSuccess(null, send("stopVoiceMessage"));
      assertSuccess("stopped", second);
      assertFalse(file.exists());

      MediaInfo failing = new MediaInfo(1000, 0);
      // At 100 ms the player raises error 1 with extra -1004, which the reply's message carries as
      // 1/-1004.
      failing.scheduleErrorAtOffset(100, 1, -1004);
      ShadowMediaPlayer.setMediaInfoProvider(source -> failing);
      Reply failed = send("playVoiceMessage", "url", "https://example.org/bad.mp3");
      idle();
      assertEquals("error voice_playback_failed: 语音播放失败（1/-1004）", failed.toString());
      // A failed playback leaves no player behind.
      assertNull(activity.mediaPlayer);
   }

   @Test
   public void disposeReleasesCapturePlaybackAndTrack() {
      shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
      send("startCapture");
      send("playPcm16", "audio", new byte[] {1, 2});
      AudioTrack track = activity.audioTrack;
      Reply voice = send("playVoiceMessage", "url", "https://example.org/v.mp3");

      // dispose ends capture, answers the voice call with disposed, and releases the PCM track to
      // the uninitialized state.
      assertSuccess(null, send("dispose"));
      assertSuccess("disposed", voice);
      assertNull(activity.audioRecord);
      assertNull(activity.audioTrack);
      assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
   }

   @Test
   public void unknownMethodsAndTheGeneralChannelAreNotImplemented() {
      assertTrue(send("record").notImplemented);
      // The general channel answers notImplemented even for a method the audio channel knows.
      assertTrue(MethodChannel.send(MainActivity.GENERAL_CHANNEL, "playVoiceMessage", Map.of()).notImplemented);
   }
}
