/*
 * Stands in for an expression that is not known yet. It formats as its text wrapped in question
 * marks and compares and hashes by that formatted text. It passes unchanged through simplification
 * and substitution, and throws an ExpressionException whenever a value, limit or derivative is
 * requested.
 */
package app.expression;

import app.limit.LimitPoint;
import app.limit.LimitValue;
import app.parser.HasParseInfo;
import app.parser.ParseInfo;
import calc.numeric.AbstractNumber;

/**
 * A placeholder for an unknown expression.
 */
public class Placeholder implements expr.Expression, HasParseInfo {

	private final String text;
	/**
	 * Holds parse information, which stays null when the one-argument constructor is used.
	 */
	private ParseInfo info;

	public Placeholder(String text) {
		this.text = text;
	}

	@Override
	public boolean equalsExpr(Expression expr) {
		if (expr instanceof Placeholder)
			return format2(false).equals(expr.format2(false));
		return false;
	}

	public Expression simplify() {
		return simplify2();
	}

	public boolean isEquivalent(Expression expr) {
		if (expr instanceof Placeholder)
			return format2(false).equals(expr.format2(false));
		return false;
	}

	public String format2(boolean detailed) {
		// Null and empty text both format as a lone "?", so such placeholders compare equal to
		// each other; the text "a" formats as "?a?".
		return this.text == null || this.text.length() == 0 ? "?" : "?"+this.text+"?";
	}

	public AbstractNumber evaluate(CalcContext dc) throws ExpressionException {
		throw new ExpressionException("Unknown expression");
	}

	public Placeholder(String text, ParseInfo d) {
		this.text = text;
		this.info = d;
	}

	public String getName() {
		return this.text;
	}

	public expr.Expression substitute(Variable var, Expression image) {
		return this;
	}

	public expr.Expression simplify2() {
		return this;
	}

	public ParseInfo getParseInfo() {
		return this.info;
	}

	public ValueType type() {
		return ValueType.Number;
	}

	public int precedence() {
		return 190;
	}

	public int hashCode() {
		// Hashing the formatted text keeps hashCode consistent with equalsExpr and isEquivalent.
		return format2(false).hashCode();
	}

	public LimitValue render(LimitPoint point) throws ExpressionException {
		throw new ExpressionException("Unknown expression");
	}

	public String toString() {
		return format2(false);
	}

	@Override
	public expr.Expression differentiate(Variable var) throws ExpressionException {
		throw new ExpressionException("Unknown expression");
	}

}
