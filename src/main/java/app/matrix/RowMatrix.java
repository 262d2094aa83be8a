/*
 * General matrix stored as a list of Vector rows, which may differ in length. Element access
 * treats rows beyond the end as absent and missing cells inside a row as zero. Substitution and
 * simplification rebuild the matrix row by row, equality compares the row lists, and iteration
 * walks every element row by row while skipping empty rows. Evaluation defers to
 * MatrixOps.evaluate, and default evaluation returns the matrix unchanged.
 */
package app.matrix;

import app.expression.Callable2;
import app.expression.CalcContext;
import app.expression.Expression;
import app.expression.ExpressionException;
import app.expression.Variable;
import app.parser.ParseDelimited;
import calc.numeric.AbstractNumber;
import calc.numeric.IntNum;
import expr2.ExpressionEquality;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class RowMatrix extends AbstractMatrix {

	/**
	 * Rows in order; the constructor keeps the given list itself and getRows hands it out, so
	 * changes made through either reference show up here.
	 */
	protected List<Vector> rows;
	/**
	 * Parse information from construction, returned by getParseInfo; matrices rebuilt by simplify
	 * and substitute are created without it.
	 */
	protected ParseDelimited context;
	
	public RowMatrix(List<Vector> rows2) {
		rows = rows2;
	}

	public RowMatrix(List<Vector> rows2, ParseDelimited context) {
		rows = rows2;
		this.context = context;
	}

	@Override
	public int rowCount() {
		return rows.size();
	}


	@Override
	public int maxColumnCount() {
		int max = 0;
		for(Vector v : rows) {
			max = Math.max(max, v.maxColumnCount());
		}
		return max;
	}

	@Override
	public expr.Expression elementAt(int row, int col) {
		// A row past the end gives null, which combineElements treats as zero; a cell missing
		// inside an existing row is returned as IntNum.ZERO instead.
		if (row >= rows.size()) return null;
		expr.Expression expr = rows.get(row).elementAt(col);
		if (expr == null) expr = IntNum.ZERO;
		return expr;
	}

	@Override
	public int columnCount(int row) {
		if (row >= rows.size()) return 0;
		// Counts the elements actually stored in the row, whereas maxColumnCount relies on each
		// Vector's own maxColumnCount.
		return rows.get(row).elements.size();
	}

	@Override
	public Vector rowAt(int row) {
		if (row >= rows.size()) return null;
		return rows.get(row);
	}

	@Override
	public RowMatrix simplify() throws ExpressionException {
		List<Vector> rv = new ArrayList<Vector>();
		for(Vector v : rows) {
			rv.add(v.simplify());
		}
		return new RowMatrix(rv);
	}

	@Override
	public RowMatrix substitute(Variable var, Expression rpl) throws ExpressionException {
		List<Vector> rv = new ArrayList<Vector>();
		for(Vector v : rows) {
			rv.add(v.substitute(var, rpl));
		}
		return new RowMatrix(rv);
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof RowMatrix) {
			return matchesRows((RowMatrix)o);
		}
		return false;
	}

	@Override
	public boolean equalsExpr(Expression expr) {
		if (expr instanceof RowMatrix) {
			return matchesRows((RowMatrix)expr);
		}
		return false;
	}

	/**
	 * Rows are compared with the list's equals, so row order matters and each pair of rows is
	 * matched by Vector.equals.
	 */
	protected boolean matchesRows(RowMatrix m) {
		return rows.equals(m.rows);
	}

	@Override
	public ParseDelimited getParseInfo() {
		return context;
	}

	@Override
	public int precedence() {
		return 190;
	}

	public List<Vector> getRows() {
		return rows;
	}
	
	@Override
	public int hashCode() {
		return rows.hashCode();
	}

	@Override
	public AbstractNumber asNumber() throws ExpressionException {
		// A row matrix has no single-number form, so asNumber always throws.
		throw new ExpressionException("Matrixable");
	}

	@Override
	public AbstractMatrix asMatrix() {
		return this;
	}
	
	@Override
	public boolean isEquivalent(Expression expr) {
		if (expr instanceof RowMatrix) {
			// Equivalence uses ExpressionEquality.equalLists on the rows, rather than the list
			// equality used by equals and equalsExpr.
			return ExpressionEquality.equalLists(rows, ((RowMatrix)expr).rows);
		}
		return false;
	}
	
	@Override
	public String format2(boolean terse) {
		// Rows are written inside one pair of brackets, each in its own format with nothing
		// between them; if the rows render as R1 and R2 the result is [R1R2].
		StringBuilder ret = new StringBuilder();
		ret.append('[');
		for(int i = 0; i < rows.size(); i++) {
			ret.append(rows.get(i).format2(terse));
		}
		ret.append(']');
		return ret.toString();
	}

	@Override
	public String toString() {
		return format2(false);
	}

	@Override
	public Iterator<expr.Expression> iterator() {
		return new Iterator<expr.Expression>() {

			// Position of the next element to return; the initializer moves row past any leading
			// empty rows so hasNext is correct from the start.
			int row = 0, col = 0;
			
			{
				skipEmptyRows();
			}
			
			private void skipEmptyRows() {
				while(row < rows.size() && rows.get(row).maxColumnCount() <= 0) row++;
			}

			@Override
			public boolean hasNext() {
				return row < rows.size();
			}

			@Override
			public expr.Expression next() {
				if (row >= rows.size()) throw new NoSuchElementException();
				Vector dv = rows.get(row);
				expr.Expression result = dv.elementAt(col);
				// After the last cell of a row, move to the next non-empty row. For rows [a, b],
				// [] and [c] this yields a, b, c, skipping the empty middle row.
				if (++col >= dv.maxColumnCount()) {
					col = 0;
					++row;
					skipEmptyRows();
				}
				return result;
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
			
		};
	}

	@Override
	public Callable2 evaluate(CalcContext calc) throws ExpressionException {
		return evaluateWith(calc);
	}

	@Override
	public AbstractMatrix evaluateWith(CalcContext calc) throws ExpressionException {
		return MatrixOps.evaluate(this, calc);
	}

	@Override
	public AbstractMatrix evaluateDefault() {
		// Default evaluation returns the matrix as it is, without evaluating its elements.
		return this;
	}
}
