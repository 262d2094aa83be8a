/*
 * Placeholder matrix expression standing for an empty input. It prints as a question mark, counts
 * as equal and equivalent to any other EmptyMatrix, survives substitution and simplification
 * unchanged, and refuses evaluation by throwing. Its only state is the parse identifier it was
 * built from, which getParseInfo returns.
 */
package app.matrix;

import app.expression.Callable2;
import app.expression.CalcContext;
import app.expression.Expression;
import app.expression.ExpressionException;
import app.expression.Variable;
import app.parser.HasParseInfo;
import app.parser.ParseIdentifier;

public class EmptyMatrix implements app.matrix.MatrixExpr, HasParseInfo {

	@Override
	public ValueType type() {
		return ValueType.Matrix;
	}

	@Override
	public int precedence() {
		return 200;
	}

	@Override
	public String format2(boolean terse) {
		return "?";
	}
	
	@Override
	public boolean equals(Object o) {
		// Equality ignores the stored parse context, so two placeholders from different places
		// compare equal.
		return o instanceof EmptyMatrix;
	}

	@Override
	public String toString() {
		return format2(false);
	}

	@Override
	public app.matrix.MatrixExpr substitute(Variable var, Expression replacement) {
		return this;
	}

	@Override
	public app.matrix.MatrixExpr simplify() {
		return this;
	}

	protected ParseIdentifier context;
	
	public EmptyMatrix(ParseIdentifier context) {
		this.context = context;
	}
	
	@Override
	public boolean isEquivalent(Expression expr) {
		return expr instanceof EmptyMatrix;
	}

	@Override
	public boolean equalsExpr(Expression expr) {
		return expr instanceof EmptyMatrix;
	}

	@Override
	public ParseIdentifier getParseInfo() {
		return context;
	}

	@Override
	public Callable2 evaluate(CalcContext calc) throws ExpressionException {
		return evaluateWith(calc);
	}

	@Override
	public AbstractMatrix evaluateWith(CalcContext calc) throws ExpressionException {
		// Both evaluation paths throw the same ExpressionException, so an empty placeholder never
		// yields a matrix.
		throw new ExpressionException("Empty expression");
	}

	@Override
	public AbstractMatrix evaluateDefault() throws ExpressionException {
		throw new ExpressionException("Empty expression");
	}
}
