/*
 * Holds a complex number as two real parts, which may be of different numeric types. Add,
 * subtract, multiply and divide dispatch on the operand's runtime type. Each part is first passed
 * through the operand's coerce so both sides line up before the real-number operations are
 * delegated to. An optional ParseSequence records how a literal was written; format2 uses it to
 * reproduce that text, and evaluate and simplify2 drop it by building a fresh instance. Powers use
 * exact repeated squaring for small positive integer exponents and double-precision polar
 * arithmetic otherwise, followed by normalize.
 */
package calc.numeric;

import java.util.Comparator;

import app.expression.CalcContext;
import app.expression.Expression;
import app.expression.ExpressionError;
import app.parser.ParseRange;
import app.parser.ParseSequence;
import measure.Quantity;

public class ComplexValue
extends AbstractNumber {

    /* -- Fields -- */

    public static final ComplexValue ZERO =
            new ComplexValue(IntNum.ZERO, IntNum.ZERO);
    public static final ComplexValue ONE =
            new ComplexValue(IntNum.ONE, IntNum.ZERO);
    public static final ComplexValue I =
            new ComplexValue(IntNum.ZERO, IntNum.ONE);
    /**
     * Orders values by real part, breaking ties on the imaginary part. A non-complex argument is
     * cast to RealNumber with an imaginary part of zero, so comparing 2+5i with 3 gives a negative
     * result from 2 < 3 alone.
     */
    public static final Comparator<AbstractNumber> COMPARATOR =
            new Comparator<>() {
                @Override
                public int compare(AbstractNumber first, AbstractNumber second) {
                    RealNumber firstR, firstI, secondR, secondI;
                    if (first instanceof ComplexValue) {
                        final ComplexValue value = (ComplexValue) first;
                        firstR = value.getReal();
                        firstI = value.getImaginary();
                    } else {
                        firstR = (RealNumber) first;
                        firstI = IntNum.ZERO;
                    }
                    if (second instanceof ComplexValue) {
                        final ComplexValue value = (ComplexValue) second;
                        secondR = value.getReal();
                        secondI = value.getImaginary();
                    } else {
                        secondR = (RealNumber) second;
                        secondI = IntNum.ZERO;
                    }
                    final int resultR = firstR.compareTo(secondR);
                    return (resultR != 0) ? resultR : firstI.compareTo(secondI);
                }
            };
    protected RealNumber real;
    protected RealNumber imaginary;
    /**
     * Null for values produced by arithmetic; when set, format2 rebuilds the originally written
     * text instead of the canonical form.
     */
    protected ParseSequence formatting;

    /* -- Construction -- */

    public ComplexValue(RealNumber real, RealNumber imaginary) {
        this.real = real;
        this.imaginary = imaginary;

        return;
    }

    /* -- Methods -- */

    @Override
    public AbstractNumber power(AbstractNumber that) {
        if (that instanceof IntNum) {
            // If exponent is an integer.
            final IntNum integer = (IntNum) that;
            // Only exponents from 1 to 1024 whose integer has at most 20 bits take the exact path.
            // Zero, negative and larger exponents fall through to the floating-point formula.
            int power = integer.value.intValue();
            if ((power > 0) &&
                    (power <= 1024) &&
                    (integer.value.bitLength() <= 20)) {
                // Square and multiply over the exponent's bits. For exponent 5 (binary 101): bit
                // one sets r to x and a becomes x squared, then x to the fourth. The last bit
                // multiplies r by x to the fourth, giving x to the fifth. Starting r at ONE lets
                // the first set bit assign a instead of multiplying by one.
                ComplexValue r = ComplexValue.ONE, a = this;

                // Calculate the value from square and multiply algorithm.
                while (power > 0) {
                    if ((power & 0x00000001) != 0) {
                        r = (r == ComplexValue.ONE) ?
                            a : r.multiply2(a);
                        // Returns as soon as the last set bit is consumed, which skips one
                        // needless squaring of a.
                        if (--power == 0) {

                            return r;
                        }
                    }
                    power >>= 1;
                    a = a.multiply2(a);
                }

                return r;
            }
        }

        // General case using polar form: a base of size s and angle t raised to c+di has size
        // s^c·e^(−d·t) and angle c·t + d·ln s. Both parts are computed as doubles.
        final double real1 = NumberOps.toDouble(real);
        final double imaginary1 = NumberOps.toDouble(imaginary);
        final double size = Math.hypot(real1, imaginary1);
        final double angle = Math.atan2(imaginary1, real1);
        final double real2, imaginary2;
        // Any exponent that is not a RealNumber is cast to ComplexValue.
        if (that instanceof RealNumber) {
            real2 = NumberOps.toDouble(that);
            imaginary2 = 0.0;
        } else {
            final ComplexValue value = (ComplexValue) that;

            real2 = NumberOps.toDouble(value.real);
            imaginary2 = NumberOps.toDouble(value.imaginary);
        }
        double newSize = Math.pow(size, real2);
        final double tempAngle = -imaginary2 * angle;
        newSize *= Math.exp(tempAngle);
        // Returning exact zero here keeps Math.log(0), which is negative infinity, out of the
        // angle, where it would turn the result into NaN.
        if (newSize == 0.0) {

            return IntNum.ZERO;
        }
        final double newAngle = real2 * angle + imaginary2 * Math.log(size);
        final double real = newSize * Math.cos(newAngle);
        final double imaginary = newSize * Math.sin(newAngle);

        // normalize removes rounding residue. For example, i to the power 2.0 gives roughly −1
        // with an imaginary part near 1e-16, and this comes back as the real −1.0 alone.
        return (new ComplexValue(new DoubleNum(real),
                                 new DoubleNum(imaginary)))
                .normalize();
    }

    @Override
    public AbstractNumber simplify2() {
        // A zero imaginary part collapses to the simplified real part. Otherwise a new instance is
        // made when a part simplified to a different object or when formatting must be dropped.
        if (NumberOps.isZero(imaginary)) {
            return real.simplify2();
        }
        final RealNumber real1 = this.real.simplify2();
        final RealNumber imaginary1 = this.imaginary.simplify2();
        if ((real1 != this.real) || (imaginary1 != this.imaginary) ||
                (formatting != null)) {
            return new ComplexValue(real1, imaginary1);
        }

        return this;
    }

    @Override
    public int signum2() {
        // Uses the sign of the real part, or of the imaginary part when the real part is zero, so
        // −3i gives −1.
        if (NumberOps.isZero(real)) {

            return imaginary.signum2();
        }

        return real.signum2();
    }

    @Override
    public AbstractNumber subtract2(AbstractNumber that) {
        final AbstractNumber real1, imaginary1;
        // A real operand only changes the real part, and the imaginary part is reused unchanged.
        // For operand types other than IntNum, the real part first goes through the operand's
        // coerce. A complex operand coerces each part against its counterpart. An unknown type
        // raises ExpressionError.
        if (that instanceof IntNum) {
            real1 = this.real.subtract2(that);
            imaginary1 = this.imaginary;
        } else if (that instanceof RationalNum) {
            real1 = that.coerce(this.real).subtract2(that);
            imaginary1 = this.imaginary;
        } else if (that instanceof DecimalNumber) {
            real1 = that.coerce(this.real).subtract2(that);
            imaginary1 = this.imaginary;
        } else if (that instanceof DoubleNum) {
            real1 = that.coerce(this.real).subtract2(that);
            imaginary1 = this.imaginary;
        } else if (that instanceof Quantity) {
            real1 = that.coerce(this.real).subtract2(that);
            imaginary1 = this.imaginary;
        } else if (that instanceof ComplexValue) {
            real1 = ((ComplexValue) that).real.coerce(this.real).subtract2(((ComplexValue) that).real);
            imaginary1 = ((ComplexValue) that).imaginary.coerce(
                    this.imaginary).subtract2(((ComplexValue) that).imaginary);
        } else {
            throw new ExpressionError("Missing subtract case: " +
                                      that.getClass());
        }

        return new ComplexValue(
                        (RealNumber) real1, (RealNumber) imaginary1);
    }

    /*
     * Wraps the given number into a complex value whose parts share its type.
     */
    @Override
    public AbstractNumber coerce(AbstractNumber that) {
        // The imaginary zero matches the operand's kind only for DecimalNumber and DoubleNum;
        // IntNum, RationalNum and Quantity get IntNum.ZERO. Any other value, including a
        // ComplexValue, is returned unchanged.
        if (that instanceof IntNum) {
            return new ComplexValue((RealNumber) that, IntNum.ZERO);
        }
        if (that instanceof RationalNum) {
            return new ComplexValue((RealNumber) that, IntNum.ZERO);
        }
        if (that instanceof DecimalNumber) {
            return new ComplexValue((RealNumber) that, DecimalNumber.ZERO);
        }
        if (that instanceof DoubleNum) {
            return new ComplexValue((RealNumber) that, DoubleNum.ZERO);
        }
        if (that instanceof Quantity) {
            return new ComplexValue((RealNumber) that, IntNum.ZERO);
        }

        return that;
    }

    @Override
    public ComplexValue evaluate(CalcContext context) {

        // Evaluation discards parse formatting so the result prints canonically; an unformatted
        // value is returned as is.
        return (formatting != null) ? new ComplexValue(real, imaginary) : this;
    }

    @Override
    public ComplexValue multiply2(AbstractNumber that) {
        // A real operand scales both parts. For a complex operand, (a+bi)(c+di) = (ac−bd) +
        // (ad+bc)i, where a becomes common and b becomes imagConverted after passing through the
        // coerce steps. For example, (1+2i)(3+4i) gives 3−8 = −5 and 6+4 = 10.
        final AbstractNumber real1, imaginary1;
        if (that instanceof IntNum) {
            real1 = this.real.multiply2(that);
            imaginary1 = this.imaginary.multiply2(that);
        } else if (that instanceof RationalNum) {
            real1 = that.coerce(this.real).multiply2(that);
            imaginary1 = that.coerce(this.imaginary).multiply2(that);
        } else if (that instanceof DecimalNumber) {
            real1 = that.coerce(this.real).multiply2(that);
            imaginary1 = that.coerce(this.imaginary).multiply2(that);
        } else if (that instanceof DoubleNum) {
            real1 = that.coerce(this.real).multiply2(that);
            imaginary1 = that.coerce(this.imaginary).multiply2(that);
        } else if (that instanceof Quantity) {
            real1 = that.coerce(this.real).multiply2(that);
            imaginary1 = that.coerce(this.imaginary).multiply2(that);
        } else if (that instanceof ComplexValue) {
            final ComplexValue value = (ComplexValue) that;
            final AbstractNumber realByReal = value.real.coerce(this.real),
                          realConverted = value.imaginary.coerce(realByReal);
            final AbstractNumber imagByReal = value.real.coerce(this.imaginary),
                          imagConverted = value.imaginary.coerce(imagByReal),
                          common = imagConverted.coerce(realConverted);
            real1 = common.multiply2(value.real).subtract2(imagConverted.multiply2(value.imaginary));
            imaginary1 = imagConverted.multiply2(value.real).add2(common.multiply2(value.imaginary));
        } else {
            throw new ExpressionError("Missing multiply case: " +
                                      that.getClass());
        }

        return new ComplexValue(
                        (RealNumber) real1, (RealNumber) imaginary1);
    }

    /**
     * Drops whichever part is smaller than 5e-14 times the other, treating it as rounding noise. A
     * negligible imaginary part returns the bare real part, not wrapped in a complex value. A
     * negligible real part is replaced by exact zero. When both parts are zero, this is returned
     * unchanged.
     */
    public AbstractNumber normalize() {
        final double real1 = NumberOps.toDouble(real);
        final double imaginary1 = NumberOps.toDouble(imaginary);
        if ((real1 != 0.0) &&
                (Math.abs(imaginary1 / real1) < 5.0E-14)) {

            return real;
        } else if ((imaginary1 != 0.0) &&
                (Math.abs(real1 / imaginary1) < 5.0E-14)) {

            return new ComplexValue(IntNum.ZERO, imaginary);
        }

        return this;
    }

    @Override
    public AbstractNumber add2(AbstractNumber that) {
        final AbstractNumber real1, imaginary1;
        // Mirrors subtract2: real operands only affect the real part, and complex operands add
        // part by part after coercion.
        if (that instanceof IntNum) {
            real1 = this.real.add2(that);
            imaginary1 = (AbstractNumber) this.imaginary;
        } else if (that instanceof RationalNum) {
            final AbstractNumber converted = that.coerce(this.real);
            real1 = converted.add2(that);
            imaginary1 = this.imaginary;
        } else if (that instanceof DecimalNumber) {
            final AbstractNumber converted = that.coerce(this.real);
            real1 = converted.add2(that);
            imaginary1 = this.imaginary;
        } else if (that instanceof DoubleNum) {
            final AbstractNumber converted = that.coerce(this.real);
            real1 = converted.add2(that);
            imaginary1 = this.imaginary;
        } else if (that instanceof Quantity) {
            final AbstractNumber converted = that.coerce(this.real);
            real1 = converted.add2(that);
            imaginary1 = this.imaginary;
        } else if (that instanceof ComplexValue) {
            real1 = ((ComplexValue) that).real.coerce(this.real).add2(((ComplexValue) that).real);
            imaginary1 = ((ComplexValue) that).imaginary.coerce(
                    this.imaginary).add2(((ComplexValue) that).imaginary);
        } else {
            throw new ExpressionError("Missing add case: " +
                                      that.getClass());
        }

        return new ComplexValue((RealNumber) real1, (RealNumber) imaginary1);
    }

    @Override
    public AbstractNumber divide2(AbstractNumber that) {
        final AbstractNumber real1, imaginary1;
        // Division by zero ignores the imaginary part and returns the real part's double divided
        // by 0.0. For example, (2+3i)/0 yields 2.0/0.0, which is positive infinity, wrapped by
        // NumberOps.fromDouble.
        if (NumberOps.isZero(that)) {
            return NumberOps.fromDouble(NumberOps.toDouble(real) / 0.0);
        }
        if (that instanceof IntNum) {
            real1 = this.real.divide2(that);
            imaginary1 = this.imaginary.divide2(that);
        } else if (that instanceof RationalNum) {
            real1 = that.coerce(this.real).divide2(that);
            imaginary1 = that.coerce(this.imaginary).divide2(that);
        } else if (that instanceof DecimalNumber) {
            real1 = that.coerce(this.real).divide2(that);
            imaginary1 = that.coerce(this.imaginary).divide2(that);
        } else if (that instanceof DoubleNum) {
            real1 = that.coerce(this.real).divide2(that);
            imaginary1 = that.coerce(this.imaginary).divide2(that);
        } else if (that instanceof Quantity) {
            real1 = that.coerce(this.real).divide2(that);
            imaginary1 = that.coerce(this.imaginary).divide2(that);
        } else if (that instanceof ComplexValue) {
            // For (a+bi)/(c+di), the result is ((ac+bd) + (bc−ad)i) / (c²+d²). Here otherI holds a
            // coerced and divT holds b coerced. For example, (1+2i)/(1+i) has denominator 2 and
            // gives 3/2 + (1/2)i.
            final AbstractNumber otherR = ((ComplexValue) that).real.coerce(this.real),
                          otherI = ((ComplexValue) that).imaginary.coerce(otherR);
            final AbstractNumber divS= ((ComplexValue) that).real.coerce(this.imaginary),
                          divT= ((ComplexValue) that).imaginary.coerce(divS);
            final RealNumber denom = ((ComplexValue) that).real.timesReal(((ComplexValue) that).real).plusReal(((ComplexValue) that).imaginary.timesReal(((ComplexValue) that).imaginary));
            real1 = otherI.multiply2(((ComplexValue) that).real).add2(divT.multiply2(((ComplexValue) that).imaginary)).divide2(denom);
            imaginary1 = divT.multiply2(((ComplexValue) that).real).subtract2(otherI.multiply2(((ComplexValue) that).imaginary)).divide2(denom);

        } else {
            throw new ExpressionError("Missing divide case: " +
                                      that.getClass());
        }

        return new ComplexValue(
                        (RealNumber) real1, (RealNumber) imaginary1);
    }

    @Override
    public boolean structurallyEquals(AbstractNumber that) {
        if (that instanceof ComplexValue) {
            // A ComplexNumber never matches, even with equal parts; otherwise both parts must be
            // structurally equal.
            if (that instanceof ComplexNumber) {

                return false;
            }
            final ComplexValue value = (ComplexValue) that;

            return real.structurallyEquals(value.real) &&
                    imaginary.structurallyEquals(value.imaginary);
        }

        return false;
    }

    @Override
    public boolean numericallyEquals(AbstractNumber that) {
        // A real value matches only when the real parts agree and this imaginary part is zero.
        // Operands that are neither real nor complex raise ExpressionError.
        if (that instanceof RealNumber) {

            return real.numericallyEquals((RealNumber) that) &&
                    NumberOps.isZero(this.imaginary);
        }
        if (that instanceof ComplexValue) {
            final ComplexValue value = (ComplexValue) that;

            return real.numericallyEquals(value.real) &&
                    imaginary.numericallyEquals(value.imaginary);
        }

        throw new ExpressionError("Missing case: " +
                that.getClass());
    }

    @Override
    public String format2(boolean useExponent) {
        // Rebuilds the written form from the parse record. It emits the real part if a base was
        // recorded, then any literal text, then the imaginary part if the group has a first
        // element, then "i".
        if (formatting != null) {
            final StringBuilder buffer = new StringBuilder();
            if (formatting.base != null) {
                buffer.append(real.format2(useExponent));
            }
            if (formatting.text != null) {
                buffer.append(formatting.text);
            }
            final ParseRange group = formatting.group;
            if (group != null) {
                if (group.first != null) {
                    buffer.append(imaginary.format2(useExponent));
                }
                buffer.append("i");
            }

            return buffer.toString();
        }
        if (NumberOps.isZero(imaginary)) {

            return real.format2(useExponent);
        }
        String realS = real.format2(useExponent),
                imagS = imaginary.format2(useExponent);
        // Canonical form: a pure imaginary value prints as "i", "-i" or the digits followed by
        // "i". Mixed values are parenthesized with the sign taken from the imaginary text, so 3−2i
        // prints "(3-2i)" and 3+i prints "(3+i)".
        if (NumberOps.isZero(real)) {
            return NumberOps.isOne(imaginary) ?
                       "i" :
                   imagS.equals("-1") ?
                       "-i" :
                   imagS + "i";
        }
        if (imagS.equals("-1")) {

            return "(" + realS + "-i)";
        }
        if (imagS.startsWith("-")) {

            return "(" + realS + imagS + "i)";
        }
        if (imagS.equals("1")) {

            return "(" + realS + "+i)";
        }

        return "(" + realS + "+" + imagS + "i)";
    }

    public RealNumber getReal() {
        return real;
    }

    public RealNumber getImaginary() {
        return imaginary;
    }

    @Override
    public ParseSequence getParseInfo() {
        return formatting;
    }

    @Override
    public ComplexValue negate2() {
        return new ComplexValue(
                this.real.negate2(), this.imaginary.negate2());
    }

    /**
     * Returns the conjugate; the real part object is shared with this value, not negated.
     */
    public ComplexValue negateImaginary() {
        return new ComplexValue(
                this.real, this.imaginary.negate2());
    }

    @Override
    public int hashCode() {
        // The XOR means swapping the two parts gives the same hash.
        return real.hashCode() ^ imaginary.hashCode();
    }

    @Override
    public Expression simplify() {
        return simplify2();
    }

    /**
     * Keeps the parse record so format2 can reproduce how the literal was written; arithmetic
     * results use the two-argument constructor instead.
     */
    public ComplexValue(RealNumber real,
                        RealNumber imaginary,
                        ParseSequence formatting) {
        this.real = real;
        this.imaginary = imaginary;
        this.formatting = formatting;

        return;
    }

    @Override
    public int precedence() {
        // Follows the shapes format2 produces: a zero imaginary part defers to the real part, a
        // bare "i" gets 200, other pure imaginary forms get 140, and parenthesized sums get 190.
        if (NumberOps.isZero(imaginary)) {

            return real.precedence();
        }
        if (NumberOps.isZero(real)) {
            if (NumberOps.isOne(imaginary)) {

                return 200;
            }
            imaginary.signum2();

            return 140;
        }

        return 190;
    }

    @Override
    public boolean isInexact() {
        // The value is inexact if either part is inexact.
        return real.isInexact() || imaginary.isInexact();
    }
}
