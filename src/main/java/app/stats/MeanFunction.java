/*
 * Returns the arithmetic mean of the flattened argument values. The static average is also used by
 * the variance and covariance code.
 */
package app.stats;

import expr.Expression;
import calc.numeric.AbstractNumber;
import calc.numeric.IntNum;
import calc.numeric.RealNumber;
import app.parser.ParseOperation;

import java.util.List;

public class MeanFunction extends AggregateFunction {

	/**
	 * The flag only picks the name, mean or avg, and withArguments recovers it by comparing that
	 * name with "mean".
	 */
	public MeanFunction(List<Expression> args, boolean bMean2) {
		super(bMean2 ? "mean" : "avg", args);
	}

	public MeanFunction(List<Expression> args, boolean bMean2, ParseOperation op) {
		super(bMean2 ? "mean" : "avg", args, op);
	}

	@Override
	protected AbstractNumber compute(List<RealNumber> values) {
		RealNumber avg = average(values);
		return avg;
	}

	/**
	 * Sums from the first element and then divides by the count, for example (2, 4, 9) gives 15/3
	 * = 5. The list must not be empty, because get(0) comes first.
	 */
	protected static RealNumber average(List<RealNumber> values) {
		RealNumber avg = values.get(0);
		int size = values.size();
		for (int i = 1; i < size; i++) {
			avg = avg.plusReal(values.get(i));
		}
		avg = avg.divideReal(new IntNum(size));
		return avg;
	}

	@Override
	protected AggregateFunction withArguments(List<Expression> args) {
		return new MeanFunction(args, "mean".equals(name));
	}

}
