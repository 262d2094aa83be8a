package app.matrix;

import app.expression.ExpressionException;
import java.util.ArrayList;
import java.util.List;

/**
 * Default evaluation of a binary matrix node: both sides are evaluated without a context, a
 * ScalarMatrix on one side is combined with every element of the other, and two matrices are
 * combined by combineElementwise.
 */
public abstract class MatrixCombiner
{
	/** Combines two elements into the result element. */
	protected abstract expr.Expression combineElements(expr.Expression left, expr.Expression right)
			throws ExpressionException;

	/**
	 * Position by position over the larger shape; a missing position is passed as null. Two
	 * vectors give a Vector, anything else a RowMatrix.
	 */
	protected AbstractMatrix combineElementwise(AbstractMatrix left, AbstractMatrix right)
			throws ExpressionException
	{
		int rowCount = Math.max(left.rowCount(), right.rowCount());
		List<Vector> rows = new ArrayList<Vector>(rowCount);
		for (int row = 0; row < rowCount; row++) {
			int cols = Math.max(left.columnCount(row), right.columnCount(row));
			List<expr.Expression> cells = new ArrayList<expr.Expression>(cols);
			for (int col = 0; col < cols; col++) {
				cells.add(combineElements(left.elementAt(row, col), right.elementAt(row, col)));
			}
			rows.add(new Vector(cells));
		}
		if (left instanceof Vector && right instanceof Vector) {
			return rows.get(0);
		}
		return new RowMatrix(rows);
	}

	public AbstractMatrix combine(MatrixExpr left, MatrixExpr right) throws ExpressionException
	{
		AbstractMatrix l = left.evaluateDefault();
		AbstractMatrix r = right.evaluateDefault();
		AbstractMatrix spread = spreadScalar(l, r);
		return spread != null ? spread : combineElementwise(l, r);
	}

	/**
	 * Combines a ScalarMatrix on either side with each element of the other side, keeping the
	 * other side's shape; null when neither side is a ScalarMatrix.
	 */
	AbstractMatrix spreadScalar(AbstractMatrix l, AbstractMatrix r) throws ExpressionException
	{
		if (l instanceof ScalarMatrix && r instanceof ScalarMatrix) {
			return new ScalarMatrix(combineElements(((ScalarMatrix) l).getScalar(), ((ScalarMatrix) r).getScalar()));
		}
		if (!(l instanceof ScalarMatrix) && !(r instanceof ScalarMatrix)) {
			return null;
		}
		boolean scalarLeft = l instanceof ScalarMatrix;
		expr.Expression s = scalarLeft ? ((ScalarMatrix) l).getScalar() : ((ScalarMatrix) r).getScalar();
		AbstractMatrix m = scalarLeft ? r : l;
		List<Vector> rows = new ArrayList<Vector>(m.rowCount());
		for (int row = 0; row < m.rowCount(); row++) {
			int cols = m.columnCount(row);
			List<expr.Expression> cells = new ArrayList<expr.Expression>(cols);
			for (int col = 0; col < cols; col++) {
				expr.Expression e = m.elementAt(row, col);
				cells.add(scalarLeft ? combineElements(s, e) : combineElements(e, s));
			}
			rows.add(new Vector(cells));
		}
		if (m instanceof Vector) {
			return rows.get(0);
		}
		return new RowMatrix(rows);
	}
}
