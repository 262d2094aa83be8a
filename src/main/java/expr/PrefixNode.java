/*
 * A Quote over a unary function, formatted as the function name, a prime mark, then the operand in
 * parentheses, e.g. f′(x).
 */
package expr;

import app.expression.Variable;
import app.parser.FractionNode;
import app.parser.SymbolTable;

public class PrefixNode extends Quote {

    @Override
    public String format2(boolean uc) {
        // uc selects the Unicode prime text over the plain one; the order and backward constructor
        // arguments do not appear in the text.
        String prime = uc ? SymbolTable.PRIME_UNICODE.getText() : SymbolTable.PRIME.getText();
        expr.UnaryOp func = (expr.UnaryOp) operand;
        return func.getName() + prime + "(" +
                func.getOperand().format2(uc) + ")";
    }

    public PrefixNode(expr.UnaryOp function, Variable order, boolean backward, FractionNode fn) {
        super(function, order, backward, fn);
    }
}
