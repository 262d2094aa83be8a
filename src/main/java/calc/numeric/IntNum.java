package calc.numeric;

import algebra.FactorUtil;
import app.expression.CalcContext;
import app.expression.Expression;
import app.expression.ExpressionException;
import app.parser.ParseInfo;
import java.math.BigInteger;

/**
 * An arbitrary precision integer, optionally carrying the parse information
 * of its input.
 */
public class IntNum extends RealNumber {
    public final static IntNum ZERO = new IntNum(0);
    public final static IntNum ONE = new IntNum(1);
    public final static IntNum TWO = new IntNum(2);
    public final static IntNum THREE = new IntNum(3);
    protected BigInteger value;
    protected ParseInfo origin;

    /**
     * Create an Integer wrapper around a long value.
     *
     * @param value    the value being wrapped
     */
    public IntNum(long value) {
        this.value = BigInteger.valueOf(value);
    }

    public IntNum(BigInteger value) {
        this.value = value;
    }

    public IntNum(BigInteger value, ParseInfo origin) {
        this.value = value;
        this.origin = origin;
    }

    @Override
    public AbstractNumber power(AbstractNumber other) {
        if (other instanceof IntNum) {
            IntNum specificExponent = (IntNum) other;
            int exponent = specificExponent.value.intValue();
            // These are the same size limits as in RationalNum. 10^300 gives 4*300*3/10 = 360 and
            // is computed directly. Exponent 0 matches neither branch and goes through
            // DecimalNumber.
            if (exponent > 0 && exponent <= 1024 &&
                    specificExponent.value.bitLength() <= 20 &&
                    // Rough limit on the decimal digits of the result:
                    (value.bitLength() * exponent * 3 / 10) < 2048) {

                return new IntNum(value.pow(exponent));
            }
            if (exponent < 0) {
                exponent = -exponent;  // negate
                // Negative powers of this result in the inverse value in form of a rational number.
                if (exponent <= 1024 &&
                        specificExponent.value.bitLength() <= 20 &&
                        (value.bitLength() * exponent * 3 / 10) < 2048 &&
                        value.signum()!=0) {
                    // A zero base was excluded above, since 1/0 would follow.
                    IntNum result = new IntNum(value.pow(exponent));
                    // (-2)^-3: the power is -8, giving -1/8.
                    if (result.signum2() < 0) {
                        // Move sign up to the new numerator to keep denominator normalized
                        return new RationalNum(ONE.negate2(), result.negate2());
                    }
                    return new RationalNum(ONE, result);
                }
            }
            // convert the constant as a decimal.
            return new DecimalNumber(this).power(specificExponent);
        }
        if (other instanceof RationalNum) {
            // Simplifying may turn 4/2 into IntNum 2, or n/0 into a DoubleNum infinity.
            AbstractNumber simplifiedExponent = other.simplify2();
            if (simplifiedExponent instanceof IntNum) {
                // can be negative still
                return this.power(simplifiedExponent);
            }
            if (simplifiedExponent instanceof RationalNum) {
                RationalNum specificExponent = (RationalNum) simplifiedExponent;
                BigInteger denominator = specificExponent.getDenominator();
                // A zero denominator (0/0) skips root extraction.
                if (denominator.signum()>0) {
                    // Try to pull whole roots of the prime factors out of the radical.
                    // Rough limit to limit runtime: 2^10 for the root order
                    if (denominator.bitLength()<=10) {
                        // bitLength <= 10 keeps the root order at most 1023.
                        int invExponent = denominator.intValue();
                        int factorizedPrimePowers[] = FactorUtil.factorize(this);

                        if (factorizedPrimePowers != null) {
                            long rootFactor = 1;
                            // 72^(1/2): the pairs are [2,3, 3,2]. Prime 2 yields one factor with
                            // exponent 1 left, and 3 yields one with 0 left. rootFactor is 6, and
                            // 2 remains under the root.
                            for (int i = 0; i < factorizedPrimePowers.length; i += 2) {
                                // pairs of prime and its exponent
                                int primeIndex = i + 1;
                                int singleExp = factorizedPrimePowers[primeIndex];
                                int newExponent = singleExp / invExponent;
                                if (newExponent > 0) {
                                    int primePart = factorizedPrimePowers[i];
                                    long extractedPrime = primePart;
                                    for (int counting = 0; counting < newExponent; ++counting) {
                                        rootFactor *= extractedPrime;
                                    }
                                    // keep the remaining exponent under the root
                                    factorizedPrimePowers[primeIndex] -= newExponent * invExponent;
                                }
                            }
                            // If no whole root was found, the exponent goes through the
                            // DecimalNumber path below.
                            if (rootFactor > 1) {
                                // extracted root, raised to the numerator
                                AbstractNumber root = new IntNum(rootFactor).power(new IntNum(specificExponent.getNumerator()));
                                // what remains under the root, with the sign of this
                                RealNumber remainder = FactorUtil.fromFactors(factorizedPrimePowers, signum2());
                                // A remainder of 1 means the root was exact, e.g. 36^(1/2) = 6.
                                if (remainder.numericallyEquals(ONE)) {
                                    return root;
                                }
                                RealNumber cf = NumberOps.toReal(remainder);
                                // The leftover radical is raised to the same exponent and combined
                                // with the extracted root via multiply2.
                                AbstractNumber residue = cf.power(specificExponent);
                                return residue.multiply2(root);
                            }
                        }
                    }
                }
            }
            return new DecimalNumber(this).power(simplifiedExponent);
        }
        // other number types: coerce and retry
        return other.coerce(this).power(other);
    }

    @Override
    public RealNumber plusReal(RealNumber other) {
        if (other instanceof IntNum) {
            return new IntNum(value.add(((IntNum)other).value));
        }
        // Fallback: coerce this to the other's type
        return other.coerceReal(this).plusReal(other);
    }

    @Override
    public int compareTo(RealNumber other) {
        if (other instanceof IntNum) {
            return this.value.compareTo(((IntNum)other).value);
        }
        return -other.compareTo(this);
    }

    @Override
    public RealNumber divideReal(RealNumber other) {
        // Reducing turns 6/3 into IntNum 2, and x/0 into a DoubleNum infinity. 0/0 stays a
        // RationalNum.
        if (other instanceof IntNum) {
            // An exact rational is represented here. Reduction is imperative
            return new RationalNum(value, ((IntNum)other).value).simplify2();
        }
        // Fallback: coerce this to the other's type
        return other.coerceReal(this).divideReal(other);
    }

    @Override
    public RealNumber timesReal(RealNumber other) {
        if (other instanceof IntNum) {
            // Multiplies the two integers.
            return new IntNum(value.multiply(((IntNum)other).value));
        }
        // Fallback: coerce this to the other's type
        return other.coerceReal(this).timesReal(other);
    }

    @Override
    public RealNumber minusReal(RealNumber other) {
        if (other instanceof IntNum) {
            // Subtracts other from this.
            return new IntNum(value.subtract(((IntNum)other).value));
        }
        // Fallback: coerce this to the other's type
        return other.coerceReal(this).minusReal(other);
    }

    /**
     * An integer is the least general type here, so other is already as general as this.
     */
    @Override
    public RealNumber coerceReal(RealNumber other) {
        // no conversion required
        return other;
    }

    @Override
    public boolean isInexact() {
        return false;
    }

    @Override
    public IntNum evaluate(CalcContext context) {
        // Dropping origin makes format2 print the value instead of the input text.
        if (origin != null) {
            // drop the parse information
            return new IntNum(value);
        }
        return this;
    }

    @Override
    public int signum2() {
        return value.signum();
    }

    /**
     * @return the wrapped BigInteger
     */
    public BigInteger getValue() {
        return value;
    }

    @Override
    public IntNum negate2() {
        return new IntNum(value.negate());
    }

    public AbstractNumber factorial() throws ExpressionException {
        // intValue truncates, so the bitLength test must pass before toFactorial is trusted.
        // Values above 1000 are refused.
        int toFactorial = this.value.intValue();

        if (value.signum() < 0 || value.bitLength() > 31 || toFactorial > 1000) {
            // negative or too large
            throw new ExpressionException();
        }
        // 0! = 1
        if (value.signum() == 0) {
            return ONE;
        }
        BigInteger result = BigInteger.ONE;
        // For 1 the loop never runs and 1 is returned. For 5 it gives 2*3*4*5 = 120.
        for (int count = 2; count <= toFactorial; ++count) {
            result = result.multiply(BigInteger.valueOf(count));
        }
        return new IntNum(result);
    }

    @Override
    public IntNum simplify2() {
        if (origin != null) {
            // drop the parse information
            return new IntNum(value);
        }
        return this;
    }

    @Override
    public ParseInfo getParseInfo() {
        return this.origin;
    }

    @Override
    public boolean structurallyEquals(AbstractNumber other) {
        // Only another IntNum of the same value is structurally equal
        if (!(other instanceof IntNum)) {
            return false;
        }
        IntNum num = (IntNum)other;
        // Parse info is ignored, so a parsed 7 equals a computed 7.
        return value.equals(num.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String format2(boolean outerPrecedence) {
      if (origin != null) {
          return origin.text;
      }
      return value.toString();
    }

    @Override
    public Expression simplify() {
        return simplify2();
    }
}
