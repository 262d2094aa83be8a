/*
 * Abstract base for a numeric node with one operand. For a limit, it renders the operand first and
 * passes that value, together with the limit point, to evaluateWith. Differentiation passes the
 * operand's derivative to wrapOperand. Substitution rebuilds the node through rebuild only when
 * the operand changed. The type is always Number.
 */
package expr;

import app.expression.ExpressionException;
import app.expression.Variable;
import app.limit.LimitPoint;
import app.limit.LimitValue;
import app.parser.FractionNode;
import calc.numeric.AbstractNumber;
import expr2.AbstractUnary;

public abstract class NumberNode extends AbstractUnary<Expression, AbstractNumber> implements Expression {

    public NumberNode(Expression n) {
        super(n);
    }

    // Builds the derivative from the derivative of the operand.
    protected abstract Expression wrapOperand(Expression operandDerivative) throws ExpressionException;

    @Override
    public LimitValue render(LimitPoint limit) throws ExpressionException {
        // The operand is rendered first, so a subclass only maps an already computed limit value.
        return evaluateWith(operand.render(limit), limit);
    }

    @Override
    public Expression differentiate(Variable var) throws ExpressionException {
        // A missing operand is rejected before differentiating. Otherwise the operand's derivative
        // is handed to wrapOperand.
        Expression innerD = operand;
        if (innerD == null) {
            throw new ExpressionException();
        }
        return wrapOperand(innerD.differentiate(var));
    }

    public NumberNode(Expression n, FractionNode pr) {
        super(n, pr);
    }

    @Override
    public Expression substitute(Variable var, app.expression.Expression expr) throws ExpressionException {
        Expression operandEx = operand.substitute(var, expr);
        // The comparison is by identity: an operand returned unchanged keeps this node and skips
        // rebuild.
        if (operandEx == operand) {
            return this;
        }
        return rebuild(operandEx);
    }

    /**
     * Subclasses map the operand's limit value to this node's limit value at the same point.
     */
    protected abstract LimitValue evaluateWith(LimitValue limitValue, LimitPoint limit) throws ExpressionException;

    /**
     * Builds a node of the same kind around a substituted operand.
     */
    protected abstract Expression rebuild(Expression operandEx);

    @Override
    public ValueType type() {
        return ValueType.Number;
    }
}
