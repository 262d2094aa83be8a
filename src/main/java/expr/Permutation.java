/*
 * Evaluates and simplifies nPr, the count of ordered choices of k items from n, for a two-argument
 * list. The flow matches the binomial case. simplify2 folds the call to a number once every
 * simplified argument is an IntNum. evaluate narrows integer-valued results to IntNum and calls
 * permutations, which multiplies in BigInteger. Rendering and differentiation throw an
 * ExpressionException.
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

public class Permutation extends ListCall<Expression, AbstractNumber> implements Expression {

	public Permutation(List<Expression> args) {
		super("nPr", args);
	}

	public Permutation(List<Expression> args, ParseOperation parentOp) {
		super("nPr", args, parentOp);
	}

	@Override
	public Expression substitute(Variable var,
			app.expression.Expression newExpr) throws ExpressionException {
		// Arguments are substituted one by one, and the rebuilt node carries no parent operation.
		List<Expression> copy = new ArrayList<Expression>(
				args.size());
		for (Expression arg : args) {
			copy.add(arg.substitute(var, newExpr));
		}
		return new Permutation(copy);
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
		Permutation productExpr = new Permutation(copy);
		// Evaluation with a null context happens only when every simplified argument is an IntNum.
		if (areAllNumbers)
			return productExpr.evaluate(null);
		return productExpr;
	}
	@Override
	public app.expression.Expression simplify() throws ExpressionException {
		return simplify2();
	}

	protected static AbstractNumber permutations(IntNum n, IntNum k)
			throws ExpressionException {
		BigInteger ni = n.getValue();
		// Negative inputs and any n over 1000 (as read through longValue) are rejected. Then k=0
		// gives 1, and n=0 with k>0 gives 0.
		if (n.signum2() < 0 || k.signum2() < 0 || ni.longValue() > 1000L) {
			throw new ExpressionException(
					"Invalid arguments");
		}
		if (k.signum2() == 0)
			// n P 0
			return IntNum.ONE;
		else if (n.signum2() == 0)
			// 0 P k
			return IntNum.ZERO;
		// A k larger than n yields 0, and a k equal to n yields n!, computed by factorial on
		// IntNum.
		int nk = n.compareTo(k);
		if (nk < 0)
			return IntNum.ZERO;
		else if (nk == 0)
			return n.factorial();
		// The loop multiplies the k factors from n-k+1 up to n. For n=5, k=2, r and result start
		// at 4, and one pass sets r=5 and result=20.
		BigInteger r = ni.subtract(k.getValue()).add(BigInteger.ONE);
		BigInteger result = r;
		while (r.compareTo(ni) < 0) {
			r = r.add(BigInteger.ONE);
			result = result.multiply(r);
		}
		return new IntNum(result);
	}

	@Override
	public AbstractNumber evaluate(CalcContext context)
			throws ExpressionException {
		// Exactly two arguments are required; a missing list or the wrong count raises an
		// ExpressionException before anything is evaluated.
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
		
		// After narrowing, a non-integer n or k raises "Expected integer".
		if ((nA instanceof IntNum) && (kA instanceof IntNum))
			return permutations((IntNum)nA, (IntNum)kA);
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
