/*
 * Applies a per-entry mapping to a matrix expression. apply reduces the expression to a concrete
 * matrix and sends a ScalarMatrix's single value through mapEntry. Any other matrix goes to
 * mapMatrix, which subclasses may override to replace the entry-by-entry rebuild.
 */
package app.matrix;

import app.expression.ExpressionException;
import java.util.ArrayList;
import java.util.List;

public abstract class MatrixMapper
{
	public AbstractMatrix apply(MatrixExpr m) throws ExpressionException
	{
		// get matrix in default form
		AbstractMatrix matrix = m instanceof ScalarMatrix ? (AbstractMatrix) m : m.evaluateDefault();
		// if matrix is scalar then just map value directly
		if(matrix instanceof ScalarMatrix)
		{
			ScalarMatrix scalar = (ScalarMatrix) matrix;
			return new ScalarMatrix(mapEntry(scalar.getScalar()));
		} else
		{
			return mapMatrix(matrix);
		}
	}

	protected AbstractMatrix mapMatrix(AbstractMatrix s) throws ExpressionException
	{
		int numRows = s.rowCount();
		List<Vector> rows = new ArrayList<>(numRows);
		for(int i = 0; i < numRows; i++)
		{
			// get number of entries in this row
			int numValues = s.columnCount(i);
			// Row lengths come from columnCount(i), so ragged rows keep their own lengths in the
			// result.
			List<expr.Expression> q = new ArrayList<>(numValues);
			for(int j = 0; j < numValues; j++)
			{
				expr.Expression c = s.elementAt(i, j);
				expr.Expression r = mapEntry(c);
				q.add(r);
			}
			Vector v = new Vector(q);
			rows.add(v);
		}
		// A Vector input comes back as its first mapped row rather than wrapped in a RowMatrix, so
		// the result is still a Vector.
		if(s instanceof Vector)
			return rows.get(0);
		return new RowMatrix(rows);
	}

	protected abstract expr.Expression mapEntry(expr.Expression l)
	  		throws ExpressionException;
}
