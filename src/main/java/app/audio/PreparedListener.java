/*
 * Starts a MediaPlayer as soon as preparation finishes, which is what begins playback after
 * prepareAsync; both type branches start it.
 */
package app.audio;

import android.media.MediaPlayer;

public final class PreparedListener implements MediaPlayer.OnPreparedListener {
   public final int type;

   public PreparedListener(int type) {
      this.type = type;
   }

   @Override
   public final void onPrepared(MediaPlayer player) {
      switch (type) {
         case 0:
            player.start();
            return;
         default:
            player.start();
            return;
      }
   }
}
