/*
 * Ends voice playback when a MediaPlayer reaches the end of its source by calling the activity's
 * stopVoicePlayback with reason "completed". Both branches of the type switch do the same thing.
 */
package app.audio;

import android.media.MediaPlayer;

import com.soulmate.soulmate_app.MainActivity;

public final class CompletionListener implements MediaPlayer.OnCompletionListener {
   public final int type;
   public final MainActivity activity;

   public CompletionListener(MainActivity activity, int type) {
      this.type = type;
      this.activity = activity;
   }

   @Override
   public final void onCompletion(MediaPlayer player) {
      switch (type) {
         case 0:
            activity.stopVoicePlayback("completed");
            return;
         default:
            activity.stopVoicePlayback("completed");
            return;
      }
   }
}
