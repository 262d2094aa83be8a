/*
 * Applies a binary operator during simplification. Both operands are simplified first. A pair of
 * numbers is folded through the supplied numeric combiner, and every other pair is handed to the
 * subclass's symbolic combine.
 */
package expr;

import app.expression.ExpressionException;
import calc.numeric.AbstractNumber;
import expr2.AbstractBinary;

public abstract class BinaryRule implements AbstractBinary.BinaryOp<Expression>
{
    /**
     * Numeric operation, used only when both simplified operands are numbers.
     */
    private BinaryOperation combiner;

    public BinaryRule(BinaryOperation combiner)
    {
        this.combiner = combiner;
    }

    @Override
    public Expression apply(Expression left, Expression right)
        throws ExpressionException
    {
        // Operands are simplified before the type test, so a subexpression that reduces to a
        // number still takes the numeric path.
        left = left.simplify2();
        right = right.simplify2();

        if (left instanceof AbstractNumber
            && right instanceof AbstractNumber)
        {
            AbstractNumber rv = (AbstractNumber)right;

            // The right number is coerced against the left before the combiner runs, and the
            // combined result is simplified once more.
            rv = rv.coerce((AbstractNumber)left);
            
            Expression result = combiner.combine(rv, (AbstractNumber)right);

            return result.simplify2();
        }

        return combine(left, right);
    }

    /**
     * Combine expressions.
     *
     * @param left  left-hand operand
     * @param right right-hand operand
     *
     * @return  expression combining operands
     *
     * @throws ExpressionException  something failed
     */
    
    public abstract Expression combine(Expression left, Expression right)
        throws ExpressionException;
}
