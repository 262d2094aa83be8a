/*
 * Matrix variable whose matrix value is supplied at construction in value2, beside the general
 * value passed to the parent. Evaluation, simplification and substitution all forward to value2
 * instead of looking the variable up, so the name is effectively replaced by that expression. With
 * a null value2 both evaluations throw "No value", while simplify and substitute return the
 * variable itself.
 */
package app.matrix;

import app.expression.Callable2;
import app.expression.CalcContext;
import app.expression.Expression;
import app.expression.ExpressionException;
import app.expression.Variable;
import app.parser.ScriptedNode;

public class FixedMatrixVariable extends MatrixVariable {

	/**
	 * Matrix form of the fixed value; it may be null, which each forwarding method below checks
	 * first.
	 */
	protected MatrixExpr value2;
	
	public FixedMatrixVariable(String name, Expression val1, MatrixExpr val2,
			ScriptedNode info) {
		super(name, val1, info);
		value2 = val2;
	}

	public FixedMatrixVariable(String name, Expression val1, MatrixExpr val2) {
		super(name, val1);
		value2 = val2;
	}

	@Override
	public AbstractMatrix evaluateWith(CalcContext context)
			throws ExpressionException {
		if (value2 == null) throw new ExpressionException("No value");
		return value2.evaluateWith(context);
	}

	@Override
	public AbstractMatrix evaluateDefault() throws ExpressionException {
		if (value2 == null) throw new ExpressionException("No value");
		return value2.evaluateDefault();
	}

	@Override
	public MatrixExpr simplify() throws ExpressionException {
		if (value2 != null) {
			// Simplifying yields the simplified stored expression, so the variable name disappears
			// from the result.
			return value2.simplify();
		} else {
			return this;
		}
	}

	@Override
	public MatrixExpr substitute(Variable var, Expression replacement)
			throws ExpressionException {
		if (value2 != null) {
			// Substitution applies inside the stored expression and never checks this variable's
			// own name, so substituting for this same variable changes only what value2 contains.
			return value2.substitute(var, replacement);
		} else {
			return this;
		}
	}

	@Override
	public Callable2 evaluate(CalcContext calc) throws ExpressionException {
		return evaluateWith(calc);
	}

	@Override
	public Variable.VariableKind getKind() {
		return Variable.VariableKind.Fixed;
	}

	@Override
	public app.matrix.MatrixVariable toTemplate() {
		// Already fixed, so the template is this same object.
		return this;
	}

	@Override
	public int precedence() {
		return 200;
	}
}
