package app.matrix;

import app.expression.Expression;
import app.expression.ExpressionException;
import app.expression.Variable;
import app.parser.FractionNode;
import expr2.AbstractUnary;

/**
 * Base for one-operand matrix nodes (negation, transpose). The scalar counterpart is expr.NumberNode.
 */
public abstract class UnaryMatrixOperator extends AbstractUnary<MatrixExpr, AbstractMatrix> implements MatrixExpr
{
	public UnaryMatrixOperator(MatrixExpr operand)
	{
		super(operand);
	}

	public UnaryMatrixOperator(MatrixExpr operand, FractionNode info)
	{
		super(operand, info);
	}

	/** Rebuilds this node around a new operand. */
	protected abstract MatrixExpr withOperand(MatrixExpr operand);

	@Override
	public MatrixExpr substitute(Variable var, Expression value) throws ExpressionException
	{
		MatrixExpr s = operand.substitute(var, value);
		if (s == operand)
			return this;
		return withOperand(s);
	}

	@Override
	public ValueType type()
	{
		return ValueType.Matrix;
	}
}
