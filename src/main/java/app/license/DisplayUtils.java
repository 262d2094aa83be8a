package app.license;

import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Display metrics as the configuration gives them (font scale, density).
 */
public final class DisplayUtils {
	private DisplayUtils() {
	}

	/**
	 * Sets the density and the scaled (font) density of the metrics from the configuration.
	 */
	public static void applyConfiguration(DisplayMetrics metrics, Configuration configuration) {
		if (configuration.densityDpi != Configuration.DENSITY_DPI_UNDEFINED) {
			metrics.densityDpi = configuration.densityDpi;
			metrics.density = configuration.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
		}
		metrics.scaledDensity = metrics.density * configuration.fontScale;
	}
}
