/*
 * A rational number that can be shown as a whole part plus a proper fraction, such as 7/2 as 3
 * 1/2. The parsing constructor stores the whole part; otherwise it is derived by truncating
 * division. Parsed origin text takes priority when formatting.
 */
package calc.numeric;

import app.parser.ParseIndexed;

import java.math.BigInteger;

public class MixedNumber extends RationalNum {

	private IntNum wholePart;

	public MixedNumber(BigInteger numerator, BigInteger denominator) {
		super(numerator, denominator);
	}

	public MixedNumber(RationalNum value) {
		super(value.numerator,value.denominator);
	}
	
	public IntNum integerPart() {
		if (wholePart!=null)
			return wholePart;

		// Without a stored whole part, the quotient truncates toward zero, so -7/2 gives -3. A
		// proper fraction or a zero denominator gives zero.
		if (numerator.abs().compareTo(denominator) >= 0 && denominator.signum() != 0) {
			BigInteger[] parts = numerator.divideAndRemainder(denominator);
			return new IntNum(parts[0]);
		}
		return IntNum.ZERO;
	}

	public MixedNumber(IntNum whole, RationalNum fraction, ParseIndexed origin) {
		// The whole part's sign applies to the whole value: whole -2 with fraction 1/3 builds 2·3
		// + 1 = 7, then -7/3.
		super(whole.value.abs().multiply(fraction.denominator).add(fraction.numerator), fraction.denominator);
		if (whole.signum2()<0)
			numerator = numerator.negate();
		this.wholePart = whole;
		this.origin = origin;
	}

	@Override
	public String format2(boolean verbose) {
		if (origin != null) {
			return origin.superscript.text+" "+origin.base.text+"/"+origin.subscript.text;
		}

		if (wholePart!=null) {
			// Recovers the fraction from the stored whole part: for -7/3 with whole -2, 7 - 2·3 =
			// 1, shown as -2 1/3.
			BigInteger REM = numerator.abs().subtract(wholePart.value.abs().multiply(denominator));

			RationalNum frac = new RationalNum(new IntNum(REM), new IntNum(denominator));
			return wholePart.format2(verbose)+" "+frac.format2(verbose);
		}

		if (numerator.abs().compareTo(denominator) >= 0 && denominator.signum() != 0 ) {
			BigInteger[] parts = numerator.divideAndRemainder(denominator);
			RationalNum frac = new RationalNum(new IntNum(parts[1]), new IntNum(denominator));
			// The remainder carries the numerator's sign. When the remainder is negative, the
			// fraction text loses its first character so that only the whole part shows the sign.
			if (parts[1].signum()>=0)
				return new IntNum(parts[0]).format2(verbose)+" "+frac.format2(verbose);
			else
				return new IntNum(parts[0]).format2(verbose)+" "+frac.format2(verbose).substring(1);
		}
		return super.format2(verbose);
	}

	@Override
	public int precedence() {
		// Values shown in mixed form get precedence 10 instead of the rational default.
		if (wholePart!=null)
			return 10;
		if (numerator.abs().compareTo(denominator) >= 0 && denominator.signum() != 0 ) {
			return 10;
		}
		return super.precedence();
	}
}
