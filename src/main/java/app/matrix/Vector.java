/*
 * A single row of scalar elements that also answers as a one-row matrix. Row 0 is itself and every
 * other row is empty, and indices outside the list give null instead of throwing. simplify and
 * substitute build new Vectors element by element, while evaluateDefault returns the same object.
 */
package app.matrix;

import app.expression.Callable2;
import app.expression.CalcContext;
import app.expression.Expression;
import app.expression.ExpressionException;
import app.expression.Variable;
import app.parser.ParseInfo;
import calc.numeric.AbstractNumber;
import expr2.ExpressionEquality;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * One row of elements, used both as a row of a RowMatrix and as a one-row matrix of its own.
 * Indices past the end give null.
 */
public class Vector extends AbstractMatrix {

	protected final List<expr.Expression> elements;

	public Vector(List<? extends expr.Expression> elements) {
		// The elements are copied into a new ArrayList, so later changes to the caller's list do
		// not reach this vector.
		this.elements = new ArrayList<expr.Expression>(elements);
	}

	public Vector(expr.Expression element) {
		this.elements = new ArrayList<expr.Expression>(Collections.singletonList(element));
	}

	public List<expr.Expression> getElements() {
		// Returns the internal list itself, so changes made through it show up in this vector;
		// iterator, by contrast, goes through an unmodifiable view.
		return elements;
	}

	public expr.Expression elementAt(int col) {
		if (col < 0 || col >= elements.size()) return null;
		return elements.get(col);
	}

	@Override
	public int maxColumnCount() {
		return elements.size();
	}

	@Override
	public expr.Expression elementAt(int row, int col) {
		// Row 0 is the only row: for [a,b], row 1 gives null, just as column 2 does.
		if (row != 0) return null;
		return elementAt(col);
	}

	@Override
	public int columnCount(int row) {
		return row == 0 ? elements.size() : 0;
	}

	@Override
	public Vector rowAt(int row) {
		return row == 0 ? this : null;
	}

	@Override
	public int rowCount() {
		return 1;
	}

	@Override
	public Vector simplify() throws ExpressionException {
		List<expr.Expression> list = new ArrayList<expr.Expression>(elements.size());
		for (expr.Expression e : elements) {
			list.add(e.simplify2());
		}
		return new Vector(list);
	}

	@Override
	public Vector substitute(Variable var, Expression rpl) throws ExpressionException {
		List<expr.Expression> list = new ArrayList<expr.Expression>(elements.size());
		for (expr.Expression e : elements) {
			list.add(e.substitute(var, rpl));
		}
		return new Vector(list);
	}

	@Override
	public boolean equals(Object o) {
		// Equality is exact list equality of the elements; the looser comparison lives in
		// isEquivalent through ExpressionEquality.equalLists.
		return o instanceof Vector && elements.equals(((Vector) o).elements);
	}

	@Override
	public int hashCode() {
		return elements.hashCode();
	}

	@Override
	public boolean equalsExpr(Expression expr) {
		return equals(expr);
	}

	@Override
	public boolean isEquivalent(Expression expr) {
		return expr instanceof Vector && ExpressionEquality.equalLists(elements, ((Vector) expr).elements);
	}

	@Override
	public String format2(boolean terse) {
		StringBuilder ret = new StringBuilder();
		ret.append('[');
		// Example: elements 1, x and 2 format as [1,x,2], with no spaces and each element in the
		// same terse mode.
		for (int i = 0; i < elements.size(); i++) {
			if (i > 0) ret.append(',');
			ret.append(elements.get(i).format2(terse));
		}
		ret.append(']');
		return ret.toString();
	}

	@Override
	public int precedence() {
		return 190;
	}

	@Override
	public ParseInfo getParseInfo() {
		return null;
	}

	@Override
	public AbstractNumber asNumber() throws ExpressionException {
		// A row of elements has no single number value, so asNumber throws for every vector, even
		// one with a single element.
		throw new ExpressionException("Matrixable");
	}

	@Override
	public AbstractMatrix asMatrix() {
		return this;
	}

	@Override
	public Iterator<expr.Expression> iterator() {
		return Collections.unmodifiableList(elements).iterator();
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
		return this;
	}
}
