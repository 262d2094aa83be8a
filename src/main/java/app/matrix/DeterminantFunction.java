/*
 * Supplies the determinant behind the det operator's hooks: a concrete matrix is reduced through
 * MatrixOps.determinant for evaluation, simplification or differentiation, while any other operand
 * is kept inside a new det node.
 */
package app.matrix;

import expr.Expression;

import app.expression.CalcContext;
import app.expression.ExpressionException;
import app.expression.Variable;
import app.parser.ParseOperation;

import calc.numeric.AbstractNumber;

public class DeterminantFunction extends app.matrix.ElementwiseOperator {

	public DeterminantFunction(final MatrixExpr exp) {
		super("det", exp);
	}

	public DeterminantFunction(final MatrixExpr exp, ParseOperation specialOp) {
		super("det", exp, specialOp);
	}

	@Override
	protected Expression applyWith(AbstractMatrix m, Variable var) throws ExpressionException {
		// Builds the whole determinant expression of m first, then differentiates that expression
		// with respect to var.
		return MatrixOps.determinant(m).differentiate(var);
	}

	@Override
	protected Expression transformOperand(MatrixExpr exp) throws ExpressionException {
		if (exp instanceof AbstractMatrix) {
			return MatrixOps.determinant((AbstractMatrix) exp).simplify2();
		}
		return new DeterminantFunction(exp);
	}

	@Override
	protected Expression wrapOperand(MatrixExpr exp) {
		return new DeterminantFunction(exp);
	}

	@Override
	protected AbstractNumber evaluate(AbstractMatrix m, CalcContext vc) throws ExpressionException {
		Expression det = MatrixOps.determinant(m);
		return det.evaluate(vc);
	}

}
