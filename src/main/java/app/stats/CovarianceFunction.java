/*
 * Computes the covariance of two argument lists, where each argument is flattened separately by
 * collectArg. The static computeCovariance holds the arithmetic, and the correlation code reuses
 * it. The sample flag picks the n−1 or n divisor and the name cov or covp.
 */
package app.stats;

import expr.Expression;
import calc.numeric.AbstractNumber;
import calc.numeric.IntNum;
import calc.numeric.RealNumber;
import app.expression.CalcContext;
import app.expression.ExpressionException;
import app.parser.ParseOperation;

import java.util.ArrayList;
import java.util.List;

public class CovarianceFunction extends AggregateFunction {

	/**
	 * When true, the sum of products is divided by n−1. When false, it is divided by n.
	 */
	protected boolean sample;

	public CovarianceFunction(List<Expression> args, boolean bSample) {
		super(bSample ? "cov" : "covp", args);
		this.sample = bSample;
	}

	public CovarianceFunction(List<Expression> args, boolean sample, ParseOperation op) {
		super(sample ? "cov" : "covp", args, op);
		this.sample = sample;
	}

	protected CovarianceFunction withArguments(List<Expression> args) {
		return new CovarianceFunction(args, sample);
	}

	@Override
	protected AbstractNumber compute(List<RealNumber> arg) throws ExpressionException {
		throw new ExpressionException("CovFunc");
	}

	/**
	 * Pairs the values by index, so both lists must be the same length. An empty pair of lists
	 * throws. A single pair throws in sample mode, since dividing by n−1 would be a division by
	 * zero, and returns 0 in population mode.
	 */
	protected static RealNumber computeCovariance(List<RealNumber> arg, List<RealNumber> arg2, boolean sample)
			throws ExpressionException {
		int size = arg.size();
		if (size != arg2.size())
			throw new ExpressionException("Not equal size");
		if (size == 0)
			throw new ExpressionException("Empty");
		if (size == 1) {
			if (sample)
				throw new ExpressionException("Empty");
			return IntNum.ZERO;
		}
		RealNumber avg = MeanFunction.average(arg);
		RealNumber avg2 = MeanFunction.average(arg2);
		int n = arg.size();
		RealNumber res = IntNum.ZERO;
		// Sums the products of each pair's deviations from its own list's mean. For x=(1,3) and
		// y=(2,6) the means are 2 and 4, and the sum is (−1)(−2)+(1)(2) = 4.
		for (int i = 0; i < n; i++) {
			RealNumber ni = arg.get(i).minusReal(avg);
			RealNumber ni2 = arg2.get(i).minusReal(avg2);
			res = res.plusReal(ni.timesReal(ni2));
		}

		// Continuing that example, the sample result is 4/1 = 4 and the population result is 4/2 =
		// 2.
		res = res.divideReal(new IntNum(sample ? n - 1 : n));
		return res;
	}

	protected AbstractNumber covariance(List<RealNumber> arg1, List<RealNumber> arg2) throws ExpressionException {
		return computeCovariance(arg1, arg2, sample);
	}

	@Override
	public AbstractNumber evaluate(CalcContext ctx) throws ExpressionException {
		// Exactly two arguments are required, and they are flattened into separate lists rather
		// than into one.
		if (args == null || args.size() != 2)
			throw new ExpressionException();

		ArrayList<RealNumber> nums = new ArrayList<RealNumber>();
		collectArg(ctx, nums, args.get(0));

		ArrayList<RealNumber> nums2 = new ArrayList<RealNumber>();
		collectArg(ctx, nums2, args.get(1));

		return covariance(nums, nums2);
	}

}
