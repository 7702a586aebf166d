/**
 * A fixed-size ring of bytes, read as an InputStream, that passes bytes from a producer thread
 * calling write to a consumer calling read. head is the next write index, tail the next read
 * index, and full the count of bytes held. Neither side uses wait/notify; each polls with
 * SLEEP_INTERVAL sleeps until there is space or data, or until the StreamPlayer's stopped flag is
 * set. Channel 0 is handled apart: read throws IOException once the source stops and calls
 * endOfVoice when data runs out, and skip_bytes does nothing for it.
 */
class CircularBuffer  extends java.io.InputStream {

	boolean debug;

	static final int SLEEP_INTERVAL = 50;

	StreamPlayer source;
	byte[] buffer;
	public int size;
	public int head;
	public int tail;
	/**
	 * full ranges from 0 to size, while head and tail wrap back to 0 on reaching size.
	 */
	public int full;

	boolean eof=false;
	boolean ready;
	int channel;

	private byte scratch[];

	public static int mode;

	public CircularBuffer(StreamPlayer p2, int channel, int size1) {
		this.channel = channel;
		size = size1;
		buffer = new byte[size];
		source = p2;
	}

	public synchronized void reset() {
		tail = head = full = 0;
		eof = false;
	}

	public synchronized void restart() {
		// Marks the whole array as readable from index 0 with eof set, so reads replay the current
		// contents and then return -1; with size 100, 100 bytes come back.
		tail = head = 0;
		full = size;
		eof = true;
	}

	public void setEOF() {
		eof = true;

		if (debug) {
			java.lang.System.out.println(decodeText("")+channel);
		}
	}

	public int write(byte b[], int len) {

		for(;;) {
			// Will this be too big?
			if ((full+len) > size) {
				// Is the source quitting?
				if (source.stopped) {
					break;
				}

				// Wait for space
				try {
					if (debug) {
						java.lang.System.out.println(decodeText("")+channel+decodeText(""));
					}
					java.lang.Thread.currentThread().sleep(SLEEP_INTERVAL);
				} catch (InterruptedException e) {
				}
			}
			else {
				break;
			}
		}

		synchronized(this) {
			if ((len+head) <= size) {
				java.lang.System.arraycopy(b, 0, buffer, head, len);
			}
			else {
				// Splits a copy that runs past the end; with size 10, head 8 and len 5, two bytes
				// land at 8..9 and three at 0..2, and head becomes 13 - 10 = 3.
				int l1 = size - head;
				java.lang.System.arraycopy(b, 0, buffer, head, l1);
				java.lang.System.arraycopy(b, l1, buffer, 0, len-l1);
			}

			full += len;
		}

		head+=len;
		if (head >= size) {
			head -= size;
		}

		return len;
	}

	public int read() throws java.io.IOException {
		// An empty buffer blocks the reader unless eof is set or the source has stopped.
		while (full==0) {
			if (eof) {
				break;
			}
			else
			{
				if (source.stopped)	{
					break;
				}
			}

			try {
					if (debug) {
						java.lang.System.out.println(decodeText("")+channel+decodeText(""));
					}
				java.lang.Thread.currentThread().sleep(SLEEP_INTERVAL);
			} catch (InterruptedException e) {
			}
		}

		if (
			source.stopped
			&& (channel == 0)
		)	{
			if (source.debug) {
				java.lang.System.out.println(decodeText("")+channel+decodeText(""));
			}

			throw new java.io.IOException();
		}

		// The reader also stalls while ready is true.
		while (ready) {
			try {
				java.lang.Thread.currentThread().sleep(SLEEP_INTERVAL);
			} catch (InterruptedException e) {
			}
		}

		// End of stream is reported only after eof is set and every held byte has been read.
		if (eof && (full==0)) {
			if (debug) {
				java.lang.System.out.println(decodeText("")+eof+decodeText("")+full);
			}

			if (
				(channel == 0)
			)	{
				source.endOfVoice();
			}

			return -1;
		}

		int bb;
		synchronized(this) {
			bb = buffer[tail];
			full--;
		}

		tail++;
		if (tail >= size) {
			tail -= size;
		}
		{
			// Masking gives 0..255 so a byte of 0xFF is not read as the -1 end marker.
			return (bb&0xff);
		}
	}

	public long skip_bytes(long s) {

		if (channel==0)
			return 0;
		// tail is rounded down to a multiple of 30 and the remainder kept; tail 65 gives filler 5
		// and tail 60, then full drops by s - 65, the distance from the old tail to the new
		// absolute position s.
		int filler = tail%30;
		tail = (tail/30)*30;
		if (eof && (full==0)) {
			full = size - (int)s;
		}
		else {
			full -= (s-tail-filler);
		}

		tail = (int)s;
		return s;
	}

	// The decoder used to reveal the strings
	private static String decodeText(String buffer) {
		// XORs each char with one of five shift values chosen by position modulo 5, so applying it
		// twice gives back the input.
		char[] chars = buffer.toCharArray();
		int len = chars.length;
		int shift;
		int i = 0;

		do	{
			switch (i % 5)	{
				case 0:
					shift = 116;
					break;
				case 1:
					shift = 74;
					break;
				case 2:
					shift = 58;
					break;
				case 3:
					shift = 14;
					break;
				default:
					shift = 39;
			}

			chars[i] ^= shift;
			i++;
		} while (i < len);

		// Convert chars to a String and return it
		return new String(chars);
	}

}
