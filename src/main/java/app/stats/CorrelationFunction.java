/*
 * Computes the correlation of two argument lists as their covariance divided by the square root of
 * the product of their two variances. Each of the two arguments is flattened separately, and the
 * sample flag picks the n−1 or n divisor for all three parts. It also picks the name corr or
 * corrp.
 */
package app.stats;

import expr.Expression;
import expr.SquareRootFunction;
import calc.numeric.AbstractNumber;
import calc.numeric.NumberOps;
import calc.numeric.RealNumber;
import app.expression.CalcContext;
import app.expression.ExpressionException;
import app.parser.ParseOperation;

import java.util.ArrayList;
import java.util.List;

// Correlation from the covariance and the variances of both argument lists
public class CorrelationFunction extends AggregateFunction {

	/**
	 * Chooses between the sample divisor (n−1) and the population divisor (n). Because the same
	 * divisor applies to the covariance and to both variances, it cancels in the final ratio.
	 */
	private boolean sample;

	public CorrelationFunction(List<Expression> args, boolean sample) {
		super(sample ? "corr" : "corrp", args);
		this.sample = sample;
	}

	public CorrelationFunction(List<Expression> args, boolean sample, ParseOperation op) {
		super(sample ? "corr" : "corrp", args, op);
		this.sample = sample;
	}

	protected CorrelationFunction withArguments(List<Expression> args) {
		return new CorrelationFunction(args, sample);
	}

	@Override
	protected AbstractNumber compute(List<RealNumber> arg) throws ExpressionException {
		throw new ExpressionException("CorrFunc");
	}

	protected AbstractNumber correlation(List<RealNumber> arg1, List<RealNumber> arg2) throws ExpressionException {
		// The covariance is computed first, so lists of unequal or empty size fail here, before
		// either zero-variance check runs.
		RealNumber r = CovarianceFunction.computeCovariance(arg1, arg2, sample);
		RealNumber n1 = VarianceFunction.computeVariance(arg1, sample);
		if (NumberOps.isZero(n1))
			throw new ExpressionException("Zero varience");
		RealNumber n2 = VarianceFunction.computeVariance(arg2, sample);
		if (NumberOps.isZero(n2))
			throw new ExpressionException("Zero varience");
		// Worked example: x=(1,2,3) and y=(2,4,6) with the sample flag give covariance 2 and
		// variances 1 and 4. The square root of 4 is 2, so the result is 2/2 = 1.
		n1 = n1.timesReal(n2);
		AbstractNumber res = new SquareRootFunction(n1).evaluate(null);
		return r.divide2(res);
	}

	@Override
	public AbstractNumber evaluate(CalcContext ctx) throws ExpressionException {
		// Exactly two arguments are required. Each one is flattened into its own list, and the two
		// lists must then have the same length.
		if (args == null || args.size() != 2)
			throw new ExpressionException();

		ArrayList<RealNumber> nums = new ArrayList();
		collectArg(ctx, nums, args.get(0));

		ArrayList<RealNumber> nums2 = new ArrayList();
		collectArg(ctx, nums2, args.get(1));

		return correlation(nums, nums2);
	}

}
