/*
 * Represents e raised to an operand. Simplification folds e^0 and e^1 to constants, while numeric
 * and limit evaluation both go through the shared expFunction flattener. Formatting prints a
 * prefix "e^" and adds parentheses when the operand binds loosely. Real inputs use Math.exp and
 * complex inputs use Euler's formula, both computed in doubles.
 */
package expr;

import algebra.PolyGcdUtil;
import app.expression.CalcContext;
import app.expression.ExpressionException;
import app.limit.LimitPoint;
import app.limit.LimitValue;
import app.parser.FractionNode;
import calc.numeric.AbstractNumber;
import calc.numeric.ComplexValue;
import calc.numeric.DoubleNum;
import calc.numeric.IntNum;
import calc.numeric.NumberOps;

public class Exp extends NumberNode {
	/**
	 * Maps one number to e raised to that number. A finite exponent whose result overflows raises
	 * ArithmeticException, while an infinite input may produce infinity or zero.
	 */
	public static final ResultFlattener expFunction = new ResultFlattener() {		
		@Override
		public AbstractNumber simplifyItem(AbstractNumber rv) {
			if (rv instanceof ComplexValue) {
				ComplexValue cpl = (ComplexValue) rv;
				double a = NumberOps.toDouble(cpl.getReal());
				double b = NumberOps.toDouble(cpl.getImaginary());
				// e^(α+iβ) = e^α * (cos(β) + i sin(β))
				double aa = Math.exp(a);
				double cos = Math.cos(b);
				double sin = Math.sin(b);
				// An overflow counts as an error only when the real part itself is finite; for
				// example a = 1000 gives aa = infinity and throws.
				if (Double.isInfinite(aa) && !Double.isInfinite(a)) {
					throw new ArithmeticException("Overflow");
				}
				return new ComplexValue(new DoubleNum(cos * aa), new DoubleNum(aa * sin)).normalize();
			}
			double a = NumberOps.toDouble(rv);
			double aa = Math.exp(a);
			if (aa == Double.POSITIVE_INFINITY) {
				if (!Double.isInfinite(a)) {
					throw new ArithmeticException("Overflow");
				}
			}
			return new DoubleNum(aa);
		}
	};
	
	public Exp(Expression wrapped) {
		super(wrapped);
	}

	public Exp(Expression wrapped, FractionNode fn) {
		super(wrapped, fn);
	}

	@Override
	protected Expression wrapOperand(Expression t) {
		if (NumberOps.isZero(t)) {
			return IntNum.ZERO;
		}
		if (NumberOps.isOne(t)) {
			return this;
		}
		return new Product(this, t);
	}

	@Override
	public Expression simplify() throws ExpressionException {
		return simplify2();
	}
  
	@Override
	public Expression simplify2() throws ExpressionException {
		Expression w = operand.simplify2();
		if (w instanceof AbstractNumber) {
			if (NumberOps.isZero(w)) {
				return IntNum.ONE;
			}
			if (NumberOps.isOne(w)) {
				return EulerConstant.INSTANCE;
			}
		}
		// When simplification left the operand object unchanged, this node is reused instead of
		// building a new one.
		final Exp ex = (w == operand) ? this : new Exp(w);
		if (PolyGcdUtil.isConstantZero(ex)) {
			return PolyGcdUtil.toFactor(ex);
		}
		return ex;
	}
	
	@Override
	public AbstractNumber evaluate(CalcContext ec) throws ExpressionException {
		return expFunction.create(operand, ec);
	}
	
	@Override
	protected LimitValue evaluateWith(LimitValue wr, LimitPoint lp) throws ExpressionException {
		// Only the limit's value is transformed, so any growth or bounds carried by wr do not
		// reach the result.
		return new LimitValue(expFunction.simplifyItem(wr.getValue()));
	}
	
	@Override
	protected Expression rebuild(Expression operand) {
		return new Exp(operand);
	}

	@Override
	public String getOperator() {
		return "e^";
	}
	
	@Override
	public boolean isPrefix() {
		return true;
	}
	
	@Override
	public int precedence() {
		return 180;
	}
	
	@Override
	public String format2(boolean unicode) {
		String s = operand.format2(unicode);
		// An operand that binds looser than this prefix is wrapped; a product at precedence 130 is
		// printed inside parentheses after "e^".
		return "e^" + (operand.precedence() < 180 ? "("+s+")" : s);
	}
}
