package algebra;

import calc.numeric.AbstractNumber;
import calc.numeric.IntNum;
import calc.numeric.RealNumber;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * Factoring of integers into primes, for extracting whole roots out of radicals. A factorization
 * is an int array of (prime, exponent) pairs with the primes ascending: 72 gives [2,3, 3,2].
 */
public final class FactorUtil {

	/** Largest trial divisor; numbers with a larger factor that is not the last one are not factored. */
	private static final int TRIAL_LIMIT = 1 << 16;

	private FactorUtil() {
	}

	public static int gcd(int a, int b) {
		a = Math.abs(a);
		b = Math.abs(b);
		while (b != 0) {
			int t = a % b;
			a = b;
			b = t;
		}
		return a;
	}

	/**
	 * The (prime, exponent) pairs of the magnitude of an integer, or null when the number is not a
	 * nonzero integer or has a prime factor that is too large to find or to hold in an int.
	 */
	public static int[] factorize(AbstractNumber number) {
		if (!(number instanceof IntNum)) {
			return null;
		}
		BigInteger n = ((IntNum) number).getValue().abs();
		if (n.signum() == 0) {
			return null;
		}
		List<Integer> pairs = new ArrayList<>();
		for (int p = 2; p <= TRIAL_LIMIT; p = (p == 2) ? 3 : p + 2) {
			BigInteger bp = BigInteger.valueOf(p);
			if (bp.multiply(bp).compareTo(n) > 0) {
				break;
			}
			int exponent = 0;
			BigInteger[] qr = n.divideAndRemainder(bp);
			while (qr[1].signum() == 0) {
				n = qr[0];
				exponent++;
				qr = n.divideAndRemainder(bp);
			}
			if (exponent > 0) {
				pairs.add(p);
				pairs.add(exponent);
			}
		}
		if (!n.equals(BigInteger.ONE)) {
			// What is left is prime only when no trial divisor up to its square root remains.
			BigInteger limit = BigInteger.valueOf(TRIAL_LIMIT);
			if (n.bitLength() > 31 || limit.multiply(limit).compareTo(n) < 0) {
				return null;
			}
			pairs.add(n.intValue());
			pairs.add(1);
		}
		int[] result = new int[pairs.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = pairs.get(i);
		}
		return result;
	}

	public static int[] primeFactors(AbstractNumber number) {
		return factorize(number);
	}

	/** The number with the given (prime, exponent) pairs and sign (negative, zero or positive). */
	public static RealNumber fromFactors(int[] factors, int sign) {
		BigInteger value = BigInteger.ONE;
		for (int i = 0; i < factors.length; i += 2) {
			value = value.multiply(BigInteger.valueOf(factors[i]).pow(factors[i + 1]));
		}
		if (sign < 0) {
			value = value.negate();
		} else if (sign == 0) {
			value = BigInteger.ZERO;
		}
		return new IntNum(value);
	}

	public static RealNumber fromPrimeFactors(int[] factors, int sign) {
		return fromFactors(factors, sign);
	}

	/** Largest d with d^power dividing the factored number: the product of prime^(exponent / power). */
	public static int commonPower(int[] factors, int power) {
		int d = 1;
		for (int i = 0; i < factors.length; i += 2) {
			int times = factors[i + 1] / power;
			for (int j = 0; j < times; j++) {
				d *= factors[i];
			}
		}
		return d;
	}

	/**
	 * The (prime, exponent) pairs of a root index, followed by a (0, 0) pair that ends the list.
	 */
	public static int[] exponents(int index) {
		int[] factors = factorize(new IntNum(index));
		if (factors == null) {
			factors = new int[0];
		}
		int[] result = new int[factors.length + 2];
		System.arraycopy(factors, 0, result, 0, factors.length);
		return result;
	}

	/** Whether every exponent of the factored number is a multiple of the prime. */
	public static boolean hasPrime(int[] factors, int prime) {
		for (int i = 1; i < factors.length; i += 2) {
			if (factors[i] % prime != 0) {
				return false;
			}
		}
		return true;
	}
}
