/*
 * Loads /txt/<id>_en.txt as one string of '@'-terminated segments, with CR and LF bytes dropped
 * and bytes after the last '@' not kept. On any exception it prints the trace and returns what was
 * gathered so far.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class TextLoader {

  public static String loadText(int id) {
      StringBuffer buffer = new StringBuffer();

      try (InputStream stream = AssetBitmap.openAsset("/txt/" + id + "_en.txt")) {
         ByteArrayOutputStream line = new ByteArrayOutputStream();

         while(true) {
            int read = stream.read();
            if(read == -1) {
               break;
            }

            // Decoding only at '@' keeps multibyte UTF-8 characters whole, since byte 0x40 never
            // occurs inside one.
            if(read == '@') {
               String text = new String(line.toByteArray(), "UTF-8");
               buffer.append(String.valueOf(text) + "@");
               line.reset();
            } else if(read != '\r' && read != '\n') {
               line.write(read);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return buffer.toString();
   }
}
