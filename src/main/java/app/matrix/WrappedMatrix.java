/*
 * Matrix-typed wrapper around a general expression whose result is expected to be a matrix.
 * Simplification and substitution drop the wrapper as soon as the inner expression becomes a
 * MatrixExpr, and rewrap otherwise. Evaluation with a context converts the inner result through
 * asMatrix, while default evaluation simplifies first and requires a matrix expression.
 */
package app.matrix;

import app.expression.Callable2;
import app.expression.CalcContext;
import app.expression.Expression;
import app.expression.ExpressionException;
import app.expression.Variable;
import expr2.DelegatingExpr;

public class WrappedMatrix extends DelegatingExpr<Expression> implements
		MatrixExpr {

	@Override
	public ValueType type() {
		return ValueType.Matrix;
	}

	@Override
	public AbstractMatrix evaluateDefault() throws ExpressionException {
		// Default evaluation has no context, so the inner expression is simplified and must then
		// be a MatrixExpr; anything else throws "Not matrix expression".
		Expression value = inner.simplify();
		if (value instanceof MatrixExpr) {
			return ((MatrixExpr)value).evaluateDefault();
		} else {
			throw new ExpressionException("Not matrix expression");
		}
	}

	@Override
	public Callable2 evaluate(CalcContext calc) throws ExpressionException {
		return evaluateWith(calc);
	}
	
	@Override
	public MatrixExpr substitute(Variable var, Expression replacement)
			throws ExpressionException {
		Expression value = inner.substitute(var, replacement);
		// A matrix result replaces the wrapper; a changed non-matrix result is rewrapped, and a
		// result that is the same object as inner returns this wrapper.
		if (value instanceof MatrixExpr) {
			return (MatrixExpr)value;
		} else if (value != inner) {
			return new WrappedMatrix(value);
		} else {
			return this;
		}
	}

	public WrappedMatrix(Expression val) {
		super(val);
	}

	@Override
	public MatrixExpr simplify() throws ExpressionException {
		Expression value = inner.simplify();
		if (value instanceof MatrixExpr) {
			return (MatrixExpr)value;
		} else {
			return new WrappedMatrix(value);
		}
	}

	@Override
	public AbstractMatrix evaluateWith(CalcContext calc) throws ExpressionException {
		// The inner expression is evaluated with the context and its result converted by asMatrix.
		return inner.evaluate(calc).asMatrix();
	}

}
