/*
 * Represents sin(x), giving exact values at multiples of π/12 through SpecialAngles and
 * double-precision values otherwise. simplifyOperand tries the exact table first and keeps the
 * function unevaluated when the angle is not a table step. applyNumeric handles complex arguments
 * directly and routes real ones through sineOfValue after any unit conversion. transformTex bounds
 * an infinite limit rather than failing.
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

/** The sine function {@code sin(x)}. */
public class SineFunction extends UnaryOp {
    /**
     * Stays null for Quantity operands, which carry their own unit; otherwise applyNumeric uses it
     * to turn reals into radians.
     */
    private Measure measure;

    public SineFunction(Expression operand, Measure measure) {
        super("sin", operand);
        if (!(operand instanceof Quantity))
            this.measure = measure;
    }

    public SineFunction(Expression operand, Measure measure, ParseOperation parseOperation) {
        super("sin", operand, parseOperation);
        if (!(operand instanceof Quantity))
            this.measure = measure;
    }

    @Override
    protected Expression wrapOperand(Expression operand) { return new SineFunction(operand, measure); }

    @Override
    protected LimitValue transformTex(LimitValue operand, LimitPoint point) {
        if (operand.isFinite())
            return new LimitValue(applyNumeric(operand.getValue()));
        // An infinite operand has no single limit, so the result is built from the bounds -1 and
        // 1.
        return new LimitValue(IntNum.ONE.negate2(), IntNum.ONE);
    }

    @Override
    protected Expression simplifyOperand(Expression operand) throws app.expression.ExpressionException {
        if (operand instanceof AbstractNumber || operand instanceof algebra.Expression || operand instanceof expr.AbstractNumber) {
            int angle = SpecialAngles.findAngleIndex(operand);
            if (angle >= 0)
                return SpecialAngles.sinAt(angle).simplify2();
        }
        return new SineFunction(operand, measure);
    }

    @Override
    protected AbstractNumber applyNumeric(AbstractNumber operand) {
        if (operand instanceof ComplexValue) {
            ComplexValue complex = (ComplexValue) operand;
            double real = NumberOps.toDouble(complex.getReal());
            double imaginary = NumberOps.toDouble(complex.getImaginary());
            // Uses sin(a+bi) = sin a cosh b + i cos a sinh b.
            return new ComplexValue(
                    new DoubleNum(Math.sin(real) * Math.cosh(imaginary)),
                    new DoubleNum(Math.cos(real) * Math.sinh(imaginary)));
        }
        return sineOfValue((RealNumber) (measure != null && !(operand instanceof Quantity)
                ? measure.toBaseValue((RealNumber) operand) : operand));
    }

    public static RealNumber sineOfValue(RealNumber angleRadians) {
        double radians = NumberOps.toDouble(angleRadians);
        double sine = Math.sin(radians);
        // Results below 1e-14 in magnitude snap to zero, so sin(Math.PI), about 1.2e-16 in
        // doubles, returns exactly 0.0.
        return new DoubleNum(Math.abs(sine) < 1.0E-14 ? 0.0 : sine);
    }

    @Override
    protected Expression rebuild(Expression newOperand) {
        if (NumberOps.isZero(newOperand))
            return IntNum.ZERO;
        // Takes the cosine of the stored operand, not of newOperand, which only scales the result
        // when it is not one.
        Cos derivative = new Cos(operand, measure);
        return NumberOps.isOne(newOperand) ? derivative : new expr.Product(derivative, newOperand);
    }

}
