package text;

public final class Strings {
   private Strings() {
   }

   public static boolean contains(CharSequence text, CharSequence part) {
      return text.toString().contains(part);
   }

   /**
    * Blank: empty or only whitespace, counting Unicode space characters as the url trim does.
    */
   public static boolean isBlank(CharSequence text) {
      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         if (!Character.isWhitespace(c) && !Character.isSpaceChar(c)) {
            return false;
         }
      }
      return true;
   }
}
