/*
 * A single expression presented as a one-by-one matrix. Only row 0 and column 0 exist, other
 * positions give null or a column count of zero, and the iterator returns the scalar exactly once.
 * Formatting, precedence, hashing and equality all delegate to the wrapped expression. Evaluation
 * keeps this matrix when the scalar is already a Callable2 value and otherwise wraps the evaluated
 * number in a new ScalarMatrix.
 */
package app.matrix;

import app.expression.Callable2;
import app.expression.CalcContext;
import app.expression.Expression;
import app.expression.ExpressionException;
import app.expression.Variable;
import app.parser.ParseInfo;
import calc.numeric.AbstractNumber;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class ScalarMatrix extends AbstractMatrix {

	public ScalarMatrix(expr.Expression expr) {
		scalar = expr;
	}

	/**
	 * The wrapped element, set in this class only by the constructor.
	 */
	protected expr.Expression scalar;

	@Override
	public ScalarMatrix simplify() throws ExpressionException {
		// Simplification always returns a new instance, even when nothing changes.
		return new ScalarMatrix(scalar.simplify2());
	}

	@Override
	public AbstractNumber asNumber() throws ExpressionException {
		if (scalar instanceof AbstractNumber) {
			return (AbstractNumber)scalar;
		} else {
			// A non-number is evaluated in a newly created CalcContext rather than any caller's
			// context.
			return scalar.evaluate(new CalcContext());
		}
	}

	@Override
	public ScalarMatrix substitute(Variable var,
			Expression replacement) throws ExpressionException {
		expr.Expression result = scalar.substitute(var, replacement);
		// Reference comparison: when substitution returns the same object, this instance is reused
		// instead of wrapping it again.
		if (result != scalar) {
			return new ScalarMatrix(result);
		} else {
			return this;
		}
	}

	@Override
	public int maxColumnCount() {
		return 1;
	}

	@Override
	public expr.Expression elementAt(int row, int col) {
		// Any row other than 0 is absent; the column is checked by scalarAt, which returns null
		// for indices of 1 or more.
		if (row > 0) return null;
		return scalarAt(col);
	}

	@Override
	public int columnCount(int row) {
		return row > 0 ? 0 : 1;
	}

	@Override
	public Vector rowAt(int row) {
		if (row > 0) return null;
		// Each call builds a new one-element Vector around the scalar.
		return new Vector(scalar);
	}

	@Override
	public int rowCount() {
		return 1;
	}

	public expr.Expression getScalar() {
		return scalar;
	}
	
	public expr.Expression scalarAt(int i) {
		if (i >= 1) return null;
		return scalar;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof ScalarMatrix) {
			return matchesScalar((ScalarMatrix)o);
		} else {
			return false;
		}
	}

	@Override
	public boolean equalsExpr(Expression expr) {
		if (expr instanceof ScalarMatrix) {
			return matchesScalar((ScalarMatrix)expr);
		}
		return false;
	}

	protected boolean matchesScalar(ScalarMatrix m) {
		// Two scalar matrices match when their scalars are equal by equalsExpr; equals and
		// equalsExpr share this test.
		return scalar.equalsExpr(m.scalar);
	}

	@Override
	public ParseInfo getParseInfo() {
		// No parse information is kept, so this is always null.
		return null;
	}

	@Override
	public int precedence() {
		// Reports the wrapped expression's precedence rather than a fixed value.
		return scalar.precedence();
	}

	@Override
	public int hashCode() {
		return scalar.hashCode();
	}

	@Override
	public ScalarMatrix evaluateDefault() {
		return this;
	}

	@Override
	public AbstractMatrix asMatrix() {
		return this;
	}

	@Override
	public String format2(boolean terse) {
		return scalar.format2(terse);
	}

	@Override
	public String toString() {
		return format2(false);
	}

	@Override
	public boolean isEquivalent(Expression expr) {
		if (expr instanceof ScalarMatrix) {
			ScalarMatrix sm = (ScalarMatrix)expr;
			return scalar.isEquivalent(sm.scalar);
		}
		return false;
	}

	@Override
	public Iterator<expr.Expression> iterator() {
		return new Iterator<expr.Expression>() {

			// True until next has returned the scalar once.
			boolean more = true;
			
			@Override
			public boolean hasNext() {
				return more;
			}

			@Override
			public expr.Expression next() {
				if (!more) throw new NoSuchElementException();
				more = false;
				return scalar;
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
		// A scalar that is already a Callable2 value counts as evaluated and is kept; otherwise it
		// is evaluated and rewrapped, so a symbolic element becomes a ScalarMatrix holding the
		// number it evaluates to.
		if (scalar instanceof Callable2) {
			return this;
		} else {
			return new ScalarMatrix(scalar.evaluate(calc));
		}
	}
}
