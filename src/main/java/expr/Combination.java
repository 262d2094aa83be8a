/*
 * Evaluates and simplifies the binomial coefficient nCr for a two-argument list, where the first
 * argument is n and the second is k. simplify2 simplifies each argument and, once every argument
 * is an IntNum, folds the call into a number through evaluate. evaluate narrows integer-valued
 * results to IntNum and passes them to combinations, which counts in BigInteger. Rendering and
 * differentiation raise an ExpressionException.
 */
package expr;

import app.expression.CalcContext;
import app.expression.ExpressionException;
import app.expression.Variable;
import app.limit.LimitPoint;
import app.limit.LimitValue;
import app.parser.ParseOperation;
import calc.numeric.AbstractNumber;
import calc.numeric.IntNum;
import calc.numeric.NumberOps;
import expr2.ListCall;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class Combination extends ListCall<Expression, AbstractNumber> implements Expression {

	public Combination(List<Expression> args) {
		super("nCr", args);
	}

	public Combination(List<Expression> args, ParseOperation parentOp) {
		super("nCr", args, parentOp);
	}

	@Override
	public Expression substitute(Variable var,
			app.expression.Expression newExpr) throws ExpressionException {
		// Each argument is substituted on its own, and the new node is built without a parent
		// operation.
		List<Expression> copy = new ArrayList<Expression>(
				args.size());
		for (Expression arg : args) {
			copy.add(arg.substitute(var, newExpr));
		}
		return new Combination(copy);
	}

	@Override
	public Expression simplify2() throws ExpressionException {
		if (args == null)
			throw new ExpressionException();
		List<Expression> copy = new ArrayList<Expression>(
				args.size());
		boolean areAllNumbers = true;
		for (Expression arg : args) {
			Expression simp = arg.simplify2();
			if (!(simp instanceof IntNum))
				areAllNumbers = false;
			copy.add(simp);
		}
		Combination productExpr = new Combination(copy);
		// Only an all-IntNum argument list is evaluated here, with a null context, since every
		// argument is already a number.
		if (areAllNumbers)
			return productExpr.evaluate(null);
		return productExpr;
	}
	@Override
	public app.expression.Expression simplify() throws ExpressionException {
		return simplify2();
	}

	protected static IntNum combinations(IntNum n, IntNum k)
			throws ExpressionException {
		// A negative n or k is refused before any arithmetic, and so is an n above 1000 as read
		// through longValue.
		if (n.signum2() < 0 || k.signum2() < 0 || n.getValue().longValue() > 1000L) {
			throw new ExpressionException(
					"Invalid arguments");
		}
		if (k.signum2() == 0)
			// n C 0
			return IntNum.ONE;
		else if (n.signum2() == 0)
			// 0 C k
			return IntNum.ZERO;
		// After the zero cases, k greater than n gives 0 and k equal to n gives 1, so the loop
		// below only runs for 0 < k < n.
		int nk = n.compareTo(k);
		if (nk < 0)
			return IntNum.ZERO;
		else if (nk == 0)
			return IntNum.ONE;
		BigInteger interm = k.getValue();
		// The loop builds (n-k+1)(n-k+2)...n and divides by 2..k step by step; after i steps the
		// value is a product of i consecutive integers over i!, so every division is exact. For
		// n=5, k=2, result starts at 4, then one=2 and r=5 give 20/2 = 10.
		BigInteger result = n.getValue().subtract(interm).add(BigInteger.ONE);
		BigInteger r = result;
		BigInteger one = BigInteger.ONE;
		while (one.compareTo(interm) < 0) {
			one = one.add(BigInteger.ONE);
			r = r.add(BigInteger.ONE);
			result = result.multiply(r);
			result = result.divide(one);
		}
		return new IntNum(result);
	}

	@Override
	public AbstractNumber evaluate(CalcContext context)
			throws ExpressionException {
		// Exactly two arguments are required, and a missing list or the wrong count fails before
		// any evaluation.
		if (args == null || args.size() != 2)
			throw new ExpressionException();
		List<AbstractNumber> copy = new ArrayList<AbstractNumber>(
				args.size());
		for (Expression arg : args) {
			copy.add(arg.evaluate(context));
		}
		AbstractNumber nA, kA;
		nA = copy.get(0);
		kA = copy.get(1);

		if (NumberOps.isInteger(nA))
			nA = NumberOps.toIntegerValue(nA);
		if (NumberOps.isInteger(kA))
			kA = NumberOps.toIntegerValue(kA);
		
		// Both values must be IntNum after narrowing; otherwise "Expected integer" is raised.
		if ((nA instanceof IntNum) && (kA instanceof IntNum))
			return combinations((IntNum)nA, (IntNum)kA);
		else
			throw new ExpressionException("Expected integer");
	}

	@Override
	public ValueType type() {
		return ValueType.Number;
	}

	@Override
	public LimitValue render(LimitPoint point) throws ExpressionException {
		throw new ExpressionException("Not supported");
	}

	@Override
	public Expression differentiate(Variable obj) throws ExpressionException {
		throw new ExpressionException("Not supported");
	}

}
