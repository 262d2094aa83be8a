/*
 * Variable that yields matrices. It relies on the parent Variable for lookup and substitution and
 * turns the outcome into matrix form: substitution results pass through MatrixOps.toMatrix, and
 * evaluation accepts a matrix as is or wraps a plain number in a ScalarMatrix.
 */
package app.matrix;

import app.expression.Callable2;
import app.expression.CalcContext;
import app.expression.Expression;
import app.expression.ExpressionException;
import app.expression.UndefinedVariableException;
import app.expression.Variable;
import app.parser.ScriptedNode;
import calc.numeric.AbstractNumber;

public class MatrixVariable extends Variable implements MatrixExpr {

	public MatrixVariable(String name, Expression value, ScriptedNode info) {
		super(name, value, info);
	}

	public MatrixVariable(String name, Expression value) {
		super(name, value);
	}

	public MatrixVariable(Variable v) {
		super(v.getName(), v.getValue());
	}

	@Override
	public MatrixExpr substitute(Variable var, Expression replacement)
			throws ExpressionException {
		return MatrixOps.toMatrix(super.substitute(var, replacement));
	}

	@Override
	public AbstractMatrix evaluateWith(CalcContext context)
			throws ExpressionException {
		// The parent evaluation resolves the variable; a number becomes a one-element
		// ScalarMatrix, and any other kind of value is reported as an undefined variable.
		Callable2 value = super.evaluate(context);
		if (value instanceof AbstractMatrix) return (AbstractMatrix)value;
		if (value instanceof AbstractNumber) return new ScalarMatrix((expr.Expression)value);
		throw new UndefinedVariableException(this);
	}

	@Override
	public AbstractMatrix evaluateDefault() throws ExpressionException {
		// There is no default evaluation without a context, so this always throws.
		throw new ExpressionException("MatrixVariable");
	}

	@Override
	public ValueType type() {
		return ValueType.Matrix;
	}

	@Override
	public app.matrix.MatrixExpr simplify() throws ExpressionException {
		// Simplification leaves the variable as is; its value is consulted only during evaluation.
		return this;
	}

	@Override
	public Callable2 evaluate(CalcContext calc) throws ExpressionException {
		return evaluateWith(calc);
	}

}
