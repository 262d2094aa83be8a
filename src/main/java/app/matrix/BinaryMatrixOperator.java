/*
 * Base for two-operand matrix nodes that share substitution and report the Matrix value type.
 * Subclasses supply wrapOperands, and substitute calls it to rebuild the node only when at least
 * one operand actually changed.
 */
package app.matrix;

import app.expression.Expression;
import app.expression.ExpressionException;
import app.expression.Variable;
import app.parser.ParseRange;
import expr2.AbstractBinary;

/**
 * Base for two-operand matrix nodes. The scalar counterpart is expr.BinaryExpression.
 */
public abstract class BinaryMatrixOperator extends AbstractBinary<MatrixExpr, AbstractMatrix> implements MatrixExpr
{
	public BinaryMatrixOperator(MatrixExpr left, MatrixExpr right)
	{
		super(left, right);
	}

	public BinaryMatrixOperator(MatrixExpr left, MatrixExpr right, ParseRange info)
	{
		super(left, right, info);
	}

	/** Rebuilds this node around new operands. */
	protected abstract MatrixExpr wrapOperands(MatrixExpr left, MatrixExpr right);

	@Override
	public MatrixExpr substitute(Variable var, Expression value) throws ExpressionException
	{
		MatrixExpr l = left.substitute(var, value);
		MatrixExpr r = right.substitute(var, value);
		// Returning this when both substitutions hand back the same objects keeps untouched
		// subtrees shared instead of rebuilding them.
		if (l == left && r == right)
			return this;
		return wrapOperands(l, r);
	}

	@Override
	public ValueType type()
	{
		return ValueType.Matrix;
	}
}
