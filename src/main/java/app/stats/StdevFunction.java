/*
 * Computes the standard deviation as the square root of the variance. The variance comes from the
 * shared static computeVariance, and the sample flag picks the n−1 or n divisor.
 */
package app.stats;

import expr.Expression;
import expr.SquareRootFunction;
import calc.numeric.AbstractNumber;
import calc.numeric.RealNumber;
import app.expression.ExpressionException;
import app.parser.ParseOperation;

import java.util.List;

public class StdevFunction extends AggregateFunction {

	/**
	 * Passed through to computeVariance, and it also picks the name stdev or stdevp.
	 */
	private boolean sample;

	public StdevFunction(List<Expression> args, boolean bSample) {
		super(bSample ? "stdev" : "stdevp", args);
		this.sample = bSample;
	}

	public StdevFunction(List<Expression> args, boolean sample, ParseOperation op) {
		super(sample ? "stdev" : "stdevp", args, op);
		this.sample = sample;
	}

	protected StdevFunction withArguments(List<Expression> args) {
		return new StdevFunction(args, sample);
	}

	@Override
	protected AbstractNumber compute(List<RealNumber> nums) throws ExpressionException {
		// For (2,4,4,4,5,5,7,9) the squared deviations sum to 32, so the population variance is
		// 32/8 = 4 and the result is 2. In sample mode the variance is 32/7.
		RealNumber reg = VarianceFunction.computeVariance(nums, sample);
		return new SquareRootFunction(reg).evaluate(null);
	}

}
