/*
 * Represents a call to a user function. Evaluation runs the call through the inherited
 * FunctionCall logic. Simplification, limit rendering and differentiation instead act on the body
 * returned by unwrapBody. Substitution rewrites only the arguments and builds a new call to the
 * same function. The reported type is always Number.
 */
package expr;

import app.expression.CalcContext;
import app.expression.Callable2;
import app.expression.ExpressionException;
import app.expression.FunctionCall;
import app.expression.Variable;
import app.limit.LimitPoint;
import app.limit.LimitValue;
import app.parser.ParseOperation;
import calc.numeric.AbstractNumber;
import functions.UserFunction;
import java.util.ArrayList;
import java.util.List;

public class DeferredExpression extends FunctionCall implements Expression {

    @Override
    public app.expression.Expression simplify() throws ExpressionException {
        // Both simplification entry points go through simplify2, so each resolves to the
        // simplified unwrapped body rather than to a call node.
        return simplify2();
    }

    public DeferredExpression(UserFunction function, List<app.expression.Expression> args) {
        super(function, args);
    }

    @Override
    public Expression simplify2() throws ExpressionException {
        return unwrapBody().simplify2();
    }

    public DeferredExpression(UserFunction function, List<app.expression.Expression> args, ParseOperation op) {
        super(function, args, op);
    }

    @Override
    public AbstractNumber evaluate(CalcContext ctx) throws ExpressionException {
        // The inherited evaluation may yield any Callable2, so the result is checked before being
        // returned as a number.
        Callable2 val = super.evaluate(ctx);
        if (val instanceof AbstractNumber) {
            return (AbstractNumber) val;
        }
        // A non-numeric result, such as a matrix or another callable, is rejected with "Not
        // number" rather than converted.
        throw new ExpressionException("Not number");
    }

    @Override
    public Expression substitute(Variable var, app.expression.Expression expr) throws ExpressionException {
        // With a null or empty argument list nothing can change, so this same instance is
        // returned.
        if (args == null || args.size() <= 0) {
            return this;
        }
        List<app.expression.Expression> substArgs = new ArrayList<>();
        for (app.expression.Expression arg : args) {
            substArgs.add(arg.substitute(var, expr));
        }
        // The new call is built with the two-argument constructor, so the rebuilt node carries no
        // ParseOperation.
        return new DeferredExpression(function, substArgs);
    }

    @Override
    public LimitValue render(LimitPoint limit) throws ExpressionException {
        Expression expr = unwrapBody();
        return expr.render(limit);
    }

    @Override
    public Expression differentiate(Variable var) throws ExpressionException {
        Expression expr = unwrapBody();
        return expr.differentiate(var);
    }

    @Override
    public ValueType type() {
        return ValueType.Number;
    }
}
