/*
 * Copies bytes from an InputStream into a CircularBuffer in 300-byte blocks, stopping at end of
 * input, on abort, or after maxBytes bytes. While copying, it converts the byte count into a
 * slider offset and moves the owner's position indicator each time the offset has advanced a whole
 * pixel. Other threads pause and resume it with stopped, during which it sleeps in 10 ms steps,
 * and end it with aborted. The sink is marked at end of stream whenever run exits.
 */
import java.io.InputStream;

class InputPumpThread extends Thread {
   private InputStream input;
   private final int bufferSize = 300;
   /**
    * Slider offset in pixels reached so far, which other code reads through elapsedOf.
    */
   private double elapsed;
   private volatile boolean stopRequested;
   private volatile boolean abortRequested;
   CircularBuffer sink;
   private int maxBytes;
   private final StreamPlayer owner;

   public InputPumpThread(StreamPlayer owner, String name, StreamPlayer owner2, InputStream inputStream, CircularBuffer outputStream) {
      super(name);
      this.owner = owner;
      this.elapsed = 0.0D;
      this.input = inputStream;
      this.sink = outputStream;
      this.stopRequested = false;
      this.abortRequested = false;
      // The byte limit scales with PlayerSettings.counter: a counter of 10 allows 19800 bytes,
      // which is 66 full blocks.
      this.maxBytes = 1980 * PlayerSettings.counter;
      if (owner.debug) {
         System.out.println("" + decodeString("") + this.maxBytes + decodeString("") + owner.player.streamLength + decodeString("") + owner.player.trackWidth);
      }

   }

   public void run() {
      byte[] buffer = new byte[300];
      double lastPosition = this.elapsed;
      int total = 0;

      try {
         int read = 0;
         int filled = 0;

         // InputStream.read may return fewer bytes than asked, so this repeats until the block is
         // full or the stream ends.
         while (filled < 300) {
            read = this.input.read(buffer, filled, 300 - filled);
            if (read == -1) {
               break;
            }
            filled += read;
         }

         if (this.owner.debug) {
            System.out.println("" + decodeString("") + filled);
         }

         read = filled;
         total = filled;

         while (filled > 0 && !this.abortRequested) {
            if (this.owner.player.settings.showSlider) {
               // Pixels per byte is trackWidth / streamLength; with trackWidth 400 and
               // streamLength 120000, a full 300-byte block adds exactly 1.0.
               this.elapsed += (double)filled * this.owner.player.trackWidth / this.owner.player.streamLength;
               if (this.elapsed - lastPosition >= 1.0D) {
                  this.owner.player.moveIndicatorTo(Math.round((float)this.elapsed));
                  lastPosition = this.elapsed;
               }
            }

            // Busy-waits while paused; an abort request ends the wait.
            while (this.stopRequested && !this.abortRequested) {
               try {
                  Thread.sleep(10L);
               } catch (InterruptedException e) {
               }
            }

            if (read != -1) {
               this.sink.write(buffer, read);
            }

            filled = 0;

            while (filled < 300) {
               read = this.input.read(buffer, filled, 300 - filled);
               if (read == -1) {
                  break;
               }
               filled += read;
               // once the byte limit is reached, pass on only the remainder and finish
               if (total + filled >= this.maxBytes) {
                  // Example: with maxBytes 19800 and total 19500, a full block of 300 is written
                  // whole; with total 19700, only the first 100 bytes of the block go out.
                  this.sink.write(buffer, this.maxBytes - total);
                  this.elapsed += (double)(this.maxBytes - total) * this.owner.player.trackWidth / this.owner.player.streamLength;
                  if (this.owner.debug) {
                     System.out.println("" + decodeString("") + this.elapsed);
                  }

                  this.owner.player.moveIndicatorTo((int)this.elapsed);
                  // Setting both to -1 leaves the fill loop, and because filled is then no longer
                  // positive it ends the outer loop too.
                  read = -1;
                  filled = -1;
               }

               while (this.stopRequested && !this.abortRequested) {
                  try {
                     if (this.owner.debug) {
                        System.out.println(decodeString(""));
                     }

                     Thread.sleep(10L);
                  } catch (InterruptedException e) {
                  }
               }

               if (read == -1) {
                  break;
               }
            }

            total += filled;
            // After a partial block at end of input, read takes the partial count, so the next
            // pass writes just those bytes, then finds filled at 0 and stops.
            read = filled;
         }
      } catch (Exception e) {
         // Returning from the catch still runs the finally block, so the sink is marked at end of
         // stream after an I/O failure too.
         return;
      } finally {
         if (this.owner.debug) {
            System.out.println("" + decodeString("") + total + decodeString(""));
         }

         this.sink.setEOF();
      }

   }

   public void stopped(boolean stopped) {
      this.stopRequested = stopped;
   }

   public void aborted() {
      this.abortRequested = true;
   }

   static double elapsedOf(InputPumpThread thread) {
      return thread.elapsed;
   }

   // XORs each character with a five-value repeating key; s must not be empty
   private static String decodeString(String s) {
      char[] chars = s.toCharArray();
      int length = chars.length;
      int i = 0;

      do {
         int key;
         switch(i % 5) {
         case 0:
            key = 76;
            break;
         case 1:
            key = 60;
            break;
         case 2:
            key = 61;
            break;
         case 3:
            key = 90;
            break;
         default:
            key = 81;
            break;
         }

         chars[i] = (char)(chars[i] ^ key);
         ++i;
      } while (i < length);

      return new String(chars);
   }
}
