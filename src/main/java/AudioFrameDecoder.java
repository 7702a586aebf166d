/**
 * Decodes packed speech frames into 16-bit little-endian PCM samples.
 */
public class AudioFrameDecoder extends CodecConstants
{
    	
	/**
	 * These fields carry decoder state from frame to frame, so one instance must decode one
	 * stream's frames in order.
	 */
	float	prevGain;
	float[]	excitationHistory;
	float[]	synthesisMemory;
	float[]	currentLsp,	previousLsp;
	short[]	codebookIndex;
	
	public AudioFrameDecoder() {
		super();
		this.excitationHistory = new float[historyLength];
		for (short counter = 0; counter < historyLength; counter++) {
			this.excitationHistory[counter] = 0f;
		}

		this.synthesisMemory = new float[lpcOrder];
		this.currentLsp = new float[lpcOrder];
		this.previousLsp = new float[lpcOrder];
		this.codebookIndex = new short[lpcOrder];

		for (short i = 0; i < lpcOrder; i++) {
			this.synthesisMemory[i] = 0f;
			this.previousLsp[i] = 0f;
			this.currentLsp[i] = 0f;
			// Every coefficient's codebook offset comes from row 0 of lspCodebookStart, and no
			// method here changes it.
			this.codebookIndex[i] = lspCodebookStart[0][i];
		}

		this.prevGain = 0f;
	}
	
	public void decodeFrame(byte[] packed, byte[] pcm)
	{
		float[]   lpcCoeffs = new float[subframeCount * lpcOrder];
		long[]    lspIdx = new long[excitationParamCount * subframeCount];
		long[]    gainLsp = new long[gainParamCount * subframeCount];
		long[]    unpacked = new long[lspParamCount];
		float[]   excitation = new float[subframeLength];
		float[]   speech = new float[subframeLength];
		// Unpack the frame bits into spectral, gain and excitation parameters
		this.unpackFrameBits(packed, unpacked, gainLsp, lspIdx);
		// Build the filter coefficients for every subframe
		this.synthesizeFrame(unpacked, lpcCoeffs);
		// Process each subframe
		for (int subframe = 0; subframe < subframeCount; subframe++) {
			this.decodeSubframeParams(gainLsp, lspIdx, (short) subframe, excitation);
			// Apply LPC synthesis filter to reconstruct output samples
			this.applyLpcFilter(excitation, speech, lpcCoeffs, subframe);

			for (short i = 0; i < subframeLength; i++) {
				// Clip to the 16-bit range
				if (speech[i] > 32767.0F) {
					speech[i] = 32767.0F;
				}
				if (speech[i] < -32767.0F) {
					speech[i] = -32767.0F;
				}
				// The cast truncates toward zero. sample >> 8 keeps the sign, and the byte cast
				// keeps the 8 bits of the high byte.
				int sample = (short) speech[i];
				int offset = i << 1;
				// The low byte comes first. Subframe k fills bytes from 2 * subframeLength * k
				// onward, so pcm needs 2 * subframeLength * subframeCount bytes.
				pcm[2 * subframeLength * subframe + offset] = (byte) (sample & 0xFF);
				pcm[2 * subframeLength * subframe + offset + 1] = (byte) (sample >> 8);
			}
		}
	}
	
	/**
	 * Unpacks the quantized parameters from a 30-byte packed frame.
	 * The frame is read as little-endian words whose bit fields hold the
	 * spectral indices, the gain indices and the excitation indices of all
	 * subframes.
	 *
	 * @param frames               Input byte array containing packed frame data
	 * @param unpacked             Output array for the spectral indices
	 * @param quantizedGainsLspPos Output array for the gain indices, two per subframe
	 * @param quantizedLspPos      Output array for the excitation indices (lag and
	 *                             pulse code), two per subframe
	 */
	void unpackFrameBits(byte[] frames, long[] unpacked, long[] quantizedGainsLspPos, long[] quantizedLspPos) {
		// Each group of four bytes is read as a little-endian word. The top byte is sign-extended,
		// but every field below is masked, so those copied sign bits never reach a field. Word 0
		// holds unpacked[3] in bits 0-5, unpacked[2] in bits 6-16 and unpacked[1] in bits 17-31.
		long bits = frames[0] & 0xffL | (long) frames[1] << 8 & 0xff00L | (long) frames[2] << 16 & 0xff0000L
				| (long) frames[3] << 24 & ~0xffffffL;
		unpacked[3] = bits & 0x3fL;
		bits = bits >> 6;
		unpacked[2] = bits & 0x7ffL;
		unpacked[1] = bits >> 11 & 0x7fffL;

		bits = frames[4] & 0xffL | (long) frames[5] << 8 & 0xff00L | (long) frames[6] << 16 & 0xff0000L
				| (long) frames[7] << 24 & ~0xffffffL;
		// Writes at k * gainParamCount and k * gainParamCount + 1 line up with the subframeNo * 2
		// reads in decodeSubframeParams only while gainParamCount is 2. The same rule holds for
		// excitationParamCount.
		quantizedGainsLspPos[1 * gainParamCount + 1] = bits & 7L;
		bits = bits >> 3;
		quantizedGainsLspPos[2 * gainParamCount] = bits & 0x3fL;
		bits = bits >> 6;
		quantizedGainsLspPos[1 * gainParamCount] = bits & 0x3fL;
		bits = bits >> 6;
		quantizedGainsLspPos[0 * gainParamCount] = bits & 0x3fL;
		quantizedLspPos[0 * excitationParamCount + 1] = bits >> 6 & 0x7ffL;

		bits = frames[8] & 0xffL | (long) frames[9] << 8 & 0xff00L | (long) frames[10] << 16 & 0xff0000L
				| (long) frames[11] << 24 & ~0xffffffL;
		quantizedGainsLspPos[2 * gainParamCount + 1] = bits & 7L;
		bits = bits >> 3;
		quantizedGainsLspPos[5 * gainParamCount] = bits & 0x3fL;
		bits = bits >> 6;
		quantizedGainsLspPos[4 * gainParamCount] = bits & 0x3fL;
		bits = bits >> 6;
		quantizedGainsLspPos[3 * gainParamCount] = bits & 0x3fL;
		quantizedLspPos[1 * excitationParamCount + 1] = bits >> 6 & 0x7ffL;

		bits = frames[12] & 0xffL | (long) frames[13] << 8 & 0xff00L | (long) frames[14] << 16 & 0xff0000L
				| (long) frames[15] << 24 & ~0xffffffL;
		unpacked[4] = bits & 7L;
		bits = bits >> 3;
		quantizedGainsLspPos[5 * gainParamCount + 1] = bits & 7L;
		bits = bits >> 3;
		quantizedGainsLspPos[4 * gainParamCount + 1] = bits & 7L;
		bits = bits >> 3;
		quantizedGainsLspPos[3 * gainParamCount + 1] = bits & 7L;
		bits = bits >> 3;
		unpacked[0] = bits & 0x1ffL;
		quantizedLspPos[2 * excitationParamCount + 1] = bits >> 9 & 0x7ffL;

		// The shift by 2 drops the two lowest bits of byte 16, and nothing reads them.
		bits = (frames[16] & 0xffL | (long) frames[17] << 8 & 0xff00L | (long) frames[18] << 16 & 0xff0000L
				| (long) frames[19] << 24 & ~0xffffffL) >> 2;
		unpacked[7] = bits & 0xffL;
		bits = bits >> 8;
		quantizedLspPos[4 * excitationParamCount + 1] = bits & 0x7ffL;
		quantizedLspPos[3 * excitationParamCount + 1] = bits >> 11 & 0x7ffL;

		// The two lowest bits of byte 20 are dropped and never read.
		bits = (frames[20] & 0xffL | (long) frames[21] << 8 & 0xff00L | (long) frames[22] << 16 & 0xff0000L
				| (long) frames[23] << 24 & ~0xffffffL) >> 2;
		unpacked[5] = bits & 7L;
		bits = bits >> 3;
		unpacked[8] = bits & 0xffL;
		bits = bits >> 8;
		quantizedLspPos[0 * excitationParamCount] = bits & 0xffL;
		quantizedLspPos[5 * excitationParamCount + 1] = bits >> 8 & 0x7ffL;

		bits = frames[24] & 0xffL | (long) frames[25] << 8 & 0xff00L | (long) frames[26] << 16 & 0xff0000L
				| (long) frames[27] << 24 & ~0xffffffL;
		quantizedLspPos[4 * excitationParamCount] = bits & 0xffL;
		bits = bits >> 8;
		quantizedLspPos[3 * excitationParamCount] = bits & 0xffL;
		bits = bits >> 8;
		quantizedLspPos[2 * excitationParamCount] = bits & 0xffL;
		bits = bits >> 8;
		quantizedLspPos[1 * excitationParamCount] = bits & 0xffL;

		// Only two bytes remain, so frames must hold at least 30 bytes. Subframe 0's pulse gain
		// gets 5 bits here, while the other subframes get 3.
		bits = frames[28] & 0xffL | (long) frames[29] << 8 & 0xff00L;
		unpacked[6] = bits & 7L;
		bits = bits >> 3;
		quantizedGainsLspPos[0 * gainParamCount + 1] = bits & 0x1fL;
		quantizedLspPos[5 * excitationParamCount] = bits >> 5 & 0xffL;
	}

	/**
	 * Decodes the spectral parameters of the frame and produces the filter
	 * coefficients of every subframe by interpolating linearly between the
	 * previous and the current frame's values.
	 *
	 * @param unpacked  Input: packed spectral indices of the frame
	 * @param lpcCoeffs Output: filter coefficients, lpcOrder values per subframe
	 */
	void synthesizeFrame(long[] unpacked, float[] lpcCoeffs) {
		float[] lspPol = new float[lpcOrder];
		float[] lspInterp = new float[lpcOrder];
		long[] lspTemp = new long[lpcOrder];

		this.unpackIndices(lspTemp, unpacked);

		// Offset each index by its base entry and look the value up
		for (int i = 0; i < lpcOrder; i++) {
			short index = (short) (codebookIndex[i] + lspTemp[i]);
			lspPol[i] = lspCodebook[index];
		}

		this.dequantizeLsp(lspPol, currentLsp);

		for (int subframe = 0; subframe < subframeCount; subframe++) {
			// The two weights always sum to 1. With 6 subframes, subframe 0 takes 5/6 of the
			// previous frame's values and 1/6 of the current ones, and the last subframe uses the
			// current values alone.
			float w0 = (float) (subframeCount - subframe - 1) / subframeCount;
			float w1 = (float) (1 + subframe) / subframeCount;
			for (int idx = 0; idx < lpcOrder; idx++) {
				lspInterp[idx] = w0 * previousLsp[idx] + w1 * currentLsp[idx];
			}
			this.lspToLpc(lspInterp, lspPol);
			this.storeCoefficients(lspPol, lpcCoeffs, subframe);
		}

		// This copy must run after the loop, because the next frame interpolates from these
		// values. On the first frame previousLsp is zero from the constructor.
		for (int idx = 0; idx < lpcOrder; idx++) {
			previousLsp[idx] = currentLsp[idx];
		}
	}

	/**
	 * Splits the packed spectral indices into one index per coefficient
	 * using mixed-radix division.
	 *
	 * @param indices          Output: one index per coefficient
	 * @param packedLspIndices Input: packed spectral indices
	 */
	void unpackIndices(long[] indices, long[] packedLspIndices) {
		// This is a mixed-radix split: packedLspIndices[1] = i1*1155 + i2*77 + i7*7 + i11, with
		// 1155 = 15*11*7 and 77 = 11*7. For 2000 it gives 1, 10, 10 and 5, since 1155 + 770 + 70 +
		// 5 = 2000.
		indices[0] = packedLspIndices[0] / 14L;
		indices[1] = packedLspIndices[1] / 1155L;
		indices[2] = packedLspIndices[1] / 77L % 15L;
		indices[3] = packedLspIndices[0] % 14L;
		indices[4] = packedLspIndices[2] / 156L;
		indices[5] = packedLspIndices[2] / 12L % 13L;
		indices[6] = packedLspIndices[2] % 12L;
		indices[7] = packedLspIndices[1] / 7L % 11L;
		indices[8] = packedLspIndices[3] / 7L;
		indices[9] = packedLspIndices[4];
		indices[10] = packedLspIndices[5];
		indices[11] = packedLspIndices[1] % 7L;
		indices[12] = packedLspIndices[3] % 7L;
		indices[13] = packedLspIndices[6];
		// packedLspIndices[7] = i14*36 + i15*6 + i16. For example, 100 gives 2, 4 and 4.
		indices[14] = packedLspIndices[7] / 36L;
		indices[15] = packedLspIndices[7] / 6L % 6L;
		indices[16] = packedLspIndices[7] % 6L;
		indices[17] = packedLspIndices[8] / 36L;
		indices[18] = packedLspIndices[8] / 6L % 6L;
		indices[19] = packedLspIndices[8] % 6L;
	}

	/**
	 * Builds the excitation of one subframe from the past excitation (scaled
	 * by the pitch gain) and the pulse vector (scaled by the pulse gain), then
	 * appends it to the excitation history.
	 *
	 * @param quantizedGainAbsPos  Input: gain indices, two per subframe
	 * @param quantizedGainsLspPos Input: excitation indices (lag and pulse code),
	 *                             two per subframe
	 * @param subframeNo           Input: subframe number
	 * @param out                  Output: excitation samples of the subframe
	 */
	void decodeSubframeParams(long[] quantizedGainAbsPos, long[] quantizedGainsLspPos, short subframeNo,
			float[] out) {
		float[] gainCoeffs = new float[2];
		float[] lspChange = new float[subframeLength];
		float[] impulsePrev = new float[subframeLength];
		float[] lspPol = new float[pulseCount];

		lookupSignedGain(quantizedGainAbsPos[subframeNo * 2], gainCoeffs);
		float lspChange1 = gainCoeffs[0];
		// interpolateGain must see prevGain before the next line overwrites it. Each pulse gain
		// after the first is a ratio of the one before, and the chain restarts at subframe 0 of
		// every frame.
		interpolateGain(quantizedGainAbsPos[subframeNo * 2 + 1], subframeNo,
				prevGain, gainCoeffs);
		float blendFactor = gainCoeffs[1];
		prevGain = blendFactor;

		long pulseOffset = decodeBaseThreeTaps(lspPol, quantizedGainsLspPos[subframeNo * 2 + 1]);
		// Take the past excitation at the decoded lag
		copyHistoryWindow(excitationHistory,
				quantizedGainsLspPos[subframeNo * 2], impulsePrev);
		// Place the pulses at their positions
		scatterInterleaved(lspPol, pulseOffset, lspChange);

		// impulsePrev was copied before the history shift below, so it holds only excitation from
		// earlier subframes.
		for (int i = 0; i < subframeLength; i++) {
			out[i] = lspChange1 * impulsePrev[i] + blendFactor * lspChange[i];
		}

		// Shift the history and append the new excitation
		for (int i = subframeLength; i < historyLength; i++) {
			// Shifting before appending keeps the newest subframeLength samples at the end, which
			// copyHistoryWindow counts back from. This requires historyLength >= subframeLength.
			excitationHistory[i - subframeLength] = excitationHistory[i];
		}
		for (int i = 0; i < subframeLength; i++) {
			excitationHistory[historyLength - 1 - i] = out[subframeLength - 1 - i];
		}
	}

	/**
	 * Decodes the pitch gain: indices above 31 stand for negative values,
	 * the magnitude is looked up in the pitch gain table.
	 *
	 * @param quantizedGainAbsPos Input: 6-bit signed gain index
	 * @param out                 Output: the gain is written to out[0]
	 */
	void lookupSignedGain(long quantizedGainAbsPos, float[] out) {
		if (quantizedGainAbsPos > 31L) {
			// Codes 32-63 become -32 to -1, and the magnitude index is then -k-1. So 63 gives
			// -pitchGainTable[0], 32 gives -pitchGainTable[31] and 0 gives +pitchGainTable[0].
			quantizedGainAbsPos = -(64L - quantizedGainAbsPos);
		}
		int sign;
		int gain;
		if (quantizedGainAbsPos < 0L) {
			sign = -1;
			gain = -1 * (int) quantizedGainAbsPos - 1;
		} else {
			sign = 1;
			gain = (int) quantizedGainAbsPos;
		}
		out[0] = sign * pitchGainTable[gain];
	}

	/**
	 * Decodes the pulse gain. The first subframe takes its gain straight from
	 * a table, the others scale the previous subframe's gain by a table ratio.
	 *
	 * @param gainPosition   Input: gain index
	 * @param subframeNumber Input: subframe number
	 * @param prevGain       Input: pulse gain of the previous subframe
	 * @param recvOut        Output: the gain is written to recvOut[1]
	 */
	void interpolateGain(long gainPosition, short subframeNumber, float prevGain, float[] recvOut) {
		if (subframeNumber == 0) {
			// Subframe 0 uses a 5-bit index (0-31) and the other subframes a 3-bit index (0-7),
			// matching the field widths in unpackFrameBits.
			recvOut[1] = firstPulseGainTable[(int) gainPosition];
			return;
		}
		recvOut[1] = (pulseGainRatioTable[(int) gainPosition] * prevGain);
	}

	/**
	 * Decodes the pulse code: the remainder modulo pulseSpacing is the pulse
	 * offset, the quotient holds one base-3 digit per pulse, mapped to the
	 * amplitudes -1, 0 and 1.
	 *
	 * @param speechOut     Output: amplitude of each pulse
	 * @param receiverEntry Input: pulse code
	 * @return the pulse offset
	 */
	long decodeBaseThreeTaps(float[] speechOut, long receiverEntry) {
		// The code is offset + pulseSpacing * digits, and the last pulse takes the lowest base-3
		// digit. For digits = 5 (base 3: 12), the last pulse gets digit 2 → 0, the one before it
		// gets digit 1 → 1, and any earlier pulses get digit 0 → -1.
		long n = receiverEntry % pulseSpacing;
		long digits = (receiverEntry - n) / pulseSpacing;

		for (int idx = pulseCount - 1; idx >= 0; idx--) {
			speechOut[idx] = digits % 3L;
			digits = digits / 3L;

			if (speechOut[idx] == 0.0F) {
				speechOut[idx] = -1.0F;
			} else if (speechOut[idx] == 2.0F) {
				speechOut[idx] = 0.0F;
			} else if (speechOut[idx] == 1.0F) {
				speechOut[idx] = 1.0F;
			}
		}

		return n;
	}

	/**
	 * Copies subframeLength samples of the excitation history, starting at the
	 * position given by the lag index.
	 *
	 * @param impulsePrev Input: excitation history
	 * @param historyLen  Input: lag index
	 * @param speechOut   Output: copied samples
	 */
	void copyHistoryWindow(float[] impulsePrev, long historyLen, float[] speechOut) {
		// A larger lag index starts the window further back. The window stays inside the history
		// only while subframeLength <= minPitchLag + historyLen <= historyLength.
		int n = (int) (historyLength - minPitchLag - historyLen);
		for (int i = 0; i < subframeLength; i++) {
			speechOut[i] = impulsePrev[n + i];
		}
	}

	/**
	 * Clears the output and places the pulse amplitudes at the given offset,
	 * pulseSpacing samples apart.
	 *
	 * @param recvBuffer Input: pulse amplitudes
	 * @param recvEntry  Input: position of the first pulse
	 * @param recvGain   Output: pulse vector of subframeLength samples
	 */
	void scatterInterleaved(float[] recvBuffer, long recvEntry, float[] recvGain) {
		// Samples between pulses must read as zero, since only every pulseSpacing-th sample is
		// written below. This requires offset + (pulseCount - 1) * pulseSpacing < subframeLength.
		for (int i = 0; i < subframeLength; i++) {
			recvGain[i] = 0f;
		}

		int n = (int) recvEntry;
		for (int i = 0; i < pulseCount; i++) {
			recvGain[n] = recvBuffer[i];
			n += pulseSpacing;
		}
	}

	/**
	 * Runs the all-pole synthesis filter over one subframe of excitation,
	 * using the coefficients of that subframe and keeping the last output
	 * samples as filter memory.
	 *
	 * @param excitation Input: excitation samples
	 * @param speech     Output: reconstructed samples
	 * @param lpcCoeffs  Input: coefficients of all subframes
	 * @param subframeNo Input: subframe whose coefficients are used
	 */
	void applyLpcFilter(float[] excitation, float[] speech, float[] lpcCoeffs, int subframeNo) {
		float[] coeffs = new float[lpcOrder];
		for (int i = 0; i < lpcOrder; i++) {
			coeffs[i] = lpcCoeffs[lpcOrder * subframeNo + i];
		}

		for (int i = 0; i < subframeLength; i++) {
			// The sum spells out exactly 20 taps, so lpcOrder must be 20. Each output is the
			// excitation plus the coefficient-weighted past outputs, with the newest at
			// synthesisMemory[0]. The memory carries across subframes and frames.
			speech[i] = coeffs[0] * synthesisMemory[0] + coeffs[1] * synthesisMemory[1]
					+ coeffs[2] * synthesisMemory[2] + coeffs[3] * synthesisMemory[3]
					+ coeffs[4] * synthesisMemory[4] + coeffs[5] * synthesisMemory[5]
					+ coeffs[6] * synthesisMemory[6] + coeffs[7] * synthesisMemory[7]
					+ coeffs[8] * synthesisMemory[8] + coeffs[9] * synthesisMemory[9]
					+ coeffs[10] * synthesisMemory[10] + coeffs[11] * synthesisMemory[11]
					+ coeffs[12] * synthesisMemory[12] + coeffs[13] * synthesisMemory[13]
					+ coeffs[14] * synthesisMemory[14] + coeffs[15] * synthesisMemory[15]
					+ coeffs[16] * synthesisMemory[16] + coeffs[17] * synthesisMemory[17]
					+ coeffs[18] * synthesisMemory[18] + coeffs[19] * synthesisMemory[19]
					+ excitation[i];

			// The shift runs from the oldest slot downward so each value moves before it is
			// overwritten, and the new sample goes in last.
			synthesisMemory[19] = synthesisMemory[18];
			synthesisMemory[18] = synthesisMemory[17];
			synthesisMemory[17] = synthesisMemory[16];
			synthesisMemory[16] = synthesisMemory[15];
			synthesisMemory[15] = synthesisMemory[14];
			synthesisMemory[14] = synthesisMemory[13];
			synthesisMemory[13] = synthesisMemory[12];
			synthesisMemory[12] = synthesisMemory[11];
			synthesisMemory[11] = synthesisMemory[10];
			synthesisMemory[10] = synthesisMemory[9];
			synthesisMemory[9] = synthesisMemory[8];
			synthesisMemory[8] = synthesisMemory[7];
			synthesisMemory[7] = synthesisMemory[6];
			synthesisMemory[6] = synthesisMemory[5];
			synthesisMemory[5] = synthesisMemory[4];
			synthesisMemory[4] = synthesisMemory[3];
			synthesisMemory[3] = synthesisMemory[2];
			synthesisMemory[2] = synthesisMemory[1];
			synthesisMemory[1] = synthesisMemory[0];
			synthesisMemory[0] = speech[i];
		}
	}
}
