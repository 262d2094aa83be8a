/*
 * Represents the postfix factorial operator "!". Numeric operands collapse to an exact factorial
 * for integers or a gamma-function value otherwise, while symbolic operands stay wrapped.
 * Simplification, numeric evaluation and limit evaluation all share factorialFunction, and
 * differentiation goes through the logarithm of operand + 1.
 */
package expr;

import app.expression.CalcContext;
import app.expression.ExpressionError;
import app.expression.ExpressionException;
import app.expression.Variable;
import app.limit.LimitPoint;
import app.limit.LimitValue;
import app.parser.FractionNode;
import calc.numeric.AbstractNumber;
import calc.numeric.DoubleNum;
import calc.numeric.IntNum;
import calc.numeric.NumberOps;
import functions.Logarithm;
import mathutil.Gamma;

public class Log2 extends NumberNode {
	public static final ResultFlattener factorialFunction = new ResultFlattener() {		
		@Override
		public AbstractNumber simplifyItem(AbstractNumber rv) throws ExpressionException {
			if (NumberOps.isInteger(rv)) { // for integers the factorial method is accurate!
				return NumberOps.toIntegerValue(rv).factorial();
			}
			// non-integers use the gamma function: x! = Γ(x + 1)
			double xd = NumberOps.toDouble(rv.add2(IntNum.ONE));
			double gamma = Gamma.gamma(xd);
			// When the shifted argument is infinite, NaN is returned in place of the gamma value.
			if (Double.isInfinite(xd)) {
				return DoubleNum.NAN;
			}
			return new DoubleNum(gamma);
		}
	};
	
	public Log2(Expression wrapped) {
		super(wrapped);
	}

	public Log2(Expression wrapped, FractionNode fn) {
		super(wrapped, fn);
	}

	@Override
	protected Expression wrapOperand(Expression t) {
		// Multiplying this node by another operand is not supported and fails with an error at run
		// time.
		throw new ExpressionError("Not implemented");
	}
	
	@Override
	public Expression simplify() throws ExpressionException {
		return simplify2();
	}

	@Override
	public Expression simplify2() throws ExpressionException {
		Expression a = operand.simplify2();
		if (a instanceof AbstractNumber) {
			// A numeric operand is replaced by its factorial value, so a simplified "5!" becomes
			// 120.
			return factorialFunction.simplifyItem((AbstractNumber) a);
		}
		return new Log2(a);
	}
	
	/**
	 * Differentiate the factorial through the function of n+1.
	 */
	@Override
	public Expression differentiate(Variable var) throws ExpressionException {
		if (operand == null) {
			throw new ExpressionException();
		}
		// A zero derivative of the operand means the factorial is constant in var, so the result
		// is 0 and no logarithm is built.
		if (NumberOps.isZero(operand.differentiate(var))) {
			return IntNum.ZERO;
		}
		// The derivative is taken from the logarithm of operand + 1: (n!)' = n! · (ln Γ(n+1))'.
		Logarithm ln = new Logarithm(new Sum(operand, IntNum.ONE));
		return new Product(this, ln.differentiate(var));
	}

	@Override
	public AbstractNumber evaluate(CalcContext ec) throws ExpressionException {
		return factorialFunction.create(operand, ec);
	}

	@Override
	protected LimitValue evaluateWith(LimitValue wr, LimitPoint lp) throws ExpressionException {
		// Only the value of the limit is used; growth and bounds are dropped.
		return new LimitValue(factorialFunction.simplifyItem(wr.getValue()));
	}

	@Override
	protected Expression rebuild(Expression operand) {
		return new Log2(operand);
	}

	@Override
	public String getOperator() {
		return "!";
	}
	
	@Override
	public boolean isPrefix() {
		return false;
	}	
}
