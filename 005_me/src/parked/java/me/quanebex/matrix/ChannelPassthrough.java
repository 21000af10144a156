/*
 * A ChannelSelector hands each socket channel back unchanged. It builds a Session directly from a
 * config plus either one option or a list of options, and its start method does nothing. A static
 * XOR decoder follows the same marker-dependent pattern as the other decryptString methods.
 */
package me.quanebex.matrix;

import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.List;

public class ChannelPassthrough implements ChannelSelector {
   @Override
   public SocketChannel acceptChannel(SocketChannel channel, SelectionKey key) {
      // The selection key is ignored; the same channel object is returned.
      return channel;
   }

   /**
    * Working backwards, the last character and every second one before it are XORed with 85, and
    * the rest with 25. With a marker set, every character uses 85. For "ab", index 1 uses 85 and
    * index 0 uses 25.
    */
   public static String decryptString(String encoded) {
      String marker = Environment.getMarker();
      byte unusedKey = 24;
      String source = encoded;
      char[] decoded = new char[source.length()];
      byte oddKey = 25;
      byte evenKey = 85;
      int index = source.length() - 1;

      // XOR-decodes from the last character backwards; the keys alternate only while no marker is set
      while(true) {
         try {
            if (index >= 0) {
               int position = index--;
               char current = source.charAt(position);
               decoded[position] = (char)(current ^ evenKey);
               if (marker != null) {
                  continue;
               }
            }
         } catch (RuntimeException e) {
            throw unwrap(e);
         }

         try {
            if (index >= 0) {
               int position = index--;
               decoded[position] = (char)(source.charAt(position) ^ oddKey);
               continue;
            }
         } catch (RuntimeException e) {
            throw unwrap(e);
         }

         return String.valueOf(decoded);
      }
   }

   @Override
   public Session createSession(SessionConfig config, SessionOption option) {
      return new Session(config, option);
   }

   /**
    * With nothing to initialise, createSession works whether or not start was called first.
    */
   @Override
   public void start() {
   }

   @Override
   public Session createSessionFromList(SessionConfig config, List<SessionOption> options) {
      return new Session(config, options);
   }

   /**
    * Identity helper, so each catch rethrows the original exception.
    */
   private static RuntimeException unwrap(RuntimeException e) {
      return e;
   }
}
