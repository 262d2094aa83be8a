/*
 * Adapts a general app.expression.Expression for use where this package's numeric Expression is
 * expected. Evaluation forwards to the inner expression and converts the result with asNumber.
 * Limit rendering, differentiation and simplify2 first simplify the inner expression and then
 * reduce the result along one chain. An Expression of this package is used as it is, and a
 * ScalarMatrix by its scalar. A Vector whose maxColumnCount is 1 is reduced to its element 0. A
 * FunctionCall reporting isSimpleCall is reduced to its unwrapped body. Substitution uses the same
 * chain without the FunctionCall case and wraps whatever remains.
 */
package expr;

import app.expression.CalcContext;
import app.expression.ExpressionException;
import app.expression.FunctionCall;
import app.expression.Variable;
import app.limit.LimitPoint;
import app.limit.LimitValue;
import app.matrix.ScalarMatrix;
import app.matrix.Vector;
import calc.numeric.AbstractNumber;
import expr2.DelegatingExpr;

public class ExpressionWrapper extends DelegatingExpr<app.expression.Expression> implements Expression {

    @Override
    public app.expression.Expression simplify() throws ExpressionException {
        // simplify and simplify2 share one path, so both return the reduced numeric form.
        return simplify2();
    }

    public ExpressionWrapper(app.expression.Expression inner) {
        super(inner);
    }

    @Override
    public AbstractNumber evaluate(CalcContext ctx) throws ExpressionException {
        // No simplification happens before conversion; asNumber decides whether the inner value
        // counts as a number.
        return inner.evaluate(ctx).asNumber();
    }

    @Override
    public LimitValue render(LimitPoint limit) throws ExpressionException {
        // The type tests run on the simplified result, so a form that only becomes a scalar matrix
        // or single-column vector after simplification is still accepted.
        app.expression.Expression result = inner.simplify();
        if (result instanceof Expression) {
            return ((Expression) result).render(limit);
        }
        else if (result instanceof ScalarMatrix) {
            return ((ScalarMatrix) result).getScalar().render(limit);
        }
        else if (result instanceof Vector) {
            Vector vector = (Vector) result;
            if (vector.maxColumnCount() == 1) {
                return vector.elementAt(0).render(limit);
            }
        }
        else if (result instanceof FunctionCall) {
            FunctionCall fc = (FunctionCall) result;
            if (fc.isSimpleCall()) {
                return fc.unwrapBody().render(limit);
            }
        }
        // Reached by any result the chain cannot reduce, for example a vector with more than one
        // column or a FunctionCall that is not a simple call.
        throw new ExpressionException("Not number expression");
    }

    @Override
    public Expression differentiate(Variable var) throws ExpressionException {
        // Same reduction chain as render, so an expression renders at a limit exactly when it can
        // be differentiated by this path.
        app.expression.Expression result = inner.simplify();
        if (result instanceof Expression) {
            return ((Expression) result).differentiate(var);
        }
        else if (result instanceof ScalarMatrix) {
            return ((ScalarMatrix) result).getScalar().differentiate(var);
        }
        else if (result instanceof Vector) {
            Vector vector = (Vector) result;
            if (vector.maxColumnCount() == 1) {
                return vector.elementAt(0).differentiate(var);
            }
        }
        else if (result instanceof FunctionCall) {
            FunctionCall fc = (FunctionCall) result;
            if (fc.isSimpleCall()) {
                return fc.unwrapBody().differentiate(var);
            }
        }
        throw new ExpressionException("Not number expression");
    }

    @Override
    public Expression substitute(Variable var, app.expression.Expression expr) throws ExpressionException {
        // Substitution works on the raw inner expression without simplifying it first, and a
        // FunctionCall result is not unwrapped here.
        app.expression.Expression substExpr = inner.substitute(var, expr);
        if (substExpr instanceof Expression) {
            return ((Expression) substExpr);
        }
        else if (substExpr instanceof ScalarMatrix) {
            return ((ScalarMatrix) substExpr).getScalar();
        }
        else if (substExpr instanceof Vector) {
            Vector v = (Vector) substExpr;
            if (v.maxColumnCount() == 1) {
                return v.elementAt(0);
            }
        }
        // Results the chain cannot reduce stay wrapped, so substitution raises no error of its own
        // for a non-numeric result.
        return new ExpressionWrapper(substExpr);
    }

    @Override
    public Expression simplify2() throws ExpressionException {
        app.expression.Expression result = inner.simplify();
        if (result instanceof Expression) {
            return ((Expression) result);
        }
        else if (result instanceof ScalarMatrix) {
            return ((ScalarMatrix) result).getScalar();
        }
        else if (result instanceof Vector) {
            Vector vector = (Vector) result;
            if (vector.maxColumnCount() == 1) {
                return vector.elementAt(0);
            }
        }
        else if (result instanceof FunctionCall) {
            FunctionCall fc = (FunctionCall) result;
            if (fc.isSimpleCall()) {
                // Unlike the other branches, the unwrapped body is simplified once more before
                // being returned.
                return fc.unwrapBody().simplify2();
            }
        }
        // The test uses identity: a new wrapper is built whenever simplify returned a different
        // object, even if that object is equal to inner.
        if (result != inner) {
            return new ExpressionWrapper(result);
        }
        return this;
    }

    @Override
    public ValueType type() {
        return ValueType.Number;
    }
}
