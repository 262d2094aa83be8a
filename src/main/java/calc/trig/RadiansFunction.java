/*
 * Builds the rad(x) node, which turns a numeric operand into an angle Quantity in radians. A plain
 * real operand is already read as radians, so only degree or other angle quantities change their
 * number when converted. rebuild, simplifyOperand and wrapOperand either put a new RadiansFunction
 * around a non-numeric operand or hand numbers to applyNumeric.
 */
package calc.trig;

import app.expression.ExpressionException;
import app.limit.LimitPoint;
import app.limit.LimitValue;
import app.parser.ParseOperation;
import calc.numeric.AbstractNumber;
import calc.numeric.IntNum;
import calc.numeric.NumberOps;
import calc.numeric.RealNumber;
import expr.Expression;
import expr.UnaryOp;
import measure.AngleMeasure;
import measure.Quantity;

/** The radians constructor function rad(x). */
public class RadiansFunction extends UnaryOp {

    public RadiansFunction(Expression operand) { super("rad", operand); }

    public RadiansFunction(Expression operand, ParseOperation parseOperation) { super("rad", operand, parseOperation); }

    @Override
    protected AbstractNumber applyNumeric(AbstractNumber numberValue) throws ExpressionException {
        Quantity quantity;
        // A Quantity keeps its own unit, a real number is wrapped as radians, and any other
        // number, such as a complex value, is rejected.
        if (numberValue instanceof Quantity)
            quantity = (Quantity) numberValue;
        else if (numberValue instanceof RealNumber)
            quantity = new Quantity((RealNumber) numberValue, AngleMeasure.RADIAN);
        else
            throw new ExpressionException("Unsupported");
        // For a real operand this conversion keeps the same number, since it was wrapped as
        // radians just above.
        Quantity converted = quantity.convertTo(AngleMeasure.RADIAN);
        converted.setSimplifyEnabled(false);
        return converted;
    }

    @Override
    protected Expression rebuild(Expression newOperand) throws ExpressionException {
        // A zero operand becomes plain integer zero instead of a zero-radian quantity.
        if (NumberOps.isZero(newOperand))
            return IntNum.ZERO;
        if (newOperand instanceof AbstractNumber)
            return applyNumeric((AbstractNumber) newOperand);
        return new RadiansFunction(newOperand);
    }

    @Override
    protected Expression simplifyOperand(Expression operand) { return new RadiansFunction(operand); }

    @Override
    protected Expression wrapOperand(Expression operand) { return new RadiansFunction(operand); }

    @Override
    protected LimitValue transformTex(LimitValue operand, LimitPoint point) throws ExpressionException {
        // Only the limit's value is converted; the limit point is not used.
        return new LimitValue(applyNumeric(operand.getValue()));
    }

}
