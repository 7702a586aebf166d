/*
 * Decodes 30-byte frames of seeded random bytes through AudioFrameDecoder into 480-byte buffers
 * and judges the output by its root-mean-square loudness. frame(seed) gives the same bytes on
 * every run, so a failing case repeats. Decoders keep state from one frame to the next, so each
 * comparison between outputs starts from new decoders.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

public class AudioFrameDecoderTest {

    private static byte[] frame(long seed) {
        byte[] frame = new byte[30];
        new Random(seed).nextBytes(frame);
        return frame;
    }

    /** The frame with its first subframe's pulse gain index (bits 3..7 of byte 28) set. */
    private static byte[] withFirstPulseGain(byte[] frame, int index) {
        byte[] copy = frame.clone();
        // Keeps bits 0..2 and ORs the index in above them. The index must be 0..31, because the
        // byte cast drops any higher bits; for example, 31 sets 0xF8 on top of the kept bits.
        copy[28] = (byte) ((copy[28] & 0x07) | index << 3);
        return copy;
    }

    private static byte[] decode(CodecConstants decoder, byte[] frame) {
        // Six subframes of 40 samples at 2 bytes each: 6 * 40 * 2 = 480 bytes.
        byte[] pcm = new byte[480];
        decoder.decodeFrame(frame, pcm);
        return pcm;
    }

    private static double loudness(byte[] pcm) {
        double sum = 0;
        for (int i = 0; i < pcm.length; i += 2) {
            // Samples are little-endian: the low byte is masked to 0..255 while the high byte
            // keeps its sign, so the bytes 0x00, 0x80 read as -32768.
            int sample = (short) ((pcm[i] & 0xFF) | pcm[i + 1] << 8);
            sum += (double) sample * sample;
        }
        return Math.sqrt(sum / (pcm.length / 2));
    }

    @Test
    public void framesDecodeTo480BytesTheSameEachTime() {
        CodecConstants first = new AudioFrameDecoder();
        CodecConstants second = new AudioFrameDecoder();
        double loudest = 0;
        for (int i = 0; i < 10; i++) {
            byte[] pcm = decode(first, frame(i));
            // Two separate decoders fed the same frames must agree byte for byte. The loudest
            // check stops them passing by agreeing on silence.
            assertArrayEquals(pcm, decode(second, frame(i)));
            loudest = Math.max(loudest, loudness(pcm));
        }
        assertTrue(loudest > 0);
    }

    @Test
    public void theLargestFirstPulseGainIsLouderThanTheSmallest() {
        byte[] frame = frame(7);
        // Index 31 picks 32767 from firstPulseGainTable and index 0 picks zero. A new decoder for
        // each keeps earlier frames out of the comparison.
        double loud = loudness(decode(new AudioFrameDecoder(), withFirstPulseGain(frame, 31)));
        double quiet = loudness(decode(new AudioFrameDecoder(), withFirstPulseGain(frame, 0)));
        assertTrue(loud + " > " + quiet, loud > quiet);
    }

    @Test
    public void everyPitchLagStaysInsideTheHistory() {
        // all ones: every lag is 255; all zeros: every lag is 0
        CodecConstants decoder = new AudioFrameDecoder();
        byte[] ones = new byte[30];
        Arrays.fill(ones, (byte) 0xFF);
        // There is no assertion, so the case fails only if a decode throws. The random frame goes
        // first so that both extreme frames meet a decoder that has already run.
        decode(decoder, frame(3));
        decode(decoder, ones);
        decode(decoder, new byte[30]);
    }

    @Test
    public void aNewDecodersFirstFrameDoesNotSilenceTheStream() {
        // a new decoder for each stream, as DecodeThread has
        for (long seed = 0; seed < 200; seed++) {
            CodecConstants decoder = new AudioFrameDecoder();
            Random stream = new Random(seed);
            byte[] pcm = null;
            for (int i = 0; i < 10; i++) {
                byte[] frame = new byte[30];
                stream.nextBytes(frame);
                pcm = decode(decoder, frame);
            }
            // Only the tenth frame's output is measured, once for each of the 200 seeds.
            assertTrue("stream " + seed + " went silent", loudness(pcm) > 0);
        }
    }

    @Test
    public void afterALoudFrameZeroGainsFadeToSilence() {
        CodecConstants decoder = new AudioFrameDecoder();
        assertTrue(loudness(decode(decoder, withFirstPulseGain(frame(5), 31))) > 1000);
        byte[] pcm = null;
        for (int i = 0; i < 50; i++) {
            pcm = decode(decoder, new byte[30]);
        }
        // A zero delta means any nonzero sample left after the 50 all-zero frames fails the case.
        assertEquals(0.0, loudness(pcm), 0.0);
    }
}
