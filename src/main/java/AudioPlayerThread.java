/*
 * Plays 16 kHz mono 16-bit little-endian signed PCM, pulled from a CircularBuffer, through a Java
 * Sound SourceDataLine on its own maximum-priority thread. The run loop reads up to 480 bytes at a
 * time and writes them to the line. For each chunk it also advances the owner's player clock and
 * slider position, which are shared fields it writes directly. Other threads call aborted,
 * setVoiceGain or closeInputStream while run executes, and on exit the line is released and the
 * input buffer is marked at end of stream.
 */
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

class AudioPlayerThread extends Thread {
   private final boolean debugEnabled = false;
   StreamPlayer owner;
   private AudioFormat format;
   /**
    * At 2 bytes per sample and 16000 samples per second, 480 bytes is 240 samples, so each chunk
    * holds 15 ms of sound.
    */
   private final int frameSize = 480;
   private DataLine.Info lineInfo = null;
   private SourceDataLine line = null;
   private byte[] buffer;
   /**
    * Requested line buffer in bytes: 4096 / 2 = 2048 samples, about 128 ms queued ahead of the
    * speaker.
    */
   private int lineBufferSize = 4096;
   /**
    * Volatile so that a request made from another thread is seen by the run loop on its next pass.
    */
   private volatile boolean abortRequested = false;
   /**
    * Zero is treated as no gain set, and run then applies 6 dB instead.
    */
   private int voiceGain;
   CircularBuffer source;
   /**
    * Holds the line class once run has loaded it, so the lookup happens on first use only.
    */
   static Class sourceLineClass;

   static Class loadClass(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         // Rethrown as an Error so callers need not handle a checked exception.
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   public AudioPlayerThread(String name, StreamPlayer owner, CircularBuffer inputStream) {
      super(name);
      this.owner = owner;
      this.source = inputStream;
      this.format = new AudioFormat(javax.sound.sampled.AudioFormat.Encoding.PCM_SIGNED, 16000.0F, 16, 1, 2, 16000.0F, false);
   }

   /**
    * Makes run stop before its next write and skip draining, so audio still queued in the line is
    * cut off.
    */
   public void aborted() {
      this.abortRequested = true;
   }

   public void closeInputStream() {
      try {
         if (this.source != null) {
            this.source.close();
            // Nulling the field keeps run's cleanup from marking a closed buffer at end of stream;
            // close failures are ignored.
            this.source = null;
         }
      } catch (Exception e) {
      }

   }

   public void run() {
      double knobPosition = this.owner.startPos;
      this.buffer = new byte[this.frameSize];
      Thread.currentThread().setPriority(10);

      try {
         int read = this.source.read(this.buffer, 0, this.frameSize);
         int total = read;
         this.lineInfo = new DataLine.Info(sourceLineClass == null ? (sourceLineClass = loadClass(decodeString("qe)F{5w0Rm\u007f*,Fnkh:C-Hk*U`~@>SbWm1B"))) : sourceLineClass, this.format);
         // Returning here still runs the finally block, which marks the input at end of stream
         // even though nothing was played.
         if (!AudioSystem.isLineSupported(this.lineInfo)) {
            return;
         }

         try {
            this.line = (SourceDataLine)AudioSystem.getLine(this.lineInfo);
            this.line.open(this.format, this.lineBufferSize);
         } catch (LineUnavailableException e) {
            return;
         }

         this.line.start();

         try {
            // MASTER_GAIN is in decibels; a failure here is only logged, and playback continues at
            // the line's default level.
            FloatControl gc = (FloatControl)this.line.getControl(javax.sound.sampled.FloatControl.Type.MASTER_GAIN);
            if (this.voiceGain == 0) {
               gc.setValue(6.0F);
            } else {
               gc.setValue(this.voiceGain);
            }
         } catch (Exception e) {
            System.out.println(decodeString("uk\u007f@brj\u007fDlup-Ho"));
            e.printStackTrace();
         }

         double lastKnobPosition = knobPosition;
         int lastSecond = this.owner.player.seconds;

         while (read > 0) {
            // knobPosition tracks the slider in fractional pixels and the clock counts seconds;
            // both grow by a fixed amount per chunk, not by the number of bytes actually read.
            knobPosition += this.owner.player.pixelsPerFrame;
            // advance the play clock by one frame and split it into h/m/s
            this.owner.player.elapsedSeconds += StreamPlayer.SECONDS_PER_FRAME;
            // Example: elapsedSeconds 3725.4 gives seconds 3725 % 60 = 5, minutes 62 % 60 = 2 and
            // hours 3725 / 3600 = 1.
            this.owner.player.seconds = (int)this.owner.player.elapsedSeconds % 60;
            this.owner.player.minutes = (int)(this.owner.player.elapsedSeconds / 60.0D) % 60;
            this.owner.player.hours = (int)this.owner.player.elapsedSeconds / 3600;

            // lastSecond counts up and wraps from 59 to 0 instead of copying seconds, so after a
            // jump setTimer is called on each chunk until it catches up.
            if (this.owner.player.seconds != lastSecond) {
               this.owner.player.setTimer(this.owner.player.hours, this.owner.player.minutes, this.owner.player.seconds, this.owner.player.totalHours, this.owner.player.totalMinutes, this.owner.player.totalSeconds);
               ++lastSecond;
               if (lastSecond > 59) {
                  lastSecond = 0;
               }
            }

            if (this.abortRequested) {
               break;
            }

            if (!this.abortRequested) {
               // SourceDataLine.write blocks until the bytes are queued, which paces this loop to
               // the playback rate.
               read -= this.line.write(this.buffer, 0, read);
            }

            // The slider moves only while owner.ready is false, one whole pixel at a time; 0.9999
            // absorbs the rounding error from summing pixelsPerFrame.
            if (!this.owner.ready && knobPosition - lastKnobPosition >= 0.9999D) {
               this.owner.player.setPosition(Math.round((float)knobPosition));
               ++lastKnobPosition;
            }

            read = this.source.read(this.buffer, 0, this.frameSize);
            // -1 means end of stream; a read of 0 also ends the loop through its condition.
            if (read == -1) {
               break;
            }

            total += read;
         }
      } catch (Exception e) {
      } finally {
         if (this.line != null) {
            if (!this.abortRequested) {
               // Draining lets queued audio finish after a normal end; after an abort the line is
               // stopped and closed at once.
               this.line.drain();
            }

            this.line.stop();
            this.line.close();
            this.line = null;
            this.abortRequested = false;
         }

         if (this.source != null) {
            // Marks the input buffer finished even after an abort or an exception.
            this.source.setEOF();
         }

      }

   }

   public void setVoiceGain(int voiceGain) {
      this.voiceGain = voiceGain;
      // With no open line the value is only stored, and run applies it when it opens the line.
      if (this.line != null) {
         FloatControl gc = (FloatControl)this.line.getControl(javax.sound.sampled.FloatControl.Type.MASTER_GAIN);
         gc.setValue(voiceGain);
      }
   }

   public int getVoiceGain() {
      return this.voiceGain;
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
            key = 27;
            break;
         case 1:
            key = 4;
            break;
         case 2:
            key = 95;
            break;
         case 3:
            key = 39;
            break;
         default:
            key = 3;
            break;
         }

         chars[i] = (char)(chars[i] ^ key);
         ++i;
      } while (i < length);

      return new String(chars);
   }
}
