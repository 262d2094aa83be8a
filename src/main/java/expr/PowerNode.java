/*
 * A PowExpr whose base is a unary function, formatted with the exponent after the function name.
 * For example, a function f with exponent 2 and operand x prints as f^2(x).
 */
package expr;

import app.parser.ParseRange;

public class PowerNode extends PowExpr {

    public PowerNode(UnaryOp function, Expression exponent) {
        super(function, exponent);
    }

    @Override
    public String format2(boolean uc) {
        // The base is cast back to UnaryOp to reach its name and operand separately.
        UnaryOp func = (UnaryOp) left;
        return func.getName() + "^" + right.format2(uc) + "(" +
                func.getOperand().format2(uc) + ")";
    }

    public PowerNode(UnaryOp function, Expression exponent, ParseRange range) {
        super(function, exponent, range);
    }
}
