/*
 * Tags a number with the hexadecimal base through NumberOps.withPrecision. A symbolic operand
 * stays wrapped in a new hex node until it becomes a number. Simplification, rebuilding and limit
 * values all pass through that same conversion.
 */
package expr;

import app.limit.LimitPoint;
import app.limit.LimitValue;
import app.parser.ParseOperation;
import calc.numeric.AbstractNumber;
import calc.numeric.NumberOps;
import calc.format.FormatOptions;

public class HexFunction extends UnaryOp {

    public HexFunction(Expression inner) {
        super("hex", inner);
    }

    @Override
    protected Expression wrapOperand(Expression operand) {
        return new HexFunction(operand);
    }

    @Override
    protected LimitValue transformTex(LimitValue val, LimitPoint limit) {
        // Only the numeric value of the incoming limit value is kept and converted; the new
        // LimitValue is built from that value alone.
        return new LimitValue(applyNumeric(val.getValue()));
    }

    public HexFunction(Expression inner, ParseOperation op) {
        super("hex", inner, op);
    }

    @Override
    protected Expression simplifyOperand(Expression operand) {
        if (operand instanceof AbstractNumber) {
            return applyNumeric((AbstractNumber) operand);
        }
        return new HexFunction(operand);
    }

    @Override
    protected AbstractNumber applyNumeric(AbstractNumber operand) {
        return NumberOps.withPrecision(operand, FormatOptions.Base.HEXADECIMAL);
    }

    @Override
    protected Expression rebuild(Expression operand) {
        // Same rule as simplifyOperand: numbers are converted at once, anything else is wrapped
        // again.
        if (operand instanceof AbstractNumber) {
            return applyNumeric((AbstractNumber) operand);
        }
        return new HexFunction(operand);
    }
}
