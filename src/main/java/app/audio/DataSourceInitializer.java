/*
 * Wraps a file as a Kotlin function that points a given MediaPlayer at the file's absolute path.
 * Any exception from setDataSource, checked or unchecked, reaches the caller unchanged.
 */
package app.audio;

import android.media.MediaPlayer;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class DataSourceInitializer implements Function1<MediaPlayer, Unit> {
   public final File file;

   public DataSourceInitializer(File file) {
      this.file = file;
   }

   @Override
   public final Unit invoke(MediaPlayer player) {
      try {
         player.setDataSource(this.file.getAbsolutePath());
         return Unit.INSTANCE;
      } catch (Throwable thrown) {
         // sneakyThrow always throws itself, so this throw never executes and only satisfies the
         // compiler's flow analysis.
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
