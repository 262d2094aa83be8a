/*
 * A variable reference used as a numeric expression. Evaluation accepts a number, or the evaluated
 * scalar of a ScalarMatrix, from the inherited lookup; anything else reports the variable as
 * undefined. At a limit it yields the limit point's value when it is the limit's variable, and
 * NOT_A_NUMBER otherwise. Its derivative is 1 with respect to itself or a null variable and 0
 * otherwise, and simplify2 returns the reference itself.
 */
package expr;

import app.expression.CalcContext;
import app.expression.Callable2;
import app.expression.ExpressionException;
import app.expression.UndefinedVariableException;
import app.expression.Variable;
import app.limit.LimitPoint;
import app.limit.LimitValue;
import app.matrix.AbstractMatrix;
import app.matrix.MatrixOps;
import app.matrix.ScalarMatrix;
import app.parser.ScriptedNode;
import calc.numeric.AbstractNumber;
import calc.numeric.IntNum;

public class VariableRef extends Variable implements Expression {

    public VariableRef(String name, app.expression.Expression value) {
        super(name, value);
    }

    @Override
    public app.expression.Expression simplify() throws ExpressionException {
        return simplify2();
    }

    public VariableRef(String name, app.expression.Expression value, ScriptedNode sc) {
        super(name, value, sc);
    }

    @Override
    public Expression simplify2() throws ExpressionException {
        return this;
    }

    @Override
    public AbstractNumber evaluate(CalcContext ctx) throws ExpressionException {
        Callable2 val = super.evaluate(ctx);
        if (val instanceof AbstractNumber) {
            return (AbstractNumber) val;
        }
        if (val instanceof AbstractMatrix) {
            AbstractMatrix matrix = (AbstractMatrix) val;
            if (matrix instanceof ScalarMatrix) {
                // A one-by-one matrix value is accepted by evaluating its scalar in the same
                // context.
                return ((ScalarMatrix) matrix).getScalar().evaluate(ctx);
            }
        }
        // Any other value, including a non-scalar matrix, is reported as an undefined variable
        // even when a value exists.
        throw new UndefinedVariableException(this);
    }

    @Override
    public LimitValue render(LimitPoint limit) throws ExpressionException {
        if (sameAs(limit.getVariable())) {
            AbstractNumber value = limit.getValue();
            // For an infinite point the value is paired with app.limit.Expression.ZERO, negated
            // when the point is negative; a finite point carries only the value.
            if (limit.isInfiniteValue()) {
                if (value.signum2() < 0) {
                    return new LimitValue(value, app.limit.Expression.ZERO.negate());
                }
                else {
                    return new LimitValue(value, app.limit.Expression.ZERO);
                }
            }
            else {
                return new LimitValue(value);
            }
        }
        // A different variable has no value at this limit point, so NOT_A_NUMBER is returned
        // rather than an error.
        return LimitValue.NOT_A_NUMBER;
    }

    @Override
    public Expression differentiate(Variable var) throws ExpressionException {
        // A null variable is treated as this variable, so the derivative is 1.
        if (var == null || sameAs(var)) {
            return IntNum.ONE;
        }
        return IntNum.ZERO;
    }

    @Override
    public Expression substitute(Variable var, app.expression.Expression expr) throws ExpressionException {
        // The inherited substitution result is converted back to an expression of this package by
        // MatrixOps.toExpression.
        return MatrixOps.toExpression(super.substitute(var, expr));
    }

    @Override
    public ValueType type() {
        return ValueType.Number;
    }
}
