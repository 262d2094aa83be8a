/*
 * Implements unary minus. negateRule simplifies the operand and pushes the sign into it where
 * possible, and negateFunction negates plain numbers during evaluation. Limit rendering negates
 * values, swaps the bounds of a range and negates the growth of an infinite limit.
 */
package expr;

import algebra.PolyGcdUtil;
import app.expression.CalcContext;
import app.expression.ExpressionException;
import app.limit.LimitPoint;
import app.limit.LimitValue;
import app.parser.FractionNode;
import calc.numeric.AbstractNumber;
import expr2.AbstractUnary;

/**
 * Implementation of unary subtraction (change of sign).
 */
public class Negation extends NumberNode implements expr2.Negation<Expression,AbstractNumber> {
	public static final ResultFlattener negateFunction = new ResultFlattener() {		
		
		@Override
		public AbstractNumber simplifyItem(AbstractNumber rv) {
			return rv.negate2();
		}
	};
	public static final AbstractUnary.UnaryOp<Expression> negateRule = new AbstractUnary.UnaryOp<Expression>() {		
		@Override
		public Expression apply(Expression op) throws ExpressionException {
			// The operand is simplified first so the checks below see its reduced form. A number,
			// an algebra.Expression or a simple term absorbs the sign, and anything else stays
			// wrapped in a new Negation.
			Expression too = op.simplify2();
			if (too instanceof AbstractNumber) {
				return ((AbstractNumber)too).negate2();
			}
			if (too instanceof algebra.Expression) {
				return ((algebra.Expression)too).negated();
			}
			if (PolyGcdUtil.isSimple(too)) {
				return PolyGcdUtil.toPowerable(too).negate().simplify2();
			}
			return new Negation(too);
		}
	};

	public Negation(Expression wrapped) {
		super(wrapped);
	}

	public Negation(Expression wrapped, FractionNode fn) {
		super(wrapped, fn);
	}

	@Override
	protected Expression wrapOperand(Expression t) throws ExpressionException {
		// Returns the negation of t, built by the same rule that simplify2 uses.
		return negateRule.apply(t);
	}
	
	@Override
	public Expression simplify() throws ExpressionException {
		return simplify2();
	}

	@Override
	public Expression simplify2() throws ExpressionException {
		return negateRule.apply(operand);
  }
	
	@Override
	public LimitValue render(LimitPoint lp) throws ExpressionException {
		// The operand is rendered at the limit point first, and evaluateWith then turns that
		// result into the negated limit.
		LimitValue wr = operand.render(lp);
		return evaluateWith(wr, lp);
	}

	/**
	 * Evaluating a negated value the easy way applies to simple numbers
	 * (as opposed to intervals or limits).
	 */
	@Override
	public AbstractNumber evaluate(CalcContext ec) throws ExpressionException {
		return negateFunction.create(operand, ec);
	}

	@Override
	protected LimitValue evaluateWith(LimitValue wr, LimitPoint lp) throws ExpressionException {
		if (wr.isLimited()) {
			// Negating a range swaps its ends, so the new lower bound is minus the old upper; [1,
			// 3] becomes [-3, -1].
			return new LimitValue(negateFunction.simplifyItem(wr.getUpperLimit()), negateFunction.simplifyItem(wr.getLowerLimit()));
		}
		if (wr.isInfinite()) {
			// An infinite limit with known growth keeps its growth, negated, so the direction of
			// divergence flips along with the value.
			final app.limit.Expression growth = wr.getGrowth();
			if (growth != null) {
				return new LimitValue(negateFunction.simplifyItem(wr.getValue()), growth.negate());
			}
		}
		return new LimitValue(negateFunction.simplifyItem(wr.getValue()));
	}

	@Override
	protected Expression rebuild(Expression operand) {
		return new Negation(operand);
	}

	@Override
	public String getOperator() {
		return "-";
	}
	
	@Override
	public boolean isPrefix() {
		return true;
	}
}
