/**
 * A java.awt.Color that also keeps its hue, saturation and brightness and sorts itself into
 * classes (white, black, grey, blue, red, dark, bright) by fixed thresholds. The predicates build
 * on one another: blue and red exclude black, white and grey, and isDark uses isRed and isBlue.
 * brighter and darker override Color's versions by adjusting the stored HSB values, with steps
 * chosen by class, and return a new HsbColor. inverse tests the classes in a set order to pick a
 * contrasting color.
 */
public final class HsbColor extends java.awt.Color	{

	// Adjustments for brighter/darker (brightness of a color from 0 to 1)
	public static final double SATURATION_BRIGHT_STEP = 0.25;
	public static final double BRIGHTNESS_BRIGHT_STEP = 0.25;
	public static final double BRIGHTNESS_DARK_STEP = 0.3;
	public static final double SATURATION_INC_KOEF = 0.5;
	public static final double BRIGHTNESS_INC_KOEF = 2.0;

	// See if a HSV color is white or grey
	public static final double SATURATION_LOW_LIMIT = 0.04;
	public static final double BRIGHTNESS_LOW_LIMIT = 0.20;
	public static final double BRIGHTNESS_HIGH_LIMIT = 0.9705;

	// Parameters for determining if a color is dark
	public static final double SATURATION_DARK_LIMIT = 0.7;
	public static final double BRIGHTNESS_DARK_LIMIT = 0.55;
	public static final double BRIGHTNESS_DARK_RED_LIMIT = 0.7;

	// Parameters for determining if a color is bright
	public static final double SATURATION_BRIGHT_LIMIT = 0.5;
	public static final double BRIGHTNESS_BRIGHT_LIMIT = 0.8;

	// Used to determine the hue of a color
	public static final double[] BLUE_HUE_LIMITS = new double[] {0.55, 0.78};
	/**
	 * Red hue wraps around 0, so red means within 0.05 of either end of the 0..1 hue range.
	 */
	public static final double RED_HUE_INTERVAL = 0.05;

	// Used to get the opposite color in HSV form
	public static final double INVERSE_STEP = 0.5;

	/**
	 * Set once in a constructor and never changed afterwards.
	 */
	private float hue = 0.0F;
	private float saturation = 0.0F;
	private float brightness = 0.0F;

	public HsbColor(java.awt.Color color)	{
		super(color.getRGB());
		// The HSB values are derived from the 8-bit components after super has built the color.
		setHsbFromRgb(getRed(), getGreen(), getBlue());
	}

	public HsbColor(int red, int green, int blue)	{
		super(red, green, blue);
		setHsbFromRgb(red, green, blue);
	}

	public HsbColor(int rgb)	{
		super(rgb);
		setHsbFromRgb(getRed(), getGreen(), getBlue());
	}

	public HsbColor(float hue, float saturation, float brightness)	{
		super(java.awt.Color.HSBtoRGB(hue, saturation, brightness));
		// The given floats are stored as they are, not recomputed from the rounded RGB.
		this.hue = hue;
		this.saturation = saturation;
		this.brightness = brightness;
	}

	public boolean isWhite()	{
		return (saturation < SATURATION_LOW_LIMIT) && (brightness > BRIGHTNESS_HIGH_LIMIT);
	}

	public boolean isBlack()	{
		return (brightness <= BRIGHTNESS_LOW_LIMIT);
	}

	public boolean isGrey()	{
		// White, black and grey split brightness into three bands that do not overlap: black at or
		// below 0.20, grey up to 0.9705, white above that.
		return (saturation < SATURATION_LOW_LIMIT) && (brightness <= BRIGHTNESS_HIGH_LIMIT) && (brightness > BRIGHTNESS_LOW_LIMIT);
	}

	public boolean isBlue()	{
		return (hue > BLUE_HUE_LIMITS[0]) && (hue < BLUE_HUE_LIMITS[1]) && !isBlack() && !isWhite() && !isGrey();
	}

	public boolean isRed()	{
		return ((hue < RED_HUE_INTERVAL) || (hue > (1.0 - RED_HUE_INTERVAL))) && !isBlack() && !isWhite() && !isGrey();
	}

	public boolean isDark()	{
		// The saturation needed for a red or blue color to count as dark falls with brightness; a
		// blue at brightness 0.6 needs saturation above 0.7 - 0.4/2 = 0.5.
		return (brightness < BRIGHTNESS_DARK_LIMIT) || (
			(((brightness <= BRIGHTNESS_DARK_RED_LIMIT) && isRed()) || (isBlue()))
			&& (saturation > (SATURATION_DARK_LIMIT - (1.0F - brightness) / 2.0F))
		);
	}

	public boolean isBright()	{
		// At brightness 0.9, saturation must be below 0.5 - 0.1 = 0.4.
		return (brightness > BRIGHTNESS_BRIGHT_LIMIT) && (saturation < (SATURATION_BRIGHT_LIMIT - (1.0F - brightness)));
	}

	public java.awt.Color brighter()	{
		double _hue = hue;
		double _saturation = saturation;
		double _brightness = brightness;
		double _step = 0.0;

		// When maximum reached
		if (isWhite())	{
			// White gets a fixed brightness below the white limit and a saturation of at least
			// SATURATION_LOW_LIMIT.
			_brightness = 0.921975;
			_saturation = SATURATION_LOW_LIMIT + _saturation * SATURATION_BRIGHT_STEP;
		}
		else if (isBlack())	{
			// Black takes a step of 0.5 and keeps an eighth of its saturation.
			_step = BRIGHTNESS_BRIGHT_STEP * BRIGHTNESS_INC_KOEF;
			_saturation *= SATURATION_BRIGHT_STEP * SATURATION_INC_KOEF;
		}
		else if (isGrey())	{
			_step = BRIGHTNESS_BRIGHT_STEP;
		}
		else	{
			_step = BRIGHTNESS_BRIGHT_STEP;
			_saturation *= SATURATION_BRIGHT_STEP;
		}

		java.awt.Color result;

		// An unsaturated pure black or white with hue 0 stays unsaturated
		if (
			(saturation == 0.0F)
			&& (
				(brightness == 1.0F)
				|| (brightness == 0.0F)
			)
			&& (hue == 0.0F)
		)	{
			_saturation = 0.0;
		}

		// The step is clamped so brightness ends at most 1.0; from 0.9 with step 0.25 only 0.1 is
		// added.
		_brightness += Math.min(_step, 1.0 - _brightness);

		result = new HsbColor(
			(float) _hue,
			(float) _saturation,
			(float) _brightness
		);

		return result;
	}

	public java.awt.Color darker()	{
		double _hue = hue;
		double _saturation = saturation;
		double _brightness = brightness;
		double _step = 0.0;

		// When minimum reached
		if (isBlack())	{
			// The step is negative, so the subtraction below raises brightness by 0.25; 0.1
			// becomes 0.35.
			_step = -BRIGHTNESS_BRIGHT_STEP;
			_saturation *= SATURATION_BRIGHT_STEP;
		}
		else if (isGrey())	{
			_step = BRIGHTNESS_DARK_STEP;
		}
		else{
			// Saturation is quadrupled and capped at 1.0, so 0.2 becomes 0.8; an original
			// saturation above 0.5 raises the step to 0.4.
			_saturation = Math.min(_saturation / SATURATION_BRIGHT_STEP, 1.0);
			_step = BRIGHTNESS_DARK_STEP;

			if (saturation > SATURATION_BRIGHT_LIMIT)	{
				_step += 0.1;
			}
		}

		java.awt.Color result;

		// An unsaturated pure black or white with hue 0 stays unsaturated
		if (
			(saturation == 0.0F)
			&& (
				(brightness == 1.0F)
				|| (brightness == 0.0F)
			)
			&& (hue == 0.0F)
		)	{
			_saturation = 0.0;
		}

		// Clamped at zero; brightness 0.3 with step 0.4 loses only 0.3.
		_brightness -= Math.min(_step, _brightness);

		result = new HsbColor(
			(float) _hue,
			(float) _saturation,
			(float) _brightness
		);

		return result;
	}

	public java.awt.Color inverse()	{
		java.awt.Color result;

		// The first matching case wins: dark gives white, grey, white or bright non-blue gives
		// Color.blue, bright blue gives black, and anything else is turned half-way round the hue
		// circle at full saturation and brightness, so hue 0.3 gives 0.8.
		if (isDark())	{
			result = new HsbColor(
				255,
				255,
				255
			);
		}
		else if (isGrey() || isWhite() || (isBright() && !isBlue()))	{
			result = new HsbColor(java.awt.Color.blue);
		}
		else if (isBright())	{
			result = new HsbColor(
				0,
				0,
				0
			);
		}
		else	{
			result = new HsbColor(
				(float) ((hue + INVERSE_STEP)%1.0),
				1.0F,
				1.0F
			);
		}

		return result;
	}

	private void setHsbFromRgb(int red, int green, int blue)	{
		float[] hSBvals;

		// Color.RGBtoHSB fills the given array with hue, saturation and brightness, each from 0 to
		// 1.
		hSBvals = RGBtoHSB(red, green, blue, new float[3]);
		hue = hSBvals[0];
		saturation = hSBvals[1];
		brightness = hSBvals[2];
	}

}
