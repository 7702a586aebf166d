/**
 * Layout, tables and filter helpers of the speech codec that AudioFrameDecoder
 * decodes: 30-byte frames of six 40-sample subframes, a 20th-order synthesis
 * filter given by line spectral frequencies, and an excitation of past
 * excitation plus five pulses.
 */
public abstract class CodecConstants
{
	/**
	 * The spectral band spacing is pi / (lpcOrder + 1) = pi / 21. The codebook, lspToLpc and
	 * lspPolynomial all use this spacing.
	 */
	static final int lpcOrder = 20;
	static final int subframeCount = 6;
	static final int subframeLength = 40;
	static final int lspParamCount = 9;
	static final int gainParamCount = 2;
	static final int excitationParamCount = 2;
	static final int pulseCount = 5;
	static final int pulseSpacing = 8;
	static final int minPitchLag = subframeLength;
	static final int historyLength = minPitchLag + 256;

	// lspCodebookStart[0][i]: where coefficient i's levels start in lspCodebook
	static final short[][] lspCodebookStart = new short[1][lpcOrder];
	/**
	 * This holds 233 entries, the sum of the 20 lspLevels counts in the static block, so the two
	 * must change together.
	 */
	static final float[] lspCodebook = new float[233];
	static final float[] pitchGainTable = new float[32];
	static final float[] firstPulseGainTable = new float[32];
	static final float[] pulseGainRatioTable = new float[8];

	static {
		// Levels of each spectral coefficient, as unpackIndices splits them
		int[] lspLevels = { 37, 29, 15, 14, 14, 13, 12, 11, 10, 8, 8, 7, 7, 8, 8, 6, 6, 8, 6, 6 };
		// Coefficient i's levels are offsets from its band centre (i + 1) pi / 21,
		// less than a quarter of the spacing away, so that the decoded frequencies
		// always rise and stay apart (a stable, damped synthesis filter); the
		// decoder's zero start is the centres, a flat spectrum
		short start = 0;
		for (int i = 0; i < lpcOrder; i++) {
			lspCodebookStart[0][i] = start;
			for (int level = 0; level < lspLevels[i]; level++) {
				// Every offset lies within a quarter spacing. With 37 levels, level 0 gives
				// (0.5/37 - 0.5) / 2 × pi/21 ≈ -0.036, against pi/84 ≈ 0.037.
				lspCodebook[start + level] = (float) (Math.PI / (lpcOrder + 1) * (((level + 0.5) / lspLevels[i] - 0.5) / 2));
			}
			start += lspLevels[i];
		}
		for (int i = 0; i < pitchGainTable.length; i++) {
			// Gains run from 0 to 1 inclusive, and index 31 gives exactly 1.
			pitchGainTable[i] = i / 31f;
		}
		// Zero, then rising geometrically from 1 to 32767
		for (int i = 1; i < firstPulseGainTable.length; i++) {
			// Index 0 keeps the array's default of 0. Index 1 gives 32767^0 = 1 and index 31 gives
			// 32767.
			firstPulseGainTable[i] = (float) Math.pow(32767.0, (i - 1) / 30.0);
		}
		for (int i = 0; i < pulseGainRatioTable.length; i++) {
			// Ratios run from 2^-1 at index 0 to 2^(3/4) ≈ 1.68 at index 7, and index 4 gives 1.
			pulseGainRatioTable[i] = (float) Math.pow(2.0, (i - 4) / 4.0);
		}
	}

	public abstract void decodeFrame(byte[] packed, byte[] pcm);

	/**
	 * Turns the looked-up codebook values into the frame's line spectral
	 * frequencies, as offsets from their band centres, which lspToLpc adds.
	 */
	void dequantizeLsp(float[] quantized, float[] lsp) {
		for (int i = 0; i < lpcOrder; i++) {
			lsp[i] = quantized[i];
		}
	}

	/**
	 * Line spectral frequencies, as offsets from their band centres
	 * (i + 1) pi / (lpcOrder + 1), to predictor coefficients: A = (P + Q) / 2,
	 * where P takes the even-indexed frequencies with (1 + z^-1) and Q the odd
	 * ones with (1 - z^-1). lpc[k] = -a[k + 1], the sign applyLpcFilter uses.
	 */
	void lspToLpc(float[] lsp, float[] lpc) {
		double[] p = lspPolynomial(lsp, 0, 1.0);
		double[] q = lspPolynomial(lsp, 1, -1.0);
		for (int k = 0; k < lpcOrder; k++) {
			// Index 0 of both polynomials is 1, which is A's leading 1. The degree-21 terms (1 in
			// P, -1 in Q) cancel, so only indices 1 to 20 are used.
			lpc[k] = (float) (-(p[k + 1] + q[k + 1]) / 2);
		}
	}

	// (1 + sign z^-1) times (1 - 2 cos(w) z^-1 + z^-2) for every second frequency from first
	private static double[] lspPolynomial(float[] lsp, int first, double sign) {
		// This holds coefficients 0 to 21, since the first-order factor plus ten quadratics make
		// degree 21.
		double[] poly = new double[lpcOrder + 2];
		poly[0] = 1;
		poly[1] = sign;
		int degree = 1;
		for (int i = first; i < lpcOrder; i += 2) {
			double c = -2 * Math.cos(Math.PI / (lpcOrder + 1) * (i + 1) + lsp[i]);
			// The loop runs downward so poly[k - 1] and poly[k - 2] still hold the product from
			// before this factor.
			for (int k = degree + 2; k >= 2; k--) {
				poly[k] += c * poly[k - 1] + poly[k - 2];
			}
			// poly[1] has no poly[-1] term, and poly[0] stays 1.
			poly[1] += c * poly[0];
			degree += 2;
		}
		return poly;
	}

	/** Puts one subframe's coefficients where applyLpcFilter reads them. */
	void storeCoefficients(float[] lpc, float[] lpcCoeffs, int subframe) {
		for (int k = 0; k < lpcOrder; k++) {
			// Row s holds subframe s, so lpcCoeffs needs subframeCount × lpcOrder = 120 entries.
			lpcCoeffs[subframe * lpcOrder + k] = lpc[k];
		}
	}
}
