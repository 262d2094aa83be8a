/*
 * Framework for binary operators that work element by element on evaluated matrices. create
 * evaluates both operands and then picks one of four cases by whether each side is a ScalarMatrix;
 * the public compute overloads reach the same helpers directly. Subclasses supply only combine,
 * which receives each pair of numbers after the left one has been coerced against the right. A
 * scalar operand is therefore applied to every element while keeping its left or right position.
 */
package app.matrix;

import app.expression.CalcContext;
import app.expression.ExpressionException;
import calc.numeric.AbstractNumber;
import calc.numeric.IntNum;
import expr2.AbstractBinary;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractMatrixOp implements AbstractBinary.BinaryFactory<MatrixExpr, AbstractMatrix> {

	@Override
	public AbstractMatrix create(MatrixExpr mleft, MatrixExpr mright, CalcContext calc) throws ExpressionException {
		// A ScalarMatrix is kept as is rather than evaluated as a matrix, because its scalar is
		// evaluated on its own below; any other operand is first reduced to a concrete matrix.
		AbstractMatrix left = mleft instanceof ScalarMatrix ? (AbstractMatrix)mleft : mleft.evaluateWith(calc);
		AbstractMatrix right = mright instanceof ScalarMatrix ? (AbstractMatrix)mright : mright.evaluateWith(calc);
		if (left instanceof ScalarMatrix) {
			AbstractNumber a = ((ScalarMatrix) left).getScalar().evaluate(calc);
			if (right instanceof ScalarMatrix) {
				AbstractNumber r, b = ((ScalarMatrix)right).getScalar().evaluate(calc);
				// Two scalars give a one-element ScalarMatrix; the left number is coerced against
				// the right before combining, as in every other branch.
				r = b.coerce(a);
				return new ScalarMatrix(combine(r, b));
			} else {
				return combineRowsLeft(a, right, calc);
			}
		} else {
			if (right instanceof ScalarMatrix) {
				AbstractNumber b = ((ScalarMatrix)right).getScalar().evaluate(calc);
				return combineRowsRight(left, b, calc);
			} else {
				return combineElements(left, right, calc);
			}
		}
	}

	/** Evaluated operands (scalar and matrix in either order, or two matrices), as the generic operators pass them. */
	public AbstractMatrix compute(AbstractNumber left, AbstractMatrix right, CalcContext calc) throws ExpressionException {
		return combineRowsLeft(left, right, calc);
	}

	public AbstractMatrix compute(AbstractMatrix left, AbstractNumber right, CalcContext calc) throws ExpressionException {
		return combineRowsRight(left, right, calc);
	}

	public AbstractMatrix compute(AbstractMatrix left, AbstractMatrix right, CalcContext calc) throws ExpressionException {
		return combineElements(left, right, calc);
	}

	// Combines two evaluated elements into the result element.
	protected abstract AbstractNumber combine(AbstractNumber a, AbstractNumber b);
	
	protected AbstractMatrix combineRowsRight(AbstractMatrix left, AbstractNumber right, CalcContext calc) throws ExpressionException {
		int rowCount = left.rowCount();
		List<Vector> rv = new ArrayList<Vector>(rowCount);
		for(int row = 0; row < rowCount; row++) {
			int cols = left.columnCount(row);
			List<expr.Expression> dv = new ArrayList<expr.Expression>(cols);
			for(int col = 0; col < cols; col++) {
				expr.Expression cmb;
				// The element is evaluated and coerced by the scalar, and the scalar stays the
				// right-hand operand, so operand order is preserved for operators where it
				// matters.
				cmb = combine(
						right.coerce(left.elementAt(row, col).evaluate(calc)),
						right);
				dv.add(cmb);
			}
			rv.add(new Vector(dv));
		}
		// When the matrix operand is a Vector, only the first built row is returned, so the result
		// keeps the Vector shape instead of becoming a one-row RowMatrix.
		if (left instanceof Vector) {
			return rv.get(0);
		} else {
			return new RowMatrix(rv);
		}
	}
	
	protected AbstractMatrix combineRowsLeft(AbstractNumber left, AbstractMatrix right, CalcContext calc) throws ExpressionException {
		int rowcount = right.rowCount();
		List<Vector> rv = new ArrayList<Vector>(rowcount);
		for(int row = 0; row < rowcount; row++) {
			int cols = right.columnCount(row);
			List<expr.Expression> dv = new ArrayList<expr.Expression>(cols);
			expr.Expression cmb;
			for(int col = 0; col < cols; col++) {
				AbstractNumber r, a;
				r = right.elementAt(row, col).evaluate(calc);
				// Mirrors combineRowsRight: the scalar is coerced against each evaluated element
				// and stays the left-hand operand.
				a = r.coerce(left);
				cmb = combine(a, r);
				dv.add(cmb);
			}
			rv.add(new Vector(dv));
		}
		if (right instanceof Vector) {
			return rv.get(0);
		} else {
			return new RowMatrix(rv);
		}
	}
	
	public AbstractMatrix combineElements(AbstractMatrix left,
			AbstractMatrix right, CalcContext calc) throws ExpressionException {
		// Each dimension takes the larger of the two operands, and an element that one side lacks
		// counts as zero. For example, a one-row RowMatrix plus a two-row matrix builds row 1 from
		// zero plus each right-hand element, because the left side returns null there.
		int rowcount = Math.max(left.rowCount(), right.rowCount());
		List<Vector> rv = new ArrayList<Vector>(rowcount);
		for(int row = 0; row < rowcount; row++) {
			int cols = Math.max(left.columnCount(row), right.columnCount(row));
			List<expr.Expression> dv = new ArrayList<expr.Expression>(cols);
			for(int col = 0; col < cols; col++) {
				expr.Expression l, r, cmb;
				l = left.elementAt(row, col);
				r = right.elementAt(row, col);
				AbstractNumber a, b;
				a = l == null ? IntNum.ZERO : l.evaluate(calc);
				b = r == null ? IntNum.ZERO : r.evaluate(calc);
				a = b.coerce(a);
				cmb = combine(a, b);
				dv.add(cmb);
			}
			rv.add(new Vector(dv));
		}
		// Only two Vector operands give a Vector result; any other mix produces a RowMatrix.
		if (left instanceof Vector && right instanceof Vector) {
			return rv.get(0);
		} else {
			return new RowMatrix(rv);
		}
	}

}
