/*
 * Maps angles onto positions on a 24-step circle, one step per π/12, and returns exact sine,
 * cosine, tangent and cotangent values there. findAngleIndex and its helpers turn a number, a
 * degree Quantity, a π multiple held in a Product, or an evaluable expression into an index from 0
 * to 23, or -1 when the angle is not an exact step. Each lookup holds explicit values for indices
 * 0 to 6 and folds 7 to 24 back onto that range by symmetry, negating where the sign flips.
 * quarterTurnIndex does the same with π/2 steps for limit handling.
 */
package calc.trig;

import algebra.Expression;
import algebra.Product;
import app.expression.CalcContext;
import app.expression.ExpressionError;
import app.expression.ExpressionException;
import calc.numeric.AbstractNumber;
import calc.numeric.DoubleNum;
import calc.numeric.IntNum;
import calc.numeric.NumberOps;
import calc.numeric.RationalNum;
import expr.PiConstant;
import measure.AngleMeasure;
import measure.Quantity;

import java.math.BigInteger;
import java.util.Map;

/**
 * Lookup tables for evaluating trigonometric functions at special angles
 * (multiples of π/12 and π/2).
 */
public class SpecialAngles {

    public static final Expression zeroValue = Expression.ZERO;
    public static final Expression fullTurnValue = Expression.ONE;
    public static final Expression zeroAlias = zeroValue;
    /**
     * Holds NaN and is returned where the function is undefined: cotAt(0) and tanAt(6).
     */
    public static final Expression zeroCosine = Expression.Builder.ofValue(DoubleNum.NAN);

    public static final Expression oneTwelfthValue = new Expression.Builder(2, new IntNum(6))
            .subtractTerm(Expression.SQRT_TWO).divideByValue(new IntNum(4)).build();
    public static final Expression oneSixthValue = new Expression.Builder(2, new IntNum(6))
            .addTo(Expression.SQRT_TWO).divideByValue(new IntNum(4)).build();
    public static final Expression oneFourthValue = new Expression.Builder(IntNum.TWO)
            .subtractTerm(Expression.SQRT_THREE).build();
    public static final Expression oneThirdValue = new Expression.Builder(IntNum.TWO)
            .addTo(Expression.SQRT_THREE).build();
    /**
     * The exact rational 1/2, returned by cosAt(4) and sinAt(2).
     */
    public static final Expression halfValue = Expression.Builder.ofValue(
            new RationalNum(IntNum.ONE, IntNum.TWO));
    public static final Expression twoThirdsValue = new Expression.Builder(Expression.SQRT_THREE)
            .divideByValue(IntNum.TWO).build();
    public static final Expression threeQuartersValue = new Expression.Builder(Expression.SQRT_THREE)
            .divideByValue(IntNum.THREE).build();
    public static final Expression fiveSixthsValue = Expression.SQRT_THREE;
    public static final Expression fiveTwelfthsValue = new Expression.Builder(Expression.SQRT_TWO)
            .divideByValue(IntNum.TWO).build();
    public static final Expression sevenTwelfthsValue = fiveTwelfthsValue;
    public static final Expression elevenTwelfthsValue = fullTurnValue;
    public static final Expression elevenTwelfthsAlias = elevenTwelfthsValue;

    /**
     * Index i stands for the angle i·π/12, from 0 to 24 inclusive; anything outside that range
     * throws ExpressionError.
     */
    public static Expression cosAt(int index) {
        if (index >= 0) {
            if (index <= 6) {
                switch (index) {
                    case 0: return fullTurnValue;
                    case 1: return oneSixthValue;
                    case 2: return twoThirdsValue;
                    case 3: return sevenTwelfthsValue;
                    case 4: return halfValue;
                    case 5: return oneTwelfthValue;
                    case 6: return zeroValue;
                }
            } else {
                // Indices 7 to 18 lie where cosine is not positive, so both ranges negate, while
                // 19 to 24 mirror onto 5 to 0 unchanged; for example cosAt(8) is cosAt(4) negated
                // and cosAt(20) is cosAt(4).
                if (index <= 12) return cosAt(12 - index).negated();
                if (index <= 18) return cosAt(index - 12).negated();
                if (index <= 24) return cosAt(24 - index);
            }
        }
        throw new ExpressionError("Invalid value: " + index);
    }

    /**
     * Same index scheme and bounds as cosAt, with cotangent's own sign pattern for each range.
     */
    public static Expression cotAt(int index) {
        if (index >= 0) {
            if (index <= 6) {
                switch (index) {
                    case 0: return zeroCosine;
                    case 1: return oneThirdValue;
                    case 2: return fiveSixthsValue;
                    case 3: return elevenTwelfthsAlias;
                    case 4: return threeQuartersValue;
                    case 5: return oneFourthValue;
                    case 6: return zeroAlias;
                }
            } else {
                // Cotangent repeats every 12 steps, so 13 to 18 reuse index−12 unchanged while the
                // mirrored ranges negate.
                if (index <= 12) return cotAt(12 - index).negated();
                if (index <= 18) return cotAt(index - 12);
                if (index <= 24) return cotAt(24 - index).negated();
            }
        }
        throw new ExpressionError("Invalid value: " + index);
    }

    /**
     * Same index scheme and bounds as cosAt. Indices 7 to 12 keep their sign and 13 to 24 are
     * negated.
     */
    public static Expression sinAt(int index) {
        if (index >= 0) {
            if (index <= 6) {
                switch (index) {
                    case 0: return zeroValue;
                    case 1: return oneTwelfthValue;
                    case 2: return halfValue;
                    case 3: return fiveTwelfthsValue;
                    case 4: return twoThirdsValue;
                    case 5: return oneSixthValue;
                    case 6: return fullTurnValue;
                }
            } else {
                // Sine keeps its sign from 7 to 12 and flips past π, so sinAt(14) returns sinAt(2)
                // negated, giving −1/2.
                if (index <= 12) return sinAt(12 - index);
                if (index <= 18) return sinAt(index - 12).negated();
                if (index <= 24) return sinAt(24 - index).negated();
            }
        }
        throw new ExpressionError("Invalid value: " + index);
    }

    /**
     * Same index scheme and bounds as cosAt, with tangent's own sign pattern for each range.
     */
    public static Expression tanAt(int index) {
        if (index >= 0) {
            if (index <= 6) {
                switch (index) {
                    case 0: return zeroAlias;
                    case 1: return oneFourthValue;
                    case 2: return threeQuartersValue;
                    case 3: return elevenTwelfthsValue;
                    case 4: return fiveSixthsValue;
                    case 5: return oneThirdValue;
                    case 6: return zeroCosine;
                }
            } else {
                if (index <= 12) return tanAt(12 - index).negated();
                // Tangent repeats every 12 steps, so tanAt(15) equals tanAt(3), and indices 6 and
                // 18 both reach the NaN entry.
                if (index <= 18) return tanAt(index - 12);
                if (index <= 24) return tanAt(24 - index).negated();
            }
        }
        throw new ExpressionError("Invalid value: " + index);
    }

    /**
     * Returns -1 instead of throwing when evaluation with a fresh CalcContext fails, so callers
     * keep the function unevaluated.
     */
    public static int findAngleIndex(expr.Expression expression) throws ExpressionException {
        if (expression instanceof AbstractNumber)
            return twelfthTurnIndex((AbstractNumber) expression);
        if (expression instanceof Expression)
            return findAngleIndexOfSymbol((Expression) expression);
        if (expression instanceof PiConstant)
            return 12;
        try {
            return twelfthTurnIndex(expression.evaluate(new CalcContext()));
        } catch (ExpressionException e) {
            return -1;
        }
    }

    public static int findAngleIndexOfSymbol(Expression reduced) throws ExpressionException {
        if (reduced instanceof Product) {
            Product product = (Product) reduced;
            Map symbols = product.getSymbolPowers();
            // Only a product with π raised to exactly one and no root terms is read symbolically.
            if (symbols.containsKey(PiConstant.INSTANCE)
                    && product.getRootTerms().size() == 0
                    && NumberOps.isOne((Expression) symbols.get(PiConstant.INSTANCE))) {
                AbstractNumber coefficient = product.getCoefficient();
                // Multiplying by 12 turns the coefficient into a step count: 1/3 gives 4, and -1/2
                // gives -6, which BigInteger.mod maps to 18 because it never returns a negative
                // result; a coefficient such as 1/5 stays fractional and falls through.
                AbstractNumber reducedCoefficient = coefficient.multiply2(new IntNum(12)).simplify2();
                if (reducedCoefficient instanceof IntNum)
                    return ((IntNum) reducedCoefficient).getValue().mod(BigInteger.valueOf(24)).intValue();
            }
        }
        // Products that fail the symbolic test, and all other expressions, are reduced to a number
        // and checked numerically.
        return twelfthTurnIndex(reduced.toValue());
    }

    public static int twelfthTurnIndex(AbstractNumber value) {
        if (value instanceof Quantity) {
            Quantity quantity = (Quantity) value;
            if (quantity.getMeasure() == AngleMeasure.DEGREE) {
                double degrees = NumberOps.toDouble(quantity.getValue());
                // Degrees must divide exactly into 15° steps: 105° gives n = 7 and index 7, while
                // 100° also rounds to 7 but leaves a remainder and yields -1.
                long n = Math.round(degrees / 15.0);
                if (degrees - (15L * n) == 0.0) {
                    int result = (int) (n % 24L);
                    // Java's % keeps the dividend's sign, so -30° gives -2 % 24 = -2, shifted to
                    // 22.
                    return result < 0 ? result + 24 : result;
                }
                return -1;
            }
        }
        // Quantities in other units, and plain numbers, are read as a raw radian double.
        double radians = NumberOps.toDouble(value);
        // Zero is caught first because the relative test below would otherwise divide zero by
        // zero.
        if (radians == 0.0) return 0;
        if (Double.isNaN(radians) || Double.isInfinite(radians)) return -1;
        // 0.2617993877991494 is π/12, i.e. 15 degrees
        if (Math.abs(radians % 0.2617993877991494) / Math.abs(radians) < 1.0E-15) {
            // Rounding then wrapping modulo 24 folds angles beyond a full turn back, so 26 steps
            // become 2 and -6 steps become 18.
            int result = (int) (Math.round(radians / 0.2617993877991494) % 24L);
            return result < 0 ? result + 24 : result;
        }
        return -1;
    }

    public static int quarterTurnIndex(AbstractNumber value) {
        double radians = NumberOps.toDouble(value);
        if (radians == 0.0) return 0;
        if (Double.isNaN(radians) || Double.isInfinite(radians)) return -1;
        // Dividing by |radians| + 1 judges small angles against at least 1 instead of their own
        // tiny magnitude; results are 0 to 3, or -1.
        if (Math.abs(radians % (Math.PI / 2.0)) / (Math.abs(radians) + 1.0) < 1.0E-15) {
            int result = (int) (Math.round(radians / (Math.PI / 2.0)) % 4L);
            return result < 0 ? result + 4 : result;
        }
        return -1;
    }

}
