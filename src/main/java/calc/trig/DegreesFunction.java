/*
 * Builds the deg(x) node, which turns a numeric operand into an angle Quantity in degrees. A plain
 * real operand is read as radians and wrapped in a radian Quantity before conversion, while a
 * Quantity keeps its own unit. rebuild, simplifyOperand, wrapOperand and transformTex either put a
 * new DegreesFunction around a non-numeric operand or hand numbers to applyNumeric.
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

/** The degrees constructor function {@code deg(x)}. */
public class DegreesFunction extends UnaryOp {

    public DegreesFunction(Expression operand) { super("deg", operand); }

    public DegreesFunction(Expression operand, ParseOperation parseOperation) { super("deg", operand, parseOperation); }

    @Override
    protected AbstractNumber applyNumeric(AbstractNumber numberValue) throws ExpressionException {
        Quantity quantity;
        // A Quantity keeps its own angle unit, a real number is taken as radians, and any other
        // number, such as a complex value, is rejected.
        if (numberValue instanceof Quantity)
            quantity = (Quantity) numberValue;
        else if (numberValue instanceof RealNumber)
            quantity = new Quantity((RealNumber) numberValue, AngleMeasure.RADIAN);
        else
            throw new ExpressionException("Unsupported");
        Quantity converted = quantity.convertTo(AngleMeasure.DEGREE);
        // Simplification is switched off on the converted quantity so that it is returned as a
        // degree quantity.
        converted.setSimplifyEnabled(false);
        return converted;
    }

    @Override
    protected Expression rebuild(Expression newOperand) throws ExpressionException {
        // A zero operand collapses to plain integer zero rather than a zero-degree quantity, and
        // any other number is converted at once.
        if (NumberOps.isZero(newOperand))
            return IntNum.ZERO;
        if (newOperand instanceof AbstractNumber)
            return applyNumeric((AbstractNumber) newOperand);
        return new DegreesFunction(newOperand);
    }

    @Override
    protected Expression simplifyOperand(Expression operand) { return new DegreesFunction(operand); }

    @Override
    protected Expression wrapOperand(Expression operand) { return new DegreesFunction(operand); }

    @Override
    protected LimitValue transformTex(LimitValue operand, LimitPoint point) throws ExpressionException {
        // Only the limit's value is converted; the limit point plays no part.
        return new LimitValue(applyNumeric(operand.getValue()));
    }

}
