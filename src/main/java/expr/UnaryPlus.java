/*
 * Represents a unary plus that leaves the value unchanged. Simplification returns the simplified
 * operand alone, evaluation passes numbers through as they are, and limit evaluation returns the
 * operand's limit unchanged.
 */
package expr;

import app.expression.CalcContext;
import app.expression.ExpressionException;
import app.limit.LimitPoint;
import app.limit.LimitValue;
import app.parser.FractionNode;
import calc.numeric.AbstractNumber;
import expr2.AbstractUnary;
import expr2.Negation;

public class UnaryPlus extends NumberNode implements Negation<Expression,AbstractNumber> {
	public static final ResultFlattener identityFunction = new ResultFlattener() {		
		@Override
		public AbstractNumber simplifyItem(AbstractNumber rv) {
			return rv;
		}
	};
	public static final AbstractUnary.UnaryOp<Expression> identityRule = new AbstractUnary.UnaryOp<Expression>() {		
		@Override
		public Expression apply(Expression a) throws ExpressionException {
			// Dropping the plus is the whole rule, so "+x" simplifies to the simplified x rather
			// than to a new UnaryPlus.
			return a.simplify2();
		}
	};

	public UnaryPlus(Expression wrapped, FractionNode fn) {
		super(wrapped, fn);
	}

	@Override
	protected Expression wrapOperand(Expression t) throws ExpressionException {
		return identityRule.apply(t);
	}

	@Override
	public Expression simplify() throws ExpressionException {
		return simplify2();
	}

	@Override
	public Expression simplify2() throws ExpressionException {
		return identityRule.apply(operand);
	}
	
	@Override
	public AbstractNumber evaluate(CalcContext ec) throws ExpressionException {
		return identityFunction.create(operand, ec);
	}
	
	@Override
	protected LimitValue evaluateWith(LimitValue wr, LimitPoint lp) {
		// The operand's limit, including any bounds or growth, is returned untouched.
		return wr;
	}

	@Override
	protected Expression rebuild(Expression operand) {
		// Rebuilding yields the bare operand, so the plus sign disappears whenever the tree is
		// rebuilt.
		return operand;
	}

	@Override
	public String getOperator() {
		return "+";
	}
	
	@Override
	public boolean isPrefix() {
		return true;
	}
}
