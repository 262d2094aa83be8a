package mathutil;

/**
 * The gamma function, its logarithm and the digamma function for real arguments (Lanczos
 * approximation, g = 7, 9 terms, with the reflection formula below 1/2).
 */
public final class Gamma {

	private static final double G = 7.0;

	private static final double[] LANCZOS = {
			0.99999999999980993,
			676.5203681218851,
			-1259.1392167224028,
			771.32342877765313,
			-176.61502916214059,
			12.507343278686905,
			-0.13857109526572012,
			9.9843695780195716e-6,
			1.5056327351493116e-7
	};

	private Gamma() {
	}

	public static double gamma(double x) {
		if (Double.isNaN(x) || x == Double.NEGATIVE_INFINITY)
			return Double.NaN;
		if (x <= 0 && x == Math.rint(x))
			return Double.NaN;
		if (x < 0.5) {
			// Γ(x) Γ(1 - x) = π / sin(πx)
			return Math.PI / (Math.sin(Math.PI * x) * gamma(1.0 - x));
		}
		if (x > 171.7)
			return Double.POSITIVE_INFINITY;
		x -= 1.0;
		double a = LANCZOS[0];
		double t = x + G + 0.5;
		for (int i = 1; i < LANCZOS.length; i++) {
			a += LANCZOS[i] / (x + i);
		}
		return Math.sqrt(2 * Math.PI) * Math.pow(t, x + 0.5) * Math.exp(-t) * a;
	}

	/**
	 * ln|Γ(x)|; +∞ at the poles 0, -1, -2, ...
	 */
	public static double logGamma(double x) {
		if (Double.isNaN(x) || x == Double.NEGATIVE_INFINITY)
			return Double.NaN;
		if (x <= 0 && x == Math.rint(x))
			return Double.POSITIVE_INFINITY;
		if (x < 0.5) {
			// ln|Γ(x)| = ln(π / |sin(πx)|) - ln|Γ(1 - x)|
			return Math.log(Math.PI / Math.abs(Math.sin(Math.PI * x))) - logGamma(1.0 - x);
		}
		x -= 1.0;
		double a = LANCZOS[0];
		double t = x + G + 0.5;
		for (int i = 1; i < LANCZOS.length; i++) {
			a += LANCZOS[i] / (x + i);
		}
		return 0.5 * Math.log(2 * Math.PI) + (x + 0.5) * Math.log(t) - t + Math.log(a);
	}

	/**
	 * ψ(x) = Γ'(x) / Γ(x); NaN at the poles 0, -1, -2, ...
	 */
	public static double digamma(double x) {
		if (Double.isNaN(x) || x == Double.NEGATIVE_INFINITY)
			return Double.NaN;
		if (x <= 0 && x == Math.rint(x))
			return Double.NaN;
		if (x < 0.5) {
			// ψ(x) = ψ(1 - x) - π / tan(πx)
			return digamma(1.0 - x) - Math.PI / Math.tan(Math.PI * x);
		}
		double result = 0;
		// ψ(x) = ψ(x + 1) - 1/x moves the argument up to where the asymptotic series is exact.
		while (x < 10) {
			result -= 1 / x;
			x += 1;
		}
		double f = 1 / (x * x);
		return result + Math.log(x) - 0.5 / x
				- f * (1.0 / 12 - f * (1.0 / 120 - f * (1.0 / 252 - f * (1.0 / 240 - f * (1.0 / 132)))));
	}
}
