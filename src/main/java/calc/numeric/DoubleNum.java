package calc.numeric;

import app.expression.CalcContext;
import app.expression.Expression;
import app.expression.ExpressionException;
import app.parser.ParseInfo;
import java.math.BigDecimal;
import measure.Quantity;

/**
 * Wraps a floating-point value. Used where approximate values are ok.
 * Optionally also contains a {@link app.parser.ParseInfo ParseInfo}
 * reference, corresponding to the parsed input value.
 * <p>
 * Note: if parsed information is present, only the parsed info is output
 * to reproduce the input. Otherwise, the formatted floating-point value is output.
 */
public class DoubleNum extends RealNumber {
    /**
     * No method of this class writes value after construction, so these shared constants are never
     * changed by arithmetic here.
     */
    public final static DoubleNum POSITIVE_INFINITY = new DoubleNum (Double.POSITIVE_INFINITY);
    public final static DoubleNum NEGATIVE_INFINITY = new DoubleNum (Double.NEGATIVE_INFINITY);
    public final static DoubleNum ZERO = new DoubleNum(0);
    public final static DoubleNum NAN = new DoubleNum(Double.NaN);
    protected double value;
    protected ParseInfo origin;
    /**
     * Only the (double, boolean) constructor sets this. Every arithmetic result is built without
     * it and so starts as false. isInexact reports this flag as it stands.
     */
    protected boolean exact;

    /**
     * Create a double valued wrapper class with no parse information
     */
    public DoubleNum(double value) {
        this.value = value;
    }

    public DoubleNum(double value, boolean exact) {
        this.value = value;
        this.exact = exact;
    }

    public DoubleNum(double value, ParseInfo origin) {
        this.value = value;
        this.origin = origin;
    }

    /**
     * Format a double for output. To be displayed, we have to omit a trailing ".0",
     * while all double values internally are printed with this suffix.
     *
     * @param x the value to format
     * @return a suitable string
     */
    public static String formatDouble(double x) {
        // Double.toString gives "3.0" for 3, which becomes "3". "1.0E10" does not end in ".0" and
        // stays as is, and "-0.0" becomes "-0".
        String s = Double.toString(x);
        if (s.endsWith(".0")) {   // Integer valued are output with such a suffix
            return s.substring(0, s.length()-2);
        }
        return s;
    }

    @Override
    public boolean isInexact() {
        return exact;
    }

    @Override
    public AbstractNumber power(AbstractNumber other) {
        if (other instanceof IntNum) {
            IntNum specificExponent = (IntNum)other;
            // Below 32 bits, intValue is exact, including negative exponents down to -2^31.
            if (specificExponent.value.bitLength() < 32) {
                int exponent = specificExponent.value.intValue();
                double p = Math.pow(value, exponent);
                // An infinite base is excluded, so a true infinity stays infinite. Only a finite
                // base that overflowed, such as 1e200^2, is redone in decimal.
                if (Double.isInfinite(p) && !Double.isInfinite(value)) {
                    // Repeat via decimal conversion, result overflowed the double range
                    return new DecimalNumber(BigDecimal.valueOf(value), true).power(other);
                }
                return new DoubleNum(p);
            }
            // exponent too large for an int
            double validExponent = specificExponent.value.doubleValue();
            if (Double.isInfinite(validExponent)) {
                // exponent beyond the double range
                throw new ArithmeticException("Overflow");
            }
            // For |value| < 1, a huge exponent underflows to 0 instead of overflowing, and that 0
            // is returned.
            double p = Math.pow(value, validExponent);
            if (Double.isInfinite(p) && !Double.isInfinite(value)) {
                // Repeat via decimal conversion, result overflowed the double range
                return new DecimalNumber(BigDecimal.valueOf(value), true).power(other);
            }
            return new DoubleNum(p);
        }
        // The exponent is reduced first so the parity tests below see lowest terms. For example,
        // 2/6 becomes 1/3, whose odd denominator allows a real root.
        if (other instanceof RationalNum) {
            // x^(p/q) = Math.pow(x, p/q),
            // except for negative x, where only an odd q gives a real root
            RealNumber obj = ((RationalNum) other).simplify2();
            if (obj instanceof RationalNum) {
                RationalNum specificExponent = (RationalNum) obj;
                // Math.pow returns NaN for a negative base with a non-integer exponent, so the
                // root is taken of -value and the sign restored. For example, (-8)^(1/3) = -2 and
                // (-8)^(2/3) = 4.
                if (value < 0) {
                    if (!specificExponent.getDenominator().testBit(0)) {
                        // (-x)^(p/(2n)) -> use complex
                        return new ComplexValue(this, IntNum.ZERO).power(specificExponent);
                    }
                    double exponent = NumberOps.toDouble(specificExponent);
                    double p = Math.pow(-value, exponent);
                    if (specificExponent.numerator.testBit(0)) {
                        // odd numerator keeps the negative sign
                        p = -p;
                    }
                    return new DoubleNum(p);
                } else {
                    // Unlike the integer exponent case, an overflow here is not retried in
                    // decimal.
                    double exponent = NumberOps.toDouble(specificExponent);
                    double d = Math.pow(value, exponent);
                    if (Double.isInfinite(d) && !Double.isInfinite(value)) {
                        // Result overflowed the double range
                        throw new ArithmeticException("Overflow");
                    }
                    return new DoubleNum(d);
                }
            } else {
                // reduced to another number type, retry with it
                return power(obj);
            }
        }
        if (other instanceof DecimalNumber) {
            BigDecimal specificExponent = ((DecimalNumber) other).value;
            // Any positive scale is taken as a fractional exponent.
            if (value < 0 && specificExponent.scale()>0) {
                // negative base with a fractional exponent -> use complex
                return new ComplexValue(this, IntNum.ZERO).power(other);
            }
            double exponent = specificExponent.doubleValue();
            double d = Math.pow(value, exponent);
            if (Double.isInfinite(d) && !Double.isInfinite(value)) {
                // Result overflowed the double range
                throw new ArithmeticException("Overflow");
            }
            return new DoubleNum(d);
        }
        if (other instanceof DoubleNum) {
            double exponent = ((DoubleNum) other).value;
            // Infinite operands are expected to give infinite results. They skip both the complex
            // path and the overflow check; Math.pow(-inf, 0.5) is +inf.
            boolean knownNonNumber = Double.isInfinite(value) || Double.isInfinite(exponent);
            if (value < 0 && !NumberOps.isInteger(other) && !knownNonNumber) {
                return new ComplexValue(this, IntNum.ZERO).power(other);
            }
            double p = Math.pow(value, exponent);
            if (Double.isInfinite(p) && !knownNonNumber) {
                // Result overflowed the double range
                throw new ArithmeticException("Overflow");
            }
            return new DoubleNum(p);
        }
        // other number types: coerce and retry
        return other.coerce(this).power(other);
    }

    @Override
    public RealNumber plusReal(RealNumber other) {
        // Exact operands are converted to double. The sum is a new DoubleNum without parse info
        // and with exact left false.
        if (other instanceof IntNum) {
            // approximate
            return wrap(value + ((IntNum)other).value.doubleValue());
        }
        if (other instanceof RationalNum) {
            double d = NumberOps.toDouble(other);
            return wrap(value + d);
        }
        if (other instanceof DecimalNumber) {
            return wrap(value + ((DecimalNumber)other).value.doubleValue());
        }
        if (other instanceof DoubleNum) {
            return wrap(value + ((DoubleNum)other).value);
        }
        // other ranks above double. other.coerceReal(this) converts this to other's type, and the sum
        // is redone there.
        return other.coerceReal(this).plusReal(other);
    }

    @Override
    public int compareChecked(RealNumber other) throws ExpressionException {
        // Double.compare would rank NaN above every value, even +infinity, so NaN is rejected
        // instead.
        if (Double.isNaN(value)) {
            throw new ExpressionException("NaN");
        }
        return compareTo(other);
    }

    @Override
    public int compareTo(RealNumber other) {
        double operand = value;
        if (other instanceof IntNum) {
            IntNum num = (IntNum) other;
            // A double carries 53 significant bits. Beyond that, doubleValue rounds: 2^53+1
            // converts to 2^53 and would compare equal.
            if (num.value.bitLength()>52) {
                // Bad resolution for conversion to double. Use number of digits:
                if (operand == Double.POSITIVE_INFINITY) {
                    return 1;
                }
                if (operand == Double.NEGATIVE_INFINITY) {
                    return -1;
                }
                // new BigDecimal(double) is exact but throws for infinities and NaN, hence the
                // checks above. compareChecked excludes NaN.
                return new BigDecimal(operand).compareTo(new BigDecimal(num.value));
            }
            return Double.compare(operand, num.value.doubleValue());
        }
        if (other instanceof RationalNum) {
            return Double.compare(operand, NumberOps.toDouble(other));
        }
        if (other instanceof DecimalNumber) {
            DecimalNumber num = (DecimalNumber) other;
            double test = num.value.doubleValue();
            // A BigDecimal beyond the double range converts to infinity, which would wrongly equal
            // an infinite operand.
            if (Double.isInfinite(test)) {
                // Bad resolution for conversion to double
                // Use infinite, where possible, else digits.
                if (operand == Double.POSITIVE_INFINITY) {
                    return 1;
                }
                if (operand == Double.NEGATIVE_INFINITY) {
                    return -1;
                }
                return new BigDecimal(operand).compareTo(num.value);
            }
            return Double.compare(operand, test);
        }
        if (other instanceof DoubleNum) {
            // (Note: separate from Double.compare(), which assigns -0 < +0)
            double flt = ((DoubleNum) other).value;
            // NaN never satisfies ==, so it falls through to Double.compare.
            if (operand == flt) {
                return 0;
            }
            return Double.compare(operand, flt);
        }
        if (other instanceof Quantity) {
            Quantity q = (Quantity)other;
            // Quantities compare by their base value.
            return compareTo(q.getBaseValue());
        }
        // other real types compare themselves, result reversed
        return -other.compareTo(this);
    }

    /**
     * Division follows IEEE rules: x/0 gives an infinity and 0/0 gives NaN, with no exception.
     */
    @Override
    public RealNumber divideReal(RealNumber other) {
        if (other instanceof IntNum) {
            return wrap(value / ((IntNum)other).value.doubleValue());
        }
        if (other instanceof RationalNum) {
            double d = NumberOps.toDouble(other);
            return wrap(value / d);
        }
        if (other instanceof DecimalNumber) {
            return wrap(value / ((DecimalNumber)other).value.doubleValue());
        }
        if (other instanceof DoubleNum) {
            return wrap(value / ((DoubleNum)other).value);
        }
        // Fallback: coerce this to the other's type
        return other.coerceReal(this).divideReal(other);
    }

    @Override
    public RealNumber timesReal(RealNumber other) {
        // Every branch multiplies this by other.
        if (other instanceof IntNum) {
            return wrap(value * ((IntNum)other).value.doubleValue());
        }
        if (other instanceof RationalNum) {
            double d = NumberOps.toDouble(other);
            return wrap(value * d);
        }
        if (other instanceof DecimalNumber) {
            return wrap(value * ((DecimalNumber)other).value.doubleValue());
        }
        if (other instanceof DoubleNum) {
            return wrap(value * ((DoubleNum)other).value);
        }
        // Fallback: coerce this to the other's type
        return other.coerceReal(this).timesReal(other);
    }

    @Override
    public RealNumber minusReal(RealNumber other) {
        // Every branch subtracts other from this.
        if (other instanceof IntNum) {
            return wrap(value - ((IntNum)other).value.doubleValue());
        }
        if (other instanceof RationalNum) {
            double d = NumberOps.toDouble(other);
            return wrap(value - d);
        }
        if (other instanceof DecimalNumber) {
            return wrap(value - ((DecimalNumber)other).value.doubleValue());
        }
        if (other instanceof DoubleNum) {
            return wrap(value - ((DoubleNum)other).value);
        }
        // Fallback: coerce this to the other's type
        return other.coerceReal(this).minusReal(other);
    }

    /**
     * Serves the fallback calls of exact types. Anything that is not exact is returned unchanged.
     */
    @Override
    public RealNumber coerceReal(RealNumber other) {
        // Exact values are coerced to double
        if (other instanceof IntNum) {
            return fromNumber(other);
        }
        if (other instanceof RationalNum) {
            return fromNumber(other);
        }
        if (other instanceof DecimalNumber) {
            return fromNumber(other);
        }
        return other;
    }

    @Override
    public int signum2() {
        // -0.0 yields 0, and NaN yields 1.
        return (value==0.0) ? 0 : (value<0) ? -1 : 1;
    }

    public double doubleValue() {
        return value;
    }

    @Override
    public DoubleNum negate2() {
        return wrap(-value);
    }

    @Override
    public DoubleNum evaluate(CalcContext context) {
        // Dropping origin makes format2 print the computed value instead of the input text. The
        // exact flag is kept.
        if (origin!=null) {
            // drop the parse information
            return new DoubleNum(value, exact);
        }
        return this;
    }

    @Override
    public DoubleNum simplify2() {
        if (origin != null) {
            return new DoubleNum(value, exact);
        }
        return this;
    }

    @Override
    public Expression simplify() {
        return simplify2();
    }

    @Override
    public ParseInfo getParseInfo() {
        return origin;
    }

    @Override
    public boolean structurallyEquals(AbstractNumber other) {
        // Bitwise equality: NaN equals NaN, -0 differs from +0
        return (other instanceof DoubleNum) &&
                (Double.doubleToLongBits(value) == Double.doubleToLongBits(((DoubleNum)other).value));
    }

    @Override
    public int hashCode() {
        // Hashes the same bit pattern that structurallyEquals compares, using the fold of
        // Double.hashCode.
        long bits = Double.doubleToLongBits(value);
        return (int)(bits ^ (bits >>> 32));
    }

    @Override
    public String format2(boolean outerPrecedence) {
      // The parsed text reproduces the input as typed, including digits a double cannot hold.
      if (origin != null) {
          return origin.text;
      }
      String s = formatDouble(value);
      return s;
    }

    private DoubleNum wrap(double val) {
        DoubleNum result = new DoubleNum(val);
        return result;
    }

    private DoubleNum fromNumber(RealNumber num) {
        return new DoubleNum(NumberOps.toDouble(num));
    }
}
