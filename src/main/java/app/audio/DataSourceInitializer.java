package app.audio;

import android.media.MediaPlayer;

import function.UnaryFunction;

import java.io.File;

import lang.NoValue;

/**
 * Sets a file path as a MediaPlayer data source; passed as the initializer to playAudioSource.
 */
public final class DataSourceInitializer implements UnaryFunction {
   public final File file;

   public DataSourceInitializer(File file) {
      this.file = file;
   }

   @Override
   public final Object invoke(Object object) {
      try {
         MediaPlayer player = (MediaPlayer) object;
         player.setDataSource(this.file.getAbsolutePath());
         return NoValue.INSTANCE;
      } catch (Throwable thrown) {
         // The checked exception from setDataSource is rethrown unchanged rather than wrapped.
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
