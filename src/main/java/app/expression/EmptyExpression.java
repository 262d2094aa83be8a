package app.expression;

import app.limit.LimitPoint;
import app.limit.LimitValue;
import app.parser.HasParseInfo;
import app.parser.ParseIdentifier;
import calc.numeric.AbstractNumber;

/**
 * An expression representing absence of an object. Placeholder for missing
 * operands etc.
 * 
 */
public class EmptyExpression 
implements expr.Expression, HasParseInfo {

	/** The source location */
	protected ParseIdentifier source;
	
	/** Whether the expression should be treated as `present` */
	protected boolean present;
	
	/** Creates a new `EmptyExpression` with the attribute "not present" */
	public EmptyExpression() {
		
	}

	@Override
	public Expression simplify() {
		return simplify2();
	}

	/**
	 * Creates a new `EmptyExpression` with explicit present attribute
	 * @param present whether remains present (or not)
	 */
	public EmptyExpression(boolean present) {
		this.present = present;
	}

	@Override
	public expr.Expression substitute(Variable var, Expression expr) {
		// The copy drops the source location and keeps only the present flag; simplify2 does the
		// same.
		if (source != null)
			return new EmptyExpression(present);
		
		return this;
	}

	@Override
	public expr.Expression simplify2() {
		if (source != null)
			return new EmptyExpression(present);
		else
			return this;
	}

	@Override
	public AbstractNumber evaluate(CalcContext context)
	throws ExpressionException {

		// An empty operand has no value, so evaluate, render and differentiate always throw.
		throw new ExpressionException("Empty expression");
	}

	/**
	 * Creates a new empty expression at the given source location
	 * @param src the source location
	 */
	public EmptyExpression(ParseIdentifier src) {
		source = src;
	}

	@Override
	public boolean equalsExpr(Expression e) {
		return e instanceof EmptyExpression;
	}

	@Override
	public ParseIdentifier getParseInfo() {
		return source;
	}

	@Override
	public boolean equals(Object e) {
		// All empty expressions are equal, whatever their flag or source, and the constant
		// hashCode matches this.
		return e instanceof EmptyExpression;
	}

	@Override
	public int hashCode() {
		return 5327;
	}

	@Override
	public boolean isEquivalent(Expression e) {
		return e instanceof EmptyExpression;
	}

	@Override
	public LimitValue render(LimitPoint lp)
	throws ExpressionException {

		throw new ExpressionException("Empty expression");
	}

	@Override
	public String toString() {
		return format2(false);
	}

	@Override
	public ValueType type() {
		return ValueType.Number;
	}

	@Override
	public expr.Expression differentiate(Variable var)
	throws ExpressionException {

		throw new ExpressionException("Empty expression");
	}

	@Override
	public String format2(boolean anon) {
		// A present placeholder prints as nothing, an absent one as "?".
		return present ? "" : "?";
	}

	@Override
	public int precedence() {
		// 200 is above every precedence shown here, so AndExpression.format2 never parenthesizes
		// it.
		return 200;
	}

}
