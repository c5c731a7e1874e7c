/*
 * Turns a MediaPlayer error into a failed voice playback on the activity, with a message that
 * embeds the what and extra codes. Returning true marks the error as handled, so MediaPlayer does
 * not also fire its completion listener.
 */
package app.audio;

import android.media.MediaPlayer;

import com.soulmate.soulmate_app.MainActivity;

public final class ErrorListener implements MediaPlayer.OnErrorListener {
   public final int type;
   public final MainActivity activity;

   public ErrorListener(MainActivity activity, int type) {
      this.type = type;
      this.activity = activity;
   }

   @Override
   public final boolean onError(MediaPlayer player, int what, int extra) {
      switch (type) {
         case 0:
            activity.failVoicePlayback("语音播放失败（" + what + "/" + extra + "）");
            return true;
         default:
            activity.failVoicePlayback("语音播放失败（" + what + "/" + extra + "）");
            return true;
      }
   }
}
