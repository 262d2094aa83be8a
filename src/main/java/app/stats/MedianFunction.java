/*
 * Returns the median of the flattened argument values by sorting them and taking the middle
 * element, or the average of the two middle elements.
 */
package app.stats;

import expr.Expression;
import calc.numeric.AbstractNumber;
import calc.numeric.IntNum;
import calc.numeric.RealNumber;
import app.expression.ExpressionException;
import app.parser.ParseOperation;

import java.util.Collections;
import java.util.List;

public class MedianFunction extends AggregateFunction {

	public MedianFunction(List<Expression> args) {
		super("median", args);
	}

	public MedianFunction(List<Expression> args, ParseOperation op) {
		super("median", args, op);
	}

	@Override
	protected AbstractNumber compute(List<RealNumber> nums) throws ExpressionException {
		// Sorts the list in place by the natural ordering of RealNumber. The empty check follows,
		// since sorting an empty list does no harm.
		Collections.sort(nums);
		int n = nums.size();
		if (n == 0)
			throw new ExpressionException("Empty");
		if ((n & 1) == 1) {
			// For an odd count such as n=5, the index is (5−1)/2 = 2, which is the third value.
			return nums.get((n - 1) / 2);
		} else {
			// For an even count such as n=4, i is 1, so the result is the mean of the values at
			// indexes 1 and 2.
			int i = (n - 2) / 2;
			return nums.get(i).plusReal(nums.get(i + 1)).divideReal(IntNum.TWO);
		}
	}

	@Override
	protected MedianFunction withArguments(List<Expression> args) {
		return new MedianFunction(args);
	}

}
