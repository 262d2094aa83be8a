/*
 * Computes the variance of the flattened argument values as the mean squared deviation from their
 * mean. The static computeVariance is shared by the standard-deviation and correlation code, and
 * the sample flag picks the n−1 or n divisor and the name var or varp.
 */
package app.stats;

import expr.Expression;
import calc.numeric.AbstractNumber;
import calc.numeric.IntNum;
import calc.numeric.RealNumber;
import app.expression.ExpressionException;
import app.parser.ParseOperation;

import java.util.List;

public class VarianceFunction extends AggregateFunction {

	/**
	 * When true, the sum of squares is divided by n−1. When false, it is divided by n.
	 */
	private boolean sample;

	public VarianceFunction(List<Expression> args, boolean bSample) {
		super(bSample ? "var" : "varp", args);
		this.sample = bSample;
	}

	public VarianceFunction(List<Expression> args, boolean sample, ParseOperation op) {
		super(sample ? "var" : "varp", args, op);
		this.sample = sample;
	}

	protected VarianceFunction withArguments(List<Expression> args) {
		return new VarianceFunction(args, sample);
	}

	@Override
	protected AbstractNumber compute(List<RealNumber> nums) throws ExpressionException {
		return computeVariance(nums, sample);
	}

	protected static RealNumber computeVariance(List<RealNumber> arg, boolean sample) throws ExpressionException {
		int size = arg.size();
		if (size == 0)
			throw new ExpressionException("Empty");
		// A single value throws in sample mode, since n−1 would be 0, and gives 0 in population
		// mode. An empty list always throws.
		if (size == 1) {
			if (sample)
				throw new ExpressionException("Empty");
			return IntNum.ZERO;
		}
		RealNumber avg = MeanFunction.average(arg);
		int n = arg.size();
		RealNumber res = IntNum.ZERO;
		// Sums the squared deviations. For (1,2,3) the mean is 2 and the sum is 1+0+1 = 2.
		for (int i = 0; i < n; i++) {
			RealNumber ni = arg.get(i).minusReal(avg);
			res = res.plusReal(ni.timesReal(ni));
		}
		// Continuing that example, the sample result is 2/2 = 1 and the population result is 2/3.
		res = res.divideReal(new IntNum(sample ? n - 1 : n));
		return res;
	}

}
