/*
 * Represents tan(x), with exact values at multiples of π/12, double arithmetic otherwise, and
 * one-sided limits at quarter turns. simplifyOperand asks SpecialAngles for an index and returns
 * the exact table value, keeping the function unevaluated when none is found. applyNumeric divides
 * complex sine by complex cosine, or converts a real operand through the stored Measure and
 * reports poles as NaN. transformTex picks signed zeros or infinities at multiples of π/2.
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
import expr.PowerNode;
import expr.ProductExpression;
import expr.UnaryOp;
import measure.Measure;
import measure.Quantity;

/** The tangent function tan(x). */
public class TangentFunction extends UnaryOp {
    /**
     * Left null when the operand is a Quantity, whose own unit applies; otherwise applyNumeric
     * uses it to turn reals into radians.
     */
    private Measure measure;

    public TangentFunction(Expression operand, Measure measure) {
        super("tan", operand);
        if (!(operand instanceof Quantity)) this.measure = measure;
    }

    public TangentFunction(Expression operand, Measure measure, ParseOperation parseOperation) {
        super("tan", operand, parseOperation);
        if (!(operand instanceof Quantity)) this.measure = measure;
    }

    @Override
    protected Expression wrapOperand(Expression operand) { return new TangentFunction(operand, measure); }

    @Override
    protected LimitValue transformTex(LimitValue operand, LimitPoint point) {
        if (operand.isFinite()) {
            int quarterTurnIndex = SpecialAngles.quarterTurnIndex(operand.getValue());
            switch (quarterTurnIndex) {
                // At 0 and π tangent rises through zero, so the right side gives +0 and the left
                // −0; at π/2 and 3π/2 it jumps from +∞ on the left to −∞ on the right.
                case 0: case 2: return point.isRight() ? LimitValue.POSITIVE_ZERO : LimitValue.NEGATIVE_ZERO;
                case 1: case 3: return point.isRight() ? LimitValue.NEGATIVE_INFINITY : LimitValue.POSITIVE_INFINITY;
                default: return new LimitValue(applyNumeric(operand.getValue()));
            }
        }
        // An infinite operand has no limit for tangent.
        return LimitValue.NOT_A_NUMBER;
    }

    @Override
    protected Expression simplifyOperand(Expression operand) throws app.expression.ExpressionException {
        if (operand instanceof AbstractNumber || operand instanceof algebra.Expression || operand instanceof expr.AbstractNumber) {
            int index = SpecialAngles.findAngleIndex(operand);
            if (index >= 0)
                return SpecialAngles.tanAt(index).simplify2();
        }
        return new TangentFunction(operand, measure);
    }

    @Override
    protected AbstractNumber applyNumeric(AbstractNumber operand) {
        if (operand instanceof ComplexValue) {
            ComplexValue complex = (ComplexValue) operand;
            double real = NumberOps.toDouble(complex.getReal());
            double imaginary = NumberOps.toDouble(complex.getImaginary());
            // Uses sin(a+bi) = sin a cosh b + i cos a sinh b and cos(a+bi) = cos a cosh b − i sin
            // a sinh b; cosImaginary holds that imaginary part without its minus sign.
            double sinReal = Math.sin(real) * Math.cosh(imaginary);
            double sinImaginary = Math.cos(real) * Math.sinh(imaginary);
            double cosReal = Math.cos(real) * Math.cosh(imaginary);
            double cosImaginary = Math.sin(real) * Math.sinh(imaginary);
            // Multiplying by the conjugate of cos z and dividing by |cos z|² gives real part
            // sinReal·cosReal − sinImaginary·cosImaginary and imaginary part sinImaginary·cosReal
            // + sinReal·cosImaginary.
            double denominator = cosReal * cosReal + cosImaginary * cosImaginary;
            Object zero = ComplexValue.ZERO;
            return new ComplexValue(
                    new DoubleNum((sinReal * cosReal - sinImaginary * cosImaginary) / denominator),
                    new DoubleNum((sinImaginary * cosReal + sinReal * cosImaginary) / denominator));
        }
        double radians = NumberOps.toDouble(measure != null && !(operand instanceof Quantity)
                ? measure.toBaseValue((RealNumber) operand) : operand);
        double cosine = Math.cos(radians);
        // A cosine within 1e-14 of zero counts as a pole, so Math.PI/2 yields NaN rather than
        // Math.tan's finite 1.6e16.
        if (Math.abs(cosine) < 1.0E-14) return DoubleNum.NAN;
        double tangent = Math.tan(radians);
        // Tangents below 1e-14 in magnitude snap to zero, so tan(Math.PI), about -1.2e-16, returns
        // 0.0.
        return new DoubleNum(Math.abs(tangent) < 1.0E-14 ? 0.0 : tangent);
    }

    @Override
    protected Expression rebuild(Expression newOperand) {
        if (NumberOps.isZero(newOperand)) return IntNum.ZERO;
        // d/dx tan(x) = 1 / cos(x)^2
        ProductExpression derivative = new ProductExpression(IntNum.ONE,
                new PowerNode(new Cos(operand, measure), IntNum.TWO));
        // A newOperand of one leaves the derivative unscaled; otherwise it multiplies the result,
        // and zero was already handled above.
        return NumberOps.isOne(newOperand) ? derivative : new expr.Product(derivative, newOperand);
    }

}
