package algebra;

import calc.numeric.AbstractNumber;
import calc.numeric.ComplexValue;
import calc.numeric.DoubleNum;
import calc.numeric.IntNum;

/**
 * The sign or phase factor (-1)^(numerator/denominator) that radicals and polar factors carry.
 * The fraction is kept reduced, with a positive denominator and a value in (-1, 1]: 0/1 is 1,
 * 1/1 is -1, 1/2 is i and -1/2 is -i. Instances are not changed once built.
 */
public class Exponent extends Expression {

    /** The phase 1, carried by a radical of a non-negative radicand. */
    public static final Exponent DEFAULT = new Exponent(0, 1);

    /** The phase 1 of a real factor. */
    public static final Exponent REAL = new Exponent(0, 1);

    /** The phase i of an imaginary factor. */
    public static final Exponent IMAGINARY = new Exponent(1, 2);

    public final int numerator;

    public final int denominator;

    public Exponent(int num, int den) {
        if (den < 0) {
            num = -num;
            den = -den;
        }
        int g = FactorUtil.gcd(num, den);
        if (g > 1) {
            num /= g;
            den /= g;
        }
        // (-1)^2 is 1, so the fraction is taken modulo 2 into (-1, 1].
        int period = 2 * den;
        num %= period;
        if (num > den) {
            num -= period;
        } else if (num <= -den) {
            num += period;
        }
        this.numerator = num;
        this.denominator = den;
    }

    public int getNumerator() {
        return numerator;
    }

    public int getDenominator() {
        return denominator;
    }

    /** The number of factors other than 1 held: 0 for the phase 1, else 1. */
    public int factorCount() {
        return numerator == 0 ? 0 : 1;
    }

    /** The product of two phases. */
    public Exponent multiplyExponent(Exponent other) {
        return new Exponent(numerator * other.denominator + other.numerator * denominator,
                denominator * other.denominator);
    }

    /** This phase times (-1)^k. */
    public Exponent scale(IntNum k) {
        int sign = k.getValue().testBit(0) ? 1 : 0;
        return new Exponent(numerator + sign * denominator, denominator);
    }

    /**
     * The n-th root of this phase: for an odd n the real root of 1 or -1, as radicals of odd index
     * take the real root of a negative radicand; otherwise the principal root.
     */
    public Exponent raiseToPower(IntNum n) {
        int k = n.getValue().intValue();
        if (denominator == 1 && (k & 1) != 0) {
            return this;
        }
        return new Exponent(numerator, denominator * k);
    }

    @Override
    public Exponent negated() {
        return new Exponent(numerator + denominator, denominator);
    }

    @Override
    public Exponent reciprocal() {
        return new Exponent(-numerator, denominator);
    }

    @Override
    public Exponent retain() {
        super.retain();
        return this;
    }

    @Override
    public Exponent copy() {
        return new Exponent(numerator, denominator);
    }

    @Override
    public boolean sameAs(Expression other) {
        return other instanceof Exponent && numerator == ((Exponent) other).numerator
                && denominator == ((Exponent) other).denominator;
    }

    @Override
    public boolean matches(Expression other) {
        return sameAs(other);
    }

    /** The phases 1 and -1 become plain numbers; other phases stay as they are. */
    @Override
    public Expression normalize() {
        if (denominator == 1) {
            return Builder.ofValue(numerator == 0 ? IntNum.ONE : IntNum.ONE.negate2());
        }
        return this;
    }

    /** The sign: 1 for the phase 1, -1 for the phase -1, 0 for a phase that is not real. */
    @Override
    public int degree() {
        if (denominator != 1) {
            return 0;
        }
        return numerator == 0 ? 1 : -1;
    }

    @Override
    public AbstractNumber toValue() {
        if (denominator == 1) {
            return numerator == 0 ? IntNum.ONE : IntNum.ONE.negate2();
        }
        if (denominator == 2) {
            return new ComplexValue(IntNum.ZERO, numerator > 0 ? IntNum.ONE : IntNum.ONE.negate2());
        }
        double angle = Math.PI * numerator / denominator;
        return new ComplexValue(new DoubleNum(Math.cos(angle)), new DoubleNum(Math.sin(angle)));
    }

    /** The phases 1, -1, i and -i as exact numbers; any other phase stays symbolic. */
    @Override
    public expr.Expression simplify2() {
        if (denominator <= 2) {
            return toValue();
        }
        return this;
    }

    @Override
    public app.expression.Expression simplify() {
        return simplify2();
    }

    @Override
    public String format2(boolean plain) {
        if (numerator == 0) {
            return "1";
        }
        if (denominator == 1) {
            return "-1";
        }
        if (denominator == 2) {
            return numerator > 0 ? "i" : "-i";
        }
        return "(-1)^(" + numerator + "/" + denominator + ")";
    }

    public String debugString() {
        return numerator + "/" + denominator;
    }

    @Override
    public int precedence() {
        return 180;
    }

    @Override
    public int hashCode() {
        return 31 * numerator + denominator;
    }
}
