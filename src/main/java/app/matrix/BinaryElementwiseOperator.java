package app.matrix;

import app.expression.ExpressionException;

/**
 * Simplification of a binary matrix node: both sides are simplified; when both are concrete
 * matrices they are combined (a ScalarMatrix side element by element), else a node is rebuilt by
 * combineOperands.
 */
public abstract class BinaryElementwiseOperator
{
	/** Rebuilds the node over the simplified operands. */
	protected abstract MatrixExpr combineOperands(MatrixExpr left, MatrixExpr right)
			throws ExpressionException;

	/** Combines two elements into the result element. */
	protected abstract expr.Expression combineElements(expr.Expression left, expr.Expression right)
			throws ExpressionException;

	private final MatrixCombiner elements = new MatrixCombiner() {
		@Override
		protected expr.Expression combineElements(expr.Expression left, expr.Expression right)
				throws ExpressionException
		{
			return BinaryElementwiseOperator.this.combineElements(left, right);
		}
	};

	/** Two concrete matrices, combined position by position. */
	public AbstractMatrix combineMatrices(AbstractMatrix left, AbstractMatrix right)
			throws ExpressionException
	{
		return elements.combineElementwise(left, right);
	}

	public MatrixExpr apply(MatrixExpr left, MatrixExpr right) throws ExpressionException
	{
		MatrixExpr l = left.simplify();
		MatrixExpr r = right.simplify();
		if (l instanceof AbstractMatrix && r instanceof AbstractMatrix) {
			AbstractMatrix spread = elements.spreadScalar((AbstractMatrix) l, (AbstractMatrix) r);
			return spread != null ? spread : combineMatrices((AbstractMatrix) l, (AbstractMatrix) r);
		}
		return combineOperands(l, r);
	}
}
