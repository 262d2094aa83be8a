/*
 * Static matrix and cell arithmetic over symbolic expressions. The two-operand cell helpers turn a
 * null or EmptyExpression operand into zero, evaluate operands when a CalcContext is given, and
 * fold two numbers into a number or else build an expression node. Matrix routines read cells
 * through elementAt and mostly return newly built RowMatrix or Vector objects; eliminate rewrites
 * the list it is given, so rank passes it a copy. Determinants recurse through
 * determinantExpansion, and inverse chains determinant, adjugate and transpose.
 */
package app.matrix;

import expr.Expression;
import expr.Negation;
import expr.PowExpr;
import expr.Product;
import expr.ProductExpression;
import expr.Sum;
import expr.SubExpr;

import app.expression.CalcContext;
import app.expression.EmptyExpression;
import app.expression.ExpressionException;

import calc.numeric.AbstractNumber;
import calc.numeric.IntNum;
import calc.numeric.NumberOps;

import expr2.Delegating;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MatrixOps {

	/**
	 * The checks run in order, so a MatrixExpr comes back unchanged before the Delegating unwrap
	 * is tried; a scalar expression becomes a ScalarMatrix, a Variable becomes its template, and
	 * anything else is wrapped in a WrappedMatrix.
	 */
	public static MatrixExpr toMatrix(app.expression.Expression e) {
		if (e instanceof MatrixExpr) {
			return (MatrixExpr) e;
		}
		if (e instanceof expr.Expression) {
			return new ScalarMatrix((expr.Expression) e);
		}
		if (e instanceof app.expression.Variable) {
			return ((app.expression.Variable) e).toTemplate();
		}
		if (e instanceof Delegating) {
			return toMatrix(((Delegating) e).getInner());
		}
		return new WrappedMatrix(e);
	}

	/**
	 * Reverse direction of toMatrix: a ScalarMatrix gives back its scalar, Delegating is unwrapped
	 * recursively, and any other value is wrapped in an ExpressionWrapper.
	 */
	public static expr.Expression toExpression(app.expression.Expression m) {
		if (m instanceof expr.Expression) {
			return (expr.Expression) m;
		}
		if (m instanceof ScalarMatrix) {
			return ((ScalarMatrix) m).getScalar();
		}
		if (m instanceof Delegating) {
			return toExpression(((Delegating) m).getInner());
		}
		return new expr.ExpressionWrapper(m);
	}

	/**
	 * Null or EmptyExpression counts as zero; with a context each side is evaluated first. If both
	 * sides then are AbstractNumber they are combined through coerce and multiply2, otherwise an
	 * unsimplified Product node is returned. sum, add, divide and subtract share this operand
	 * handling.
	 */
	public static Expression multiplyElements(Expression left, Expression right, CalcContext vc) throws ExpressionException {
		boolean leftEmpty = left == null || left instanceof EmptyExpression;
		boolean rightEmpty = right == null || right instanceof EmptyExpression;

		if (leftEmpty) {
			left = IntNum.ZERO;
		} else {
			if (vc != null) {
				left = left.evaluate(vc);
			}
		}

		if (rightEmpty) {
			right = IntNum.ZERO;
		} else {
			if (vc != null) {
				right = right.evaluate(vc);
			}
		}

		Expression e;
		boolean leftIsNumber = left instanceof AbstractNumber;
		boolean rightIsNumber = right instanceof AbstractNumber;

		if (leftIsNumber && rightIsNumber) {
			AbstractNumber left1 = (AbstractNumber) left;
			AbstractNumber right1 = (AbstractNumber) right;
			AbstractNumber product = right1.coerce(left1);

			e = product.multiply2(right1);
		} else {
			e = new Product(left, right);
		}

		return e;
	}

	/**
	 * Two numbers are added with add2 directly, without the coerce step the other helpers use;
	 * anything else becomes an unsimplified Sum.
	 */
	public static Expression sum(Expression left, Expression right, CalcContext vc) throws ExpressionException {
		final boolean leftEmpty = left == null || left instanceof EmptyExpression;
		final boolean rightEmpty = right == null || right instanceof EmptyExpression;

		if (leftEmpty) {
			left = IntNum.ZERO;
		} else {
			if (vc != null) {
				left = left.evaluate(vc);
			}
		}
		if (rightEmpty) {
			right = IntNum.ZERO;
		} else {
			if (vc != null) {
				right = right.evaluate(vc);
			}
		}

		Expression e;
		boolean leftIsNumber = left instanceof AbstractNumber;
		boolean rightIsNumber = right instanceof AbstractNumber;

		if (leftIsNumber && rightIsNumber) {
			AbstractNumber left1 = (AbstractNumber) left;
			AbstractNumber right1 = (AbstractNumber) right;
			e = left1.add2(right1);
		} else {
			e = new Sum(left, right);
		}

		return e;
	}

	/**
	 * Builds the cofactor matrix: entry (i, j) is the determinant of the minor without row i and
	 * column j, negated when i + j is odd. It is not transposed here; inverse does that.
	 * Non-square input throws, whereas determinant returns zero for it.
	 */
	public static AbstractMatrix adjugate(AbstractMatrix a) throws ExpressionException {
		if (a.maxColumnCount() != a.rowCount()) {
			throw new ExpressionException("Not square");
		}
		final int n = a.rowCount();
		if (n == 0) {
			return new RowMatrix(Collections.<Vector>emptyList());
		}
		// A 1x1 matrix has cofactor 1, except that an empty cell returns the input itself.
		if (n == 1) {
			final Expression elementAt = a.elementAt(0, 0);
			if (elementAt instanceof EmptyExpression) {
				return a;
			}
			return new RowMatrix(Collections.singletonList(new Vector(IntNum.ONE)));
		}
		final int n1 = n - 1;
		List<Vector> temp = new ArrayList<Vector>(n1);
		for (int i = 0; i < n; i++) {
			List<Expression> l = new ArrayList<Expression>(n1);
			for (int j = 0; j < n; j++) {
				Expression e = determinant(minor(a, i, j));
				// Checkerboard sign: in a 3x3 matrix entries (0, 1) and (1, 0) are negated, while
				// (0, 0) and (1, 1) are not.
				if (((i + j) & 1) != 0) {
					e = new Negation(e);
				}
				l.add(e.simplify2());
			}
			temp.add(new Vector(l));
		}
		return new RowMatrix(temp);
	}

	/**
	 * Evaluates each cell under the context, reading every row up to maxColumnCount columns; null
	 * or empty cells become zero instead of being evaluated.
	 */
	public static AbstractMatrix evaluate(AbstractMatrix matrix, CalcContext context) throws ExpressionException {
		// A ScalarMatrix is handed to its own evaluateWith rather than walked cell by cell.
		if (matrix instanceof ScalarMatrix) {
			return matrix.evaluateWith(context);
		}

		List<Vector> newRows = new ArrayList<Vector>();
		final int rc = matrix.rowCount();
		final int cc = matrix.maxColumnCount();
		for (int i = 0; i < rc; i++) {
			List<Expression> newCells = new ArrayList<Expression>();
			for (int j = 0; j < cc; j++) {
				final Expression cell = matrix.elementAt(i, j);
				boolean cellNull = cell == null || cell instanceof EmptyExpression;

				if (cellNull) {
					newCells.add(IntNum.ZERO);
				} else {
					newCells.add(cell.evaluate(context));
				}
			}
			newRows.add(new Vector(newCells));
		}
		// Keeps a Vector input a Vector: the first rebuilt row is returned instead of a one-row
		// RowMatrix.
		if (matrix instanceof Vector) {
			return newRows.get(0);
		}
		return new RowMatrix(newRows);
	}

	/**
	 * Non-square input yields zero rather than an error, a 0x0 matrix yields one, and a 1x1 matrix
	 * returns its cell unchanged, even an empty one; larger sizes go to determinantExpansion.
	 */
	public static Expression determinant(AbstractMatrix a) throws ExpressionException {
		final int n = a.rowCount();
		if (a.maxColumnCount() != n) {
			return IntNum.ZERO;
		}
		if (n == 0) {
			return IntNum.ONE;
		}
		if (n == 1) {
			return a.elementAt(0, 0);
		}
		return determinantExpansion(a, n);
	}

	/**
	 * Condenses an n x n matrix to (n-1) x (n-1) and recurses down to 2x2. With the pivot at row
	 * 0, column p, each new cell is a[i][j]*pivot - a[i][p]*a[0][j] for i >= 1 and j != p, and the
	 * condensed determinant equals (-1)^p times pivot^(n-2) times the original one.
	 */
	protected static Expression determinantExpansion(AbstractMatrix a, int n) throws ExpressionException {
		if (n == 2) {
			return determinant2x2(a.elementAt(0, 0),
					a.elementAt(0, 1),
					a.elementAt(1, 0),
					a.elementAt(1, 1));
		}

		Expression pivot = null;
		int pivotIndex = 0;
		// Scans row 0 from the left; if every cell is null, empty or zero, the first row is all
		// zero and so is the determinant.
		while (pivotIndex < n) {
			final Expression elementAt = a.elementAt(0, pivotIndex);
			if (elementAt != null && !(elementAt instanceof EmptyExpression) && !NumberOps.isZero(elementAt)) {
				pivot = elementAt;
				break;
			}
			pivotIndex++;
		}
		if (pivot == null) {
			return IntNum.ZERO;
		}

		// Odd p flips the sign, because moving column p to the front takes p adjacent column
		// swaps.
		boolean negate = (pivotIndex & 1) != 0;

		final int newSize = n - 1;
		List<Vector> newRows = new ArrayList<Vector>(newSize);
		// Example with pivot 2 at p = 0 in [[2,1,0],[1,3,1],[0,1,4]]: row 1 gives 3*2-1*1 = 5 and
		// 1*2-1*0 = 2, row 2 gives 1*2-0*1 = 2 and 4*2-0*0 = 8, and that determinant 36 is 2^1
		// times the true value 18.
		for (int i = 1; i < n; i++) {
			Expression c1 = a.elementAt(i, pivotIndex);
			List<Expression> newRow = new ArrayList<Expression>(newSize);
			for (int j = 0; j < n; j++) {
				if (j != pivotIndex) {
					Expression c2 = a.elementAt(0, j);
					Expression p1 = a.elementAt(i, j);
					Product p11 = new Product(p1, pivot);
					Product p2 = new Product(c1, c2);
					SubExpr cij = new SubExpr(p11, p2);
					newRow.add(cij.simplify2());
				}
			}
			Vector newRow1 = new Vector(newRow);
			newRows.add(newRow1);
		}

		AbstractMatrix newMatrix = new RowMatrix(newRows);
		Expression determinant = determinantExpansion(newMatrix, newSize);

		Expression e;
		// newSize - 1 equals n - 2; when that exponent would be 1, the pivot is passed on its own
		// rather than wrapped in a PowExpr.
		if (newSize > 2) {
			e = new ProductExpression(determinant, new PowExpr(pivot, new IntNum(newSize - 1)));
		} else {
			e = new ProductExpression(determinant, pivot);
		}

		if (negate) {
			e = new Negation(e);
		}
		return e.simplify2();
	}

	/**
	 * Two numbers are combined through coerce and divide2; any other pair becomes an unsimplified
	 * ProductExpression.
	 */
	public static Expression add(Expression left, Expression right, CalcContext vc) throws ExpressionException {
		final boolean leftEmpty = left == null || left instanceof EmptyExpression;
		final boolean rightEmpty = right == null || right instanceof EmptyExpression;

		if (leftEmpty) {
			left = IntNum.ZERO;
		} else {
			if (vc != null) {
				left = left.evaluate(vc);
			}
		}
		if (rightEmpty) {
			right = IntNum.ZERO;
		} else {
			if (vc != null) {
				right = right.evaluate(vc);
			}
		}

		Expression e;
		boolean leftIsNumber = left instanceof AbstractNumber;
		boolean rightIsNumber = right instanceof AbstractNumber;

		if (leftIsNumber && rightIsNumber) {
			AbstractNumber left1 = (AbstractNumber) left;
			AbstractNumber right1 = (AbstractNumber) right;
			AbstractNumber product = right1.coerce(left1);

			e = product.divide2(right1);
		} else {
			e = new ProductExpression(left, right);
		}

		return e;
	}

	/**
	 * n x n with IntNum.ONE on the diagonal; n of zero or less gives an empty matrix.
	 */
	public static RowMatrix identity(int n) {
		return diagonal(n, IntNum.ONE);
	}

	/**
	 * The same value object is shared by every diagonal cell rather than created per row; n of
	 * zero or less leaves the row list empty.
	 */
	public static RowMatrix diagonal(int n, Expression value) {
		List<Vector> rows = new ArrayList<Vector>();
		for (int i = 0; i < n; i++) {
			List<Expression> cols = new ArrayList<Expression>();
			for (int j = 0; j < n; j++) {
				// Add value on diagonal, zero elsewhere
				if (i == j) {
					cols.add(value);
				} else {
					cols.add(IntNum.ZERO);
				}
			}
			rows.add(new Vector(cols));
		}
		return new RowMatrix(rows);
	}

	/**
	 * The determinant is checked before adjugate runs, so a singular matrix fails without the
	 * cofactor work; with a null context the determinant stays unevaluated and is rejected only if
	 * NumberOps.isZero reports it zero.
	 */
	protected static AbstractMatrix inverse(AbstractMatrix a, CalcContext vc) throws ExpressionException {
		Expression determinant = MatrixOps.determinant(a);
		if (vc != null) {
			determinant = determinant.evaluate(vc);
		}
		if (NumberOps.isZero(determinant)) {
			throw new ExpressionException("Determinant is zero");
		}
		AbstractMatrix adjugate = MatrixOps.adjugate(a);
		AbstractMatrix transpose = transpose(adjugate);
		final Expression inverseDeterminant = new ProductExpression(IntNum.ONE, determinant).simplify2();
		if (vc != null) {
			// With a context the combined matrix is evaluated; without one it is only simplified
			// and cast back to AbstractMatrix.
			transpose = new RelationalExpr(transpose, new ScalarMatrix(inverseDeterminant)).evaluateWith(vc);
		} else {
			transpose = (AbstractMatrix) new RelationalExpr(transpose, new ScalarMatrix(inverseDeterminant)).simplify();
		}
		return transpose;
	}

	/**
	 * Row-by-column product with a.rowCount() rows and b.maxColumnCount() columns. The inner
	 * length is the smaller of row i's column count and b.rowCount(), so a 2x3 times a 2x2 sums
	 * only 2 terms per cell instead of failing.
	 */
	public static AbstractMatrix matrixMultiply(AbstractMatrix a, AbstractMatrix b, CalcContext vc) throws ExpressionException {
		final int ha = a.rowCount();
		final int wb = b.maxColumnCount();
		List<Vector> temp = new ArrayList<Vector>(ha);
		for (int i = 0; i < ha; i++) {
			final int wa = Math.min(a.columnCount(i), b.rowCount());
			List<Expression> list = new ArrayList<Expression>(wa);
			for (int j = 0; j < wb; j++) {
				Expression c = IntNum.ZERO;
				for (int k = 0; k < wa; k++) {
					final Expression e1 = a.elementAt(i, k);
					final Expression e2 = b.elementAt(k, j);
					final Expression p = multiplyElements(e1, e2, vc);
					// accumulate without evaluating the running sum
					if (c instanceof AbstractNumber && p instanceof AbstractNumber) {
						// Numbers are added in place, so an all-numeric cell stays a number; once
						// a term is symbolic, each step builds and simplifies a Sum.
						c = ((AbstractNumber) c).add2((AbstractNumber) p);
					} else {
						c = new Sum(c, p).simplify2();
					}
				}
				list.add(c);
			}
			temp.add(new Vector(list));
		}
		return new RowMatrix(temp);
	}

	/**
	 * Reads up to maxColumnCount positions; null or empty elements become zero without being
	 * multiplied. With a context each element is evaluated and multiplied numerically, otherwise a
	 * simplified Product is kept.
	 */
	public static Vector scaleVector(Vector vector, AbstractNumber weight, CalcContext vc) throws ExpressionException {
		final int width = vector.maxColumnCount();
		List<Expression> newCells = new ArrayList<Expression>(width);
		for (int i = 0; i < width; i++) {
			Expression e = vector.elementAt(i);
			boolean isEmpty = (e == null || e instanceof EmptyExpression);

			if (isEmpty) {
				newCells.add(IntNum.ZERO);
			} else {
				if (vc != null) {
					e = e.evaluate(vc).multiply2(weight);
				} else {
					e = new Product(e, weight).simplify2();
				}
				newCells.add(e);
			}
		}
		return new Vector(newCells);
	}

	/**
	 * Returns the negation of its input: negate2 for a number, else a simplified Negation; null or
	 * empty input gives the negation of zero.
	 */
	public static Expression reciprocal(Expression expression, CalcContext vc) throws ExpressionException {
		boolean invalidExpression = (expression == null || expression instanceof EmptyExpression);
		if (invalidExpression) {
			expression = IntNum.ZERO;
		} else {
			if (vc != null) {
				expression = expression.evaluate(vc);
			}
		}
		Expression e;
		boolean expIsNumber = expression instanceof AbstractNumber;

		if (expIsNumber) {
			AbstractNumber exp1 = (AbstractNumber) expression;
			e = exp1.negate2();
		} else {
			e = new Negation(expression).simplify2();
		}
		return e;
	}

	/**
	 * Negates every cell, following evaluate's shape rules: rows are read up to maxColumnCount,
	 * empty cells become zero first, and a Vector input returns its first rebuilt row.
	 */
	public static AbstractMatrix reciprocalElements(AbstractMatrix matrix, CalcContext vc) throws ExpressionException {
		List<Vector> newRows = new ArrayList<Vector>();
		final int rc = matrix.rowCount();
		final int cc = matrix.maxColumnCount();
		for (int i = 0; i < rc; i++) {
			List<Expression> newCells = new ArrayList<Expression>();
			for (int j = 0; j < cc; j++) {
				Expression cell = matrix.elementAt(i, j);
				boolean cellNull = cell == null || cell instanceof EmptyExpression;

				if (cellNull) {
					cell = IntNum.ZERO;
				} else {
					if (vc != null) {
						cell = cell.evaluate(vc);
					}
				}
				boolean cellIsNumber = cell instanceof AbstractNumber;
				Expression r;
				if (cellIsNumber) {
					AbstractNumber cell1 = (AbstractNumber) cell;
					r = cell1.negate2();
				} else {
					r = new Negation(cell).simplify2();
				}
				newCells.add(r);
			}
			newRows.add(new Vector(newCells));
		}
		if (matrix instanceof Vector) {
			return newRows.get(0);
		}
		return new RowMatrix(newRows);
	}

	/**
	 * Computes a power: two numbers go through coerce and power; otherwise an exponent of zero
	 * gives ONE, an exponent of one gives the simplified base, and anything else a simplified
	 * PowExpr. An empty right operand is zero, so a symbolic left then yields ONE.
	 */
	public static Expression divide(Expression left, Expression right, CalcContext vc) throws ExpressionException {
		final boolean leftEmpty = left == null || left instanceof EmptyExpression;
		final boolean rightEmpty = right == null || right instanceof EmptyExpression;

		if (leftEmpty) {
			left = IntNum.ZERO;
		} else {
			if (vc != null) {
				left = left.evaluate(vc);
			}
		}
		if (rightEmpty) {
			right = IntNum.ZERO;
		} else {
			if (vc != null) {
				right = right.evaluate(vc);
			}
		}

		Expression e;
		boolean leftIsNumber = left instanceof AbstractNumber;
		boolean rightIsNumber = right instanceof AbstractNumber;

		if (leftIsNumber && rightIsNumber) {
			AbstractNumber left1 = (AbstractNumber) left;
			AbstractNumber right1 = (AbstractNumber) right;
			AbstractNumber p = right1.coerce(left1);
			e = p.power(right1);
		} else {
			if (NumberOps.isZero(right)) {
				e = IntNum.ONE;
			} else if (NumberOps.isOne(right)) {
				e = left.simplify2();
			} else {
				e = new PowExpr(left, right).simplify2();
			}
		}
		return e;
	}

	/**
	 * Binary exponentiation, e.g. exponent 5: product = base and exponent 4; base^2, exponent 2;
	 * base^4, exponent 1; product = base * base^4, exponent 0, stop. An exponent of zero or less
	 * returns null, not an identity matrix.
	 */
	public static AbstractMatrix power(AbstractMatrix base, int exponent, CalcContext vc) throws ExpressionException {
		AbstractMatrix product = null;
		while (exponent > 0) {
			if ((exponent & 1) != 0) {
				if (product == null) {
					product = base;
				} else {
					product = matrixMultiply(product, base, vc);
				}
				// Clearing the low bit keeps the halving exact, and the break skips a squaring
				// whose result would never be used.
				exponent--;
				if (exponent == 0) {
					break;
				}
			}
			base = matrixMultiply(base, base, vc);
			exponent = exponent / 2;
		}
		return product;
	}

	/**
	 * Small cases are answered directly: a zero dimension gives 0, and a ScalarMatrix or Vector
	 * with one row or column is rank 1 if any cell is non-zero. Any other input is cast to
	 * RowMatrix, and its row list is copied because eliminate overwrites entries of the list it
	 * receives.
	 */
	public static int rank(AbstractMatrix a, CalcContext vc) throws ExpressionException {
		final int w = a.maxColumnCount();
		final int h = a.rowCount();
		final int max = Math.min(h, w);

		if (max == 0) {
			return 0;
		}
		if (max == 1) {
			if (a instanceof ScalarMatrix) {
				if (NumberOps.isZero(((ScalarMatrix) a).getScalar())) {
					return 0;
				}
				return 1;
			} else if (a instanceof Vector) {
				for (int i = 0; i < w; i++) {
					if (!NumberOps.isZero(a.elementAt(0, i))) {
						return 1;
					}
				}
				return 0;
			}
		}
		List<Vector> array = new ArrayList<Vector>(((RowMatrix) a).getRows());
		return eliminate(array, w, vc);
	}

	/**
	 * Copies every cell outside row skipI and column skipJ, keeping null or empty cells as they
	 * are; an index outside the matrix removes nothing in that direction. For 3x3, minor(a, 0, 1)
	 * keeps rows 1 and 2 and columns 0 and 2.
	 */
	public static AbstractMatrix minor(AbstractMatrix a, int skipI, int skipJ) {
		final int rowCount = a.rowCount();
		final int maxColumnCount = a.maxColumnCount();
		if (rowCount <= 0 || maxColumnCount <= 0) {
			return new RowMatrix(Collections.<Vector>emptyList());
		}
		List<Vector> temp = new ArrayList<Vector>(rowCount - 1);
		for (int i = 0; i < rowCount; i++) {
			if (i == skipI) {
				continue;
			}
			List<Expression> list = new ArrayList<Expression>(maxColumnCount - 1);
			for (int j = 0; j < maxColumnCount; j++) {
				if (j == skipJ) {
					continue;
				}
				Expression element = a.elementAt(i, j);
				list.add(element);
			}
			temp.add(new Vector(list));
		}
		return new RowMatrix(temp);
	}

	/**
	 * Two numbers go through coerce and subtract2; any other pair becomes an unsimplified SubExpr
	 * of left minus right.
	 */
	public static Expression subtract(Expression left, Expression right, CalcContext vc) throws ExpressionException {
		final boolean leftEmpty = left == null || left instanceof EmptyExpression;
		final boolean rightEmpty = right == null || right instanceof EmptyExpression;

		if (leftEmpty) {
			left = IntNum.ZERO;
		} else {
			if (vc != null) {
				left = left.evaluate(vc);
			}
		}

		if (rightEmpty) {
			right = IntNum.ZERO;
		} else {
			if (vc != null) {
				right = right.evaluate(vc);
			}
		}

		Expression e;
		boolean leftIsNumber = left instanceof AbstractNumber;
		boolean rightIsNumber = right instanceof AbstractNumber;

		if (leftIsNumber && rightIsNumber) {
			AbstractNumber left1 = (AbstractNumber) left;
			AbstractNumber right1 = (AbstractNumber) right;
			AbstractNumber c = right1.coerce(left1);
			e = c.subtract2(right1);
		} else {
			e = new SubExpr(left, right);
		}

		return e;
	}

	/**
	 * Element-wise a - b over the wider of the two widths, with a null or empty element on either
	 * side counted as zero. With a context both sides are evaluated and subtracted as numbers,
	 * otherwise a simplified SubExpr is kept.
	 */
	public static Vector subtractVectors(Vector a, Vector b, CalcContext vc) throws ExpressionException {
		final int count = Math.max(a.maxColumnCount(), b.maxColumnCount());
		List<Expression> list = new ArrayList<Expression>(count);
		for (int i = 0; i < count; i++) {
			Expression a1 = a.elementAt(i);
			boolean aNull = (a1 == null || a1 instanceof EmptyExpression);

			if (aNull) {
				a1 = IntNum.ZERO;
			}

			Expression b1 = b.elementAt(i);
			boolean b1Null = (b1 == null || b1 instanceof EmptyExpression);

			if (b1Null) {
				b1 = IntNum.ZERO;
			}

			Expression e;
			if (vc != null) {
				e = a1.evaluate(vc).subtract2(b1.evaluate(vc));
			} else {
				e = new SubExpr(a1, b1).simplify2();
			}
			list.add(e);
		}
		return new Vector(list);
	}

	/**
	 * Sums min(rows, columns) diagonal cells, so a 2x3 matrix uses (0,0) and (1,1). Empty diagonal
	 * cells after the first are skipped, while (0,0) is taken as is, and a 1x1 matrix returns its
	 * cell unsimplified.
	 */
	public static Expression trace(AbstractMatrix a) throws ExpressionException {
		Expression trace;
		final int n = Math.min(a.rowCount(), a.maxColumnCount());
		if (n == 0) {
			return IntNum.ZERO;
		}
		if (n == 1) {
			return a.elementAt(0, 0);
		}
		trace = a.elementAt(0, 0);
		for (int i = 1; i < n; i++) {
			Expression v = a.elementAt(i, i);
			if (v == null || v instanceof EmptyExpression) {
				continue;
			}
			trace = new Sum(trace, v);
		}
		trace = trace.simplify2();
		return trace;
	}

	/**
	 * Row i of the result is column i of a, so a 2x3 matrix gives 3x2; null or empty cells become
	 * zero.
	 */
	public static AbstractMatrix transpose(AbstractMatrix a) {
		List<Vector> temp = new ArrayList<Vector>();
		final int rowCount = a.rowCount();
		final int maxColumnCount = a.maxColumnCount();
		for (int i = 0; i < maxColumnCount; i++) {
			List<Expression> list = new ArrayList<Expression>();
			for (int j = 0; j < rowCount; j++) {
				Expression element = a.elementAt(j, i);
				if (element == null || element instanceof EmptyExpression) {
					element = IntNum.ZERO;
				}
				list.add(element);
			}
			temp.add(new Vector(list));
		}
		return new RowMatrix(temp);
	}

	//fast gaussian elimination, this method destroys elements in the input array
	public static int eliminate(List<Vector> input, int numComponents, CalcContext vc) throws ExpressionException {
		// top counts the pivot rows found so far and col is the column being cleared. For each
		// column, the first row at or below top with a non-zero entry is moved to top, and each
		// row below becomes row*pivot - pivotRow*entry, which clears that column without division.
		// The returned pivot count is the rank.
		int top = 0;
		final int max = input.size();
		int col = 0;
		while (top < max) {
			int index = top;
			Vector temp;
			AbstractNumber factor;
			// Searches rows from top down for a pivot in column col; empty cells count as zero,
			// and any cell that is not a number after evaluation throws, so symbolic matrices get
			// no rank.
			while (true) {
				temp = null;
				if (index >= max) {
					factor = null;
					break;
				}
				temp = input.get(index);
				Expression elementAt = temp.elementAt(col);
				boolean elementNull = (elementAt == null || elementAt instanceof EmptyExpression);

				if (elementNull) {
					elementAt = IntNum.ZERO;
				} else {
					if (vc != null) {
						elementAt = elementAt.evaluate(vc);
					}
				}
				if (elementAt instanceof AbstractNumber) {
					AbstractNumber number = (AbstractNumber) elementAt;
					if (NumberOps.isZero(number)) {
						index++;
						continue;
					}
					// Swapping the pivot row into place keeps all pivot rows at the front of the
					// list.
					if (index != top) {
						input.set(index, input.get(top));
						input.set(top, temp);
					}
					factor = number;
					break;
				} else {
					throw new ExpressionException("Can't compute rank");
				}
			}

			if (temp == null) {
				// no pivot in this column, move on to the next one
				col++;
				// Running out of columns ends the search; top holds the number of pivots found by
				// then.
				if (col >= numComponents) {
					return top;
				}
			} else {
				// eliminate all vectors in submatrix by subtracting a multiple of temp from them.
				//the part of submatrix before temp is all 0 already.
				top++;
				for (int i = top; i < max; i++) {
					Vector affected = input.get(i);

					Expression cell = affected.elementAt(col);
					AbstractNumber g;
					if (cell == null || cell instanceof EmptyExpression) {
						g = IntNum.ZERO;
					} else {
						g = cell.evaluate(vc);
					}

					// temp * affected[col]
					Vector a_temp = scaleVector(temp, g, vc);
					// affected * temp[col] - temp * affected[col]
					affected = scaleVector(affected, factor, vc);
					// Example at col 0 with pivot row [2, 4] and row [3, 5]: factor 2 and g 3 give
					// [6, 10] minus [6, 12], which is [0, -2].
					affected = subtractVectors(affected, a_temp, vc);
					input.set(i, affected);
				}
				col++;
			}
		}
		return top;
	}

	/**
	 * Returns a11*a22 - a12*a21, simplified; for [[1,2],[3,4]] that is 4 - 6.
	 */
	protected static Expression determinant2x2(Expression a11, Expression a12, Expression a21, Expression a22) throws ExpressionException {
		Product p1 = new Product(a11, a22);
		Product p2 = new Product(a12, a21);
		Expression diff = new SubExpr(p1, p2);
		return diff.simplify2();
	}

}
