/**
 * Decodes a stream of fixed 30-byte encoded frames read from one CircularBuffer, turning each one
 * with the inherited frameDecoder into owner.windowSize bytes that are written to a second
 * CircularBuffer. The loop ends at end of input, on an exception or on an abort request. The
 * output buffer is then marked at end of stream so that its reader can finish.
 */
class DecodeThread extends StreamWorker {
   private byte[] frameBuffer;

   public DecodeThread(String name, StreamPlayer owner, CircularBuffer inputStream, CircularBuffer outputStream) {
      super(name, owner, inputStream, outputStream);
      this.frameDecoder = new AudioFrameDecoder();
   }

   public void run() {
      int total = 0;
      if (this.owner.debug) {
         System.out.println(decodeString(""));
      }

      this.buffer = new byte[30];
      this.frameBuffer = new byte[this.owner.windowSize];
      // Priority 10 is Thread.MAX_PRIORITY.
      Thread.currentThread().setPriority(10);

      try {
         int read = this.inputStream.read(this.buffer, 0, 30);

         while (read > 0 && !this.abortRequested) {
            this.frameDecoder.decodeFrame(this.buffer, this.frameBuffer);
            // total counts the decoded bytes written and is used only in the debug report.
            total += this.outputStream.write(this.frameBuffer, this.owner.windowSize);
            if (this.abortRequested) {
               if (this.owner.debug) {
                  System.out.println(decodeString(""));
               }
               break;
            }

            read = this.inputStream.read(this.buffer, 0, 30);
         }
      } catch (Exception e) {
      } finally {
         if (this.owner.debug) {
            System.out.println(decodeString("") + total + decodeString(""));
         }

         if (this.outputStream != null) {
            // Runs on every exit path, including the exceptions swallowed above.
            this.outputStream.setEOF();
         }

         this.abortRequested = false;
      }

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
            key = 21;
            break;
         case 1:
            key = 2;
            break;
         case 2:
            key = 7;
            break;
         case 3:
            key = 67;
            break;
         default:
            key = 104;
            break;
         }

         chars[i] = (char)(chars[i] ^ key);
         ++i;
      } while (i < length);

      return new String(chars);
   }
}
