package calc.numeric;

import app.expression.CalcContext;
import app.expression.Expression;
import app.parser.ParseIndexed;
import java.math.BigInteger;

/**
 * A rational number n/m, optionally carrying the parse information of its input.
 * <p>
 * NOTE: Division by zero is handled here. A zero denominator yields
 *       infinities on simplification, or stays as is for 0/0.
 */
public class RationalNum extends RealNumber {
    /**
     * The denominator may be zero or negative until makeRational or simplify2 normalizes it. n/0
     * stands for plus or minus infinity, and 0/0 is undefined.
     */
    protected BigInteger numerator, denominator;

    protected ParseIndexed origin;

    /**
     * Create a fraction with unevaluated components
     */
    public RationalNum(BigInteger numerator, BigInteger denominator) {
        this.numerator = numerator;
        this.denominator = denominator;
    }

    public RationalNum(IntNum num, IntNum denominator) {
        this.numerator = num.value;
        this.denominator = denominator.value;
    }

    public RationalNum(IntNum num, IntNum denominator, ParseIndexed origin) {
        this.numerator = num.value;
        this.denominator = denominator.value;
        this.origin = origin;
    }

    public RationalNum(int num, int denom) {
        this.numerator = BigInteger.valueOf(num);
        this.denominator = BigInteger.valueOf(denom);
    }

    @Override
    public AbstractNumber power(AbstractNumber other) {
        if (other instanceof IntNum) {
            IntNum specificExponent = (IntNum) other;
            int exponent = specificExponent.value.intValue();
            // intValue truncates, so bitLength <= 20 keeps a huge exponent from passing as a small
            // one. 3/10 approximates log10(2): a 100-bit numerator allows exponent 60 (1800) but
            // not 70 (2100).
            if (exponent > 0 && exponent <= 1024 &&
                    specificExponent.value.bitLength() <= 20 &&
                    // Rough limit on the decimal digits of the result:
                    (numerator.bitLength() * exponent * 3 / 10) < 2048) {

                BigInteger newNumerator = numerator.pow(exponent);
                BigInteger newDenominator = denominator.pow(exponent);
                return new RationalNum(newNumerator, newDenominator);
            }
            if (exponent < 0) {
                // A huge exponent truncated to Integer.MIN_VALUE stays negative here, but the
                // bitLength test rejects it.
                exponent = -exponent;  // negate
                // Negative powers of this result in the inverse value in form of a rational number.
                if (exponent <= 1024 &&
                        specificExponent.value.bitLength() <= 20 &&
                        (numerator.bitLength() * exponent * 3 / 10) < 2048 &&
                        numerator.signum()!=0) {
                    // Invert this, and raise to the positive power
                    BigInteger newNumerator = denominator.pow(exponent);
                    // The fraction is inverted, so (2/3)^-2 = 9/4. A zero numerator was excluded,
                    // since it would become a zero denominator.
                    BigInteger newDenominator = numerator.pow(exponent);
                    // A negative numerator with an odd exponent yields a negative denominator:
                    // (-2/3)^-3 = 27/-8 becomes -27/8.
                    if (newDenominator.signum() < 0) {
                        // Move sign up to the new numerator to keep denominator normalized
                        return new RationalNum(newNumerator.negate(), newDenominator.negate());
                    }
                    return new RationalNum(newNumerator, newDenominator);
                }
            }
            // otherwise convert the fraction to another number type
            return NumberOps.fractionToNumber(this).power(specificExponent);
        }
        if (other instanceof RationalNum) {
            // Fractional and decimal exponents use the number type that fractionToNumber returns
            // for this.
            return NumberOps.fractionToNumber(this).power(other);
        }
        if (other instanceof DecimalNumber) {
            return NumberOps.fractionToNumber(this).power(other);
        }
        // other number types: coerce and retry
        return other.coerce(this).power(other);
    }

    @Override
    public RealNumber plusReal(RealNumber other) {
        if (other instanceof IntNum) {
            // n/d + x = (n + x*d)/d, so 1/3 + 2 = 7/3. gcd(n + x*d, d) = gcd(n, d), so a reduced
            // fraction stays reduced.
            BigInteger num = numerator.add(((IntNum) other).value.multiply(denominator));
            return new RationalNum(num, denominator);
        }
        if (other instanceof RationalNum) {
            // (n1/d1) + (n2/d2) = (n1*d2 + n2*d1)/(d1*d2)
            RationalNum num2 = (RationalNum) other;
            return makeRational(
                    numerator.multiply(num2.denominator).add(num2.numerator.multiply(denominator)),
                    denominator.multiply(num2.denominator));
        }
        if (other instanceof DecimalNumber) {
            DecimalNumber d = (DecimalNumber) other;
            // Inexact decimals fall through to the fallback, which converts this to the decimal's
            // type.
            if (!d.isInexact()) {
                // exact decimals are converted to a fraction
                return this.plusReal(NumberOps.decimalToFraction(d));
            }
        }
        // Fallback: coerce this to the other's type
        return other.coerceReal(this).plusReal(other);
    }

    @Override
    public int compareTo(RealNumber other) {
        if (other instanceof IntNum) {
            // n/0 ranks as plus or minus infinity against every integer.
            if (denominator.signum() == 0) {
                if (numerator.signum() > 0) {
                    return 1; // +oo
                }
                if (numerator.signum() < 0) {
                    return -1; // -oo
                }
                // 0/0
                throw new ArithmeticException("Division by zero");
            }
            // n/d <=> x  compared as  n <=> x*d
            BigInteger multDenominator = ((IntNum) other).value.multiply(denominator);
            // Multiplying by d keeps the order only for a positive denominator. For example, 3/4
            // against 1 compares 3 with 4.
            return numerator.compareTo(multDenominator);
        }
        // Two zero denominators always throw, even +oo against +oo.
        if (other instanceof RationalNum) {
            RationalNum num = (RationalNum) other;
            // n1/d1 <=> n2/d2  compared as  n1*d2 <=> n2*d1
            if (denominator.signum() == 0) {
                if (num.denominator.signum() != 0) {
                    if (numerator.signum() > 0) {
                        return 1; // +oo
                    }
                    if (numerator.signum() < 0) {
                        return -1; // -oo
                    }
                }
                throw new ArithmeticException("Division by zero");
            }
            if (num.denominator.signum() == 0) {
                if (num.numerator.signum() > 0) {
                    return -1; // +oo
                }
                if (num.numerator.signum() < 0) {
                    return 1; // -oo
                }
                // other is 0/0
                throw new ArithmeticException("Division by zero");
            }
            BigInteger scale1 = numerator.multiply(num.denominator);
            BigInteger scale2 = num.numerator.multiply(denominator);
            // This cross product ranks correctly only when both denominators are positive.
            return scale1.compareTo(scale2);
        }
        return -other.compareTo(this);
    }

    @Override
    public RealNumber divideReal(RealNumber other) {
        if (other instanceof IntNum) {
            BigInteger multDenominator = denominator.multiply(((IntNum) other).value);
            // n/d divided by x is n/(d*x), left unreduced. x = 0 gives a zero denominator.
            return new RationalNum(numerator, multDenominator);
        }
        if (other instanceof RationalNum) {
            // (n1/d1) / (n2/d2) = (n1*d2)/(d1*n2)
            RationalNum num2 = (RationalNum) other;
            return makeRational(
                    numerator.multiply(num2.denominator),
                    denominator.multiply(num2.numerator));
        }
        if (other instanceof DecimalNumber) {
            DecimalNumber d = (DecimalNumber) other;
            if (!d.isInexact()) {
                return this.divideReal(NumberOps.decimalToFraction(d));
            }
        }
        // Fallback: coerce this to the other's type
        return other.coerceReal(this).divideReal(other);
    }

    @Override
    public RealNumber timesReal(RealNumber other) {
        if (other instanceof IntNum) {
            // Multiplies: (n*x)/d, reduced by makeRational.
            return makeRational(numerator.multiply(((IntNum)other).value), denominator);
        }
        if (other instanceof RationalNum) {
            // (n1/d1) * (n2/d2) = (n1*n2 )/(d1*d2)
            RationalNum other2 = (RationalNum)other;
            return makeRational(
                numerator.multiply(other2.numerator),
                denominator.multiply(other2.denominator));
        }
        if (other instanceof DecimalNumber) {
            DecimalNumber d = (DecimalNumber)other;
            if (!d.isInexact()) {
                return this.timesReal(NumberOps.decimalToFraction(d));
            }
        }
        // Fallback: coerce this to the other's type
        return other.coerceReal(this).timesReal(other);
    }

    @Override
    public RealNumber simplify2() {
        // Normalizes to lowest terms with a positive denominator, returning an IntNum where the
        // denominator becomes 1.
        if (denominator.signum() == 0) {
            // Fraction of form n/0
            if (numerator.signum() > 0) {
                return DoubleNum.POSITIVE_INFINITY;
            }
            if (numerator.signum() < 0) {
                return DoubleNum.NEGATIVE_INFINITY;
            }
            // if we still come here: 0/0
            if (origin != null) {
                // drop the parse information
                return new RationalNum(numerator, denominator);
            }
            return this;
        }
        if (numerator.signum() == 0) {
            return IntNum.ZERO;
        }
        BigInteger one = BigInteger.ONE;
        if (one.equals(denominator)) {
            // result of x/1
            return new IntNum(numerator);
        }

        BigInteger n = numerator, d = denominator;
        BigInteger scale = n.gcd(d);
        // gcd ignores signs, so it can be taken before the sign flip. 6/-4 gives gcd 2, then -6/4,
        // then -3/2. 5/-1 gives -5/1, then IntNum -5.
        if (denominator.signum() < 0) {
            // denominator normalizing (always >0)
            // Moves the negative sign from denominator
            // into the numerator.
            n = n.negate();
            d = d.negate();
        } else {
            if (scale.equals(one)) {
                // already reduced
                if (origin != null) {
                    // drop the parse information
                    return new RationalNum(numerator, denominator);
                }
                return this;
            }
        }
        BigInteger rn = n.divide(scale);

        // The gcd equals the denominator exactly when the denominator divides the numerator.
        if (scale.equals(d)) {
            // denominator divides the numerator
            return new IntNum(rn);
        }
        BigInteger rd = d.divide(scale);
        return new RationalNum(rn, rd);
    }

    @Override
    public int signum2() {
        // A zero denominator counts as positive, so n/0 takes the sign of n and 0/0 gives 0.
        return numerator.signum() * (denominator.signum()==0 ? 1 : denominator.signum());
    }

    @Override
    public RealNumber minusReal(RealNumber other) {
        if (other instanceof IntNum) {
            // Subtracts: n/d - x = (n - x*d)/d.
            BigInteger reduction = numerator.subtract(((IntNum)other).value.multiply(denominator));
            return new RationalNum(reduction, denominator);
        }
        if (other instanceof RationalNum) {
            RationalNum other2 = (RationalNum)other;
            return makeRational(numerator.multiply(other2.denominator).
                    subtract(other2.numerator.multiply(denominator)),
                    denominator.multiply(other2.denominator));
        }
        if (other instanceof DecimalNumber) {
            DecimalNumber d = (DecimalNumber)other;
            if (!d.isInexact()) {
                return minusReal(NumberOps.decimalToFraction(d));
            }
        }
        // Fallback: coerce this to the other's type
        return other.coerceReal(this).minusReal(other);
    }

    @Override
    public RealNumber coerceReal(RealNumber other) {
        // Lifts an integer to n/1 for the fallback calls. Other types are already at least as
        // general and are returned unchanged.
        if (other instanceof IntNum) {
            // an integer as a fraction with denominator 1
            return new RationalNum(((IntNum) other).value, BigInteger.ONE);
        }
        return other;
    }

    @Override
    public AbstractNumber evaluate(CalcContext context) {
        if (origin!=null) {
            // A copy without origin is made first, because simplify2 returns this for a fraction
            // already in lowest terms.
            return new RationalNum(numerator, denominator).simplify2();
        }
        return simplify2();
    }

    @Override
    public Expression simplify() {
        return simplify2();
    }

    /**
     * Construct normalized rational value, given a numerator and a denominator
     *
     * Zero denominators in general stay intact.
     *
     * The result is properly reduced, if possible.
     *
     * @return rational, IntNum
     */
    protected RealNumber makeRational(BigInteger num, BigInteger den) {
        // 0/d collapses to 0 for any nonzero d, but 0/0 is kept.
        if (num.signum() == 0 && den.signum()!=0) {
            return IntNum.ZERO;
        }
        if (den.signum() < 0) {
            // denominator normalizing (always >0)
            num = num.negate();
            den = den.negate();
        }
        // reduce by the common factor
        BigInteger scale = num.gcd(den);
        // gcd(n, 0) = |n|, so 6/0 reduces to 1/0 and -7/0 to -1/0. gcd(0, 0) is 0, hence this
        // check, and 0/0 stays unchanged.
        if (scale.signum() != 0) {
            num = num.divide(scale);
            den = den.divide(scale);
        }
        if (BigInteger.ONE.equals(den)) {
            // whole number
            return new IntNum(num);
        }
        return new RationalNum(num, den);
    }

    @Override
    public boolean isInexact() {
        return false;
    }

    @Override
    public int precedence() {
        // precedence of a division
        return 140;
    }

    @Override
    public boolean structurallyEquals(AbstractNumber other) {
        // Note: 4/2 is not structurally equal to 2/1 or 2
        return (other instanceof RationalNum) &&
            (numerator.equals(((RationalNum)other).numerator)) &&
            (denominator.equals(((RationalNum)other).denominator));
    }

    public BigInteger getDenominator() {
        return denominator;
    }

    public BigInteger getNumerator() {
        return numerator;
    }

    @Override
    public String format2(boolean outerPrecedence) {
        StringBuilder result = new StringBuilder();
        if (origin!=null) {
            // origin holds separate texts for the parsed numerator and denominator, printed around
            // "/".
            result.append(origin.base.text);
        } else {
            result.append(numerator.toString());
        }
        result.append("/");
        if (origin!=null) {
            result.append(origin.subscript.text);
        } else {
            result.append(denominator.toString());
        }
        return result.toString();
    }

    @Override
    public int hashCode() {
        // Hashes the raw components, matching structurallyEquals. XOR is symmetric, so n/d and d/n
        // hash alike.
        return numerator.hashCode() ^ denominator.hashCode();
    }

    @Override
    public ParseIndexed getParseInfo() {
        return origin;
    }

    /**
     * @return gcd(numerator, denominator)
     */
    public BigInteger gcd() {
        return numerator.gcd(denominator);
    }

    @Override
    public RationalNum negate2() {
        // The denominator is kept, so a positive one stays positive.
        return new RationalNum(this.numerator.negate(), this.denominator);
    }
}
