/*
 * Represents sec(x) and evaluates it at exact special angles, at plain numbers and at limit
 * points. simplifyOperand looks up an exact cosine in SpecialAngles and takes its reciprocal.
 * applyNumeric falls back to double arithmetic, with the stored Measure turning non-Quantity reals
 * into radians. transformTex uses quarter-turn positions to pick one-sided infinities.
 */
package calc.trig;

import app.limit.LimitPoint;
import app.limit.LimitValue;
import app.parser.ParseOperation;
import calc.numeric.AbstractNumber;
import calc.numeric.ComplexValue;
import calc.numeric.DoubleNum;
import calc.numeric.IntNum;
import calc.numeric.NumberOps;
import calc.numeric.RealNumber;
import expr.Expression;
import expr.UnaryOp;
import measure.Measure;
import measure.Quantity;

/** The secant function sec(x). */
public class SecantFunction extends UnaryOp {
    /**
     * Left null when the operand is a Quantity, since the quantity carries its own unit; otherwise
     * applyNumeric uses it to turn real operands into radians.
     */
    private Measure measure;

    public SecantFunction(Expression operand, Measure measure) {
        super("sec", operand);
        if (!(operand instanceof Quantity)) this.measure = measure;
    }

    public SecantFunction(Expression operand, Measure measure, ParseOperation parseOperation) {
        super("sec", operand, parseOperation);
        if (!(operand instanceof Quantity)) this.measure = measure;
    }

    @Override
    protected Expression wrapOperand(Expression operand) { return new SecantFunction(operand, measure); }

    @Override
    protected LimitValue transformTex(LimitValue operand, LimitPoint point) {
        if (operand.isFinite()) {
            int quarterTurnIndex = SpecialAngles.quarterTurnIndex(operand.getValue());
            switch (quarterTurnIndex) {
                case 0: return new LimitValue(IntNum.ONE);
                // At π/2 cosine is positive just below and negative just above, so the right side
                // gives negative infinity and the left positive; index 3, at 3π/2, is the mirror
                // case.
                case 1: return point.isRight() ? LimitValue.NEGATIVE_INFINITY : LimitValue.POSITIVE_INFINITY;
                case 2: return new LimitValue(IntNum.ONE.negate2());
                case 3: return point.isRight() ? LimitValue.POSITIVE_INFINITY : LimitValue.NEGATIVE_INFINITY;
                // Any other finite angle is evaluated directly.
                default: return new LimitValue(applyNumeric(operand.getValue()));
            }
        }
        // An infinite operand has no limit for secant.
        return LimitValue.NOT_A_NUMBER;
    }

    @Override
    protected Expression simplifyOperand(Expression operand) throws app.expression.ExpressionException {
        if (operand instanceof AbstractNumber || operand instanceof algebra.Expression || operand instanceof expr.AbstractNumber) {
            int index = SpecialAngles.findAngleIndex(operand);
            if (index >= 0) {
                algebra.Expression cosine = SpecialAngles.cosAt(index);
                // A zero exact cosine, at index 6 or 18, leaves the secant undefined, so NaN is
                // returned instead of dividing.
                return NumberOps.isZero(cosine) ? DoubleNum.NAN : cosine.reciprocal().simplify2();
            }
        }
        return new SecantFunction(operand, measure);
    }

    @Override
    protected AbstractNumber applyNumeric(AbstractNumber operand) {
        if (operand instanceof ComplexValue) {
            ComplexValue complexValue = (ComplexValue) operand;
            double real = NumberOps.toDouble(complexValue.getReal());
            double imaginary = NumberOps.toDouble(complexValue.getImaginary());
            // Uses cos(a+bi) = cos a cosh b − i sin a sinh b and returns its reciprocal.
            return ComplexValue.ONE.divide2(new ComplexValue(
                    new DoubleNum(Math.cos(real) * Math.cosh(imaginary)),
                    new DoubleNum(-Math.sin(real) * Math.sinh(imaginary))));
        }
        double radians = NumberOps.toDouble(measure != null && !(operand instanceof Quantity)
                ? measure.toBaseValue((RealNumber) operand) : operand);
        double cosine = Math.cos(radians);
        // Cosines within 1e-14 of zero are treated as poles, so Math.PI/2, whose double cosine is
        // about 6e-17, yields NaN rather than a huge value.
        if (Math.abs(cosine) < 1.0E-14) return DoubleNum.NAN;
        double secant = 1.0 / cosine;
        return new DoubleNum(Math.abs(secant) < 1.0E-14 ? 0.0 : secant);
    }

    @Override
    protected Expression rebuild(Expression newOperand) {
        if (NumberOps.isZero(newOperand)) return IntNum.ZERO;
        // Builds sec·tan of the stored operand, the derivative of sec; a newOperand of one leaves
        // it unscaled, otherwise it is multiplied by newOperand.
        Expression derivative = new expr.Product(
                new SecantFunction(operand, measure),
                new TangentFunction(operand, measure));
        return NumberOps.isOne(newOperand) ? derivative : new expr.Product(derivative, newOperand);
    }

}
