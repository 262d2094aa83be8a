package expr;

import app.expression.CalcContext;
import app.expression.ExpressionException;
import app.expression.Variable;
import app.limit.LimitPoint;
import app.limit.LimitValue;
import app.parser.ParseDelimited;
import calc.numeric.AbstractNumber;
import expr2.DelegatingExpr;

/**
 * This class encapsulates an expression enclosed in parentheses or appropriate bracketing.
 * The purpose of this class is so that pretty printing routines can store/recovery the original text
 * associated with opening and closing braces, which may have alternate representations (e.g. | versus \).
 * It functions entirely like the underlying expression, apart from its format method which surrounds
 * the underlying formatted output with brackets.
 *
 */
public class Bracketed extends DelegatingExpr<Expression> implements Expression {
	private String prefix;
	private String suffix;
	private ParseDelimited bracket;

	/**
	 * del must be non-null. Its open and close texts are copied here, so formatting reproduces the
	 * brackets as parsed.
	 */
	public Bracketed(Expression expr, ParseDelimited del) {
		super(expr);
		prefix = del.openText;
		suffix = del.closeText; 
		this.bracket = del;
	}

	public boolean equalsExpr(app.expression.Expression expr) {
		if (expr instanceof Bracketed) {
			// Only another Bracketed can be equal, so a bracketed expression never equals the same
			// expression without brackets.
			return isEqualTo((Bracketed) expr);
		}
		return false;
	}



	@Override
	public app.expression.Expression simplify() throws ExpressionException {
		return simplify2();
	}

	public boolean equals(Object expr) {
		if (expr instanceof Bracketed) {
			return isEqualTo((Bracketed) expr);
		}
		return false;	
	}

	public String format2(boolean unicode) {
		return prefix + inner.format2(unicode) + suffix;
	}

	@Override
	public Expression substitute(Variable x, app.expression.Expression t) throws ExpressionException {
		// The result is the inner expression's own result, not re-wrapped. Brackets survive only
		// until substitution, simplification or differentiation.
		return inner.substitute(x, t);
	}

	public ParseDelimited getParseInfo() {
		return bracket;
	}

	@Override
	public LimitValue render(LimitPoint lim) throws ExpressionException {
		return inner.render(lim);
	}

	@Override
	public Expression simplify2() throws ExpressionException {
		return inner.simplify2();
	}

	@Override
	public AbstractNumber evaluate(CalcContext ctx) throws ExpressionException {
		return inner.evaluate(ctx);
	}

	@Override
	public ValueType type() {
		return ValueType.Number;
	}

	@Override
	public Expression differentiate(Variable x) throws ExpressionException {
		return inner.differentiate(x);
	}	

	@Override
	public int precedence() {
		// Just below a number's 200.
		return 190;
	}
}
