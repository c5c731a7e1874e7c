/*
 * Owns the native audio behind the Dart audio channel: microphone capture on a background thread
 * that posts PCM chunks back to Dart, one streaming AudioTrack for PCM playback, and a MediaPlayer
 * for voice messages. The capture thread and stopRecording meet only through the volatile
 * audioRecord field. mediaPlayer, tempFile and pendingPlaybackResult make up one playback:
 * playAudioSource fills them and releaseVoicePlayback empties them together. Each parked call is
 * therefore answered once, through stopVoicePlayback or failVoicePlayback.
 */
package com.soulmate.soulmate_app;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.audio.CompletionListener;
import app.audio.ErrorListener;
import app.audio.MethodCallHandler;
import app.audio.PreparedListener;

import channel.MethodChannel;
import channel.ResultCallback;

import java.io.File;
import java.util.Arrays;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import messaging.MethodCall;

/**
 * The app's start: joins app.audio to the Flutter channels.
 */
public class MainActivity extends Activity {
   public static final String AUDIO_CHANNEL = "soulmate_app/audio";
   public static final String GENERAL_CHANNEL = "soulmate_app/general";
   // Live voice is PCM16 mono at this rate in both directions.
   public static final int SAMPLE_RATE = 24000;

   public AudioManager audioManager;
   public MethodChannel audioChannel;
   // Read by the capture thread: its loop runs while this is its recorder.
   public volatile AudioRecord audioRecord;
   public Thread captureThread;
   public AudioTrack audioTrack;
   public MediaPlayer mediaPlayer;
   // The playVoiceMessage or playVoiceBytes call, answered when its playback ends.
   public ResultCallback pendingPlaybackResult;
   /**
    * Audio of the current playVoiceBytes call; releaseVoicePlayback deletes it along with the
    * player.
    */
   public File tempFile;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
      audioChannel = new MethodChannel(AUDIO_CHANNEL);
      // The same handler class serves both channels, told apart by its second argument.
      audioChannel.setMethodCallHandler(new MethodCallHandler(this, 0));
      new MethodChannel(GENERAL_CHANNEL).setMethodCallHandler(new MethodCallHandler(this, 1));
   }

   // The general channel names no method.
   public static void onChannelMethodCall(MainActivity activity, MethodCall call, ResultCallback result) {
      result.notImplemented();
   }

   // Without the permission it asks for it and answers an error; the Dart side calls again once granted.
   public void startMicrophone(ResultCallback result) {
      if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
         // Request code 1; the error reply goes out at once, before the user answers the dialog.
         requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, 1);
         result.error("microphone_permission_denied", "需要麦克风权限", null);
         return;
      }
      // A second start while capturing succeeds without making a second recorder.
      if (audioRecord != null) {
         result.success(null);
         return;
      }
      // The minimum buffer size also sizes the read buffer, so a chunk is at most that many bytes.
      int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
      AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT, bufferSize);
      // If starting fails, the recorder is released and audioRecord stays null, so a later start
      // can try again.
      try {
         record.startRecording();
      } catch (Exception e) {
         record.release();
         result.error("microphone_start_failed", e.getMessage(), null);
         return;
      }
      // Published before the thread starts, because the loop exits at once unless audioRecord is
      // this recorder.
      audioRecord = record;
      Handler mainHandler = new Handler(Looper.getMainLooper());
      captureThread = new Thread(() -> {
         byte[] buffer = new byte[bufferSize];
         // Comparing with the local recorder, not with null, ends this loop even if a new capture
         // has already begun.
         while (audioRecord == record) {
            int read = record.read(buffer, 0, buffer.length);
            // Reads of zero, or a negative error code, are skipped and the loop reads again.
            if (read > 0) {
               // Copied because the next read reuses the buffer while this chunk waits on the main
               // thread.
               byte[] chunk = Arrays.copyOf(buffer, read);
               // Dropped when capture stopped before the main thread got to it.
               mainHandler.post(() -> {
                  if (audioRecord == record) {
                     audioChannel.invokeMethod("onCaptureChunk", chunk);
                  }
               });
            }
         }
      });
      captureThread.start();
      result.success(null);
   }

   public void stopRecording() {
      AudioRecord record = audioRecord;
      if (record == null) {
         return;
      }
      // Clearing the field first ends the capture loop. Joining before stop and release keeps the
      // thread from reading a released recorder.
      audioRecord = null;
      try {
         captureThread.join();
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
      }
      record.stop();
      record.release();
   }

   public void playPcmChunk(byte[] audio) {
      // Created on the first chunk and reused after that; releaseAudioTrack clears it, so the next
      // chunk makes a new one.
      if (audioTrack == null) {
         int bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
         AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
               AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
         track.play();
         audioTrack = track;
      }
      // Streaming write of the whole chunk; a negative count is an error code and goes into the
      // thrown message.
      int written = audioTrack.write(audio, 0, audio.length);
      if (written < 0) {
         throw new IllegalStateException("PCM 播放失败（" + written + "）");
      }
   }

   public void releaseAudioTrack() {
      AudioTrack track = audioTrack;
      if (track == null) {
         return;
      }
      // Cleared first, so even if stop throws, the field no longer holds this track.
      audioTrack = null;
      track.stop();
      track.release();
   }

   // As playVoiceMessage does for a URL; a failure leaves no player or result behind and is thrown.
   public void playAudioSource(ResultCallback result, Function1<MediaPlayer, Unit> initializer) {
      MediaPlayer player = null;
      try {
         audioManager.setMode(AudioManager.MODE_NORMAL);
         audioManager.setSpeakerphoneOn(false);
         player = new MediaPlayer();
         player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
               .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
         // The caller's initializer sets the data source, a URL or a file, before any listener is
         // attached.
         initializer.invoke(player);
         player.setOnPreparedListener(new PreparedListener(0));
         player.setOnCompletionListener(new CompletionListener(this, 0));
         player.setOnErrorListener(new ErrorListener(this, 0));
         // Stored before prepareAsync, so any callback that prepareAsync triggers finds this
         // player and result in place.
         mediaPlayer = player;
         pendingPlaybackResult = result;
         player.prepareAsync();
      } catch (Exception e) {
         // Only a player that was built gets released. The failed call's result is dropped, not
         // answered, and the exception goes back to the caller.
         if (player != null) {
            player.release();
         }
         mediaPlayer = null;
         pendingPlaybackResult = null;
         throw e;
      }
   }

   public void stopVoicePlayback(String reason) {
      // The reason becomes the success value; the tests see completed, replaced, stopped and
      // disposed.
      ResultCallback result = releaseVoicePlayback();
      if (result != null) {
         result.success(reason);
      }
   }

   public void failVoicePlayback(String message) {
      ResultCallback result = releaseVoicePlayback();
      if (result != null) {
         result.error("voice_playback_failed", message, null);
      }
   }

   // Releases the player and the temp file, and hands back the parked result, cleared.
   private ResultCallback releaseVoicePlayback() {
      MediaPlayer player = mediaPlayer;
      if (player != null) {
         try {
            player.stop();
         } catch (IllegalStateException e) {
            // A player still preparing or in error can't stop; release() frees it all the same.
         }
         player.release();
      }
      // Deleted along with the player, so a finished, stopped or failed playVoiceBytes leaves no
      // file behind.
      if (tempFile != null) {
         tempFile.delete();
      }
      mediaPlayer = null;
      tempFile = null;
      // Handing back the result and clearing it makes a second release return null, so no call is
      // answered twice.
      ResultCallback result = pendingPlaybackResult;
      pendingPlaybackResult = null;
      return result;
   }
}
