/*
 * Computes the q-th quantile of the first argument's flattened values, where the second argument
 * gives q between 0 and 1. The values are sorted, and the result interpolates linearly between the
 * two values nearest the fractional index q·(n−1). The inherited compute is not used because
 * evaluate is overridden to read the two arguments separately.
 */
package app.stats;

import expr.Expression;
import calc.numeric.AbstractNumber;
import calc.numeric.DoubleNum;
import calc.numeric.IntNum;
import calc.numeric.NumberOps;
import calc.numeric.RealNumber;
import app.expression.CalcContext;
import app.expression.ExpressionException;
import app.parser.ParseOperation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuantileFunction extends AggregateFunction {

	public QuantileFunction(List<Expression> args) {
		super("quantile", args);
	}

	@Override
	protected AbstractNumber compute(List<RealNumber> arg) throws ExpressionException {
		throw new ExpressionException("CovFunc");
	}

	public QuantileFunction(List<Expression> args, ParseOperation op) {
		super("quantile", args, op);
	}

	@Override
	protected QuantileFunction withArguments(List<Expression> args) {
		return new QuantileFunction(args);
	}

	protected AbstractNumber quantileOf(List<RealNumber> nums, RealNumber q) throws ExpressionException {
		int size = nums.size();
		if (size == 0)
			throw new ExpressionException("Empty");
		// q must lie in [0, 1], which keeps the scaled index within 0..n−1.
		if (q.signum2() < 0)
			throw new ExpressionException("Negative");
		if (q.compareChecked(IntNum.ONE) > 0)
			throw new ExpressionException("Greater than 1");
		Collections.sort(nums);
		int n = size - 1;
		// fractional index into the sorted values
		q = q.timesReal(new IntNum(n));
		double d = NumberOps.toDouble(q);
		// Casting to int truncates, and because q is not negative this gives the floor of the
		// index.
		int i0 = (int) d;
		double d2 = i0;
		// A whole index returns a stored value directly, for example q=1 gives the last value.
		if (d == d2)
			return nums.get(i0);
		// Here the index has a fractional part below n−1, so i0+1 stays within the list.
		i0++;
		RealNumber i = nums.get(i0 - 1);
		// For (10,20,30,40) and q=0.5 the index is 1.5, so the result is 20 + (30−20)·0.5 = 25.
		// The fraction is passed as a DoubleNum.
		RealNumber res = i.plusReal(nums.get(i0).minusReal(i).timesReal(new DoubleNum(d - d2)));
		return res;
	}

	@Override
	public AbstractNumber evaluate(CalcContext ctx) throws ExpressionException {
		// Exactly two arguments are required. Only the first is flattened, and the second must
		// evaluate to a single real number.
		if (args == null || args.size() != 2)
			throw new ExpressionException();

		ArrayList<RealNumber> nums = new ArrayList();
		collectArg(ctx, nums, args.get(0));

		AbstractNumber v = args.get(1).evaluate(ctx);
		if (!(v instanceof RealNumber))
			throw new ExpressionException();

		return quantileOf(nums, (RealNumber) v);
	}

}
