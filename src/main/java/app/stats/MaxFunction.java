/*
 * Returns the largest of the flattened argument values, comparing them with compareChecked.
 */
package app.stats;

import expr.Expression;
import calc.numeric.AbstractNumber;
import calc.numeric.RealNumber;
import app.expression.ExpressionException;
import app.parser.ParseOperation;

import java.util.List;

public class MaxFunction extends AggregateFunction {

	public MaxFunction(List<Expression> args) {
		super("max", args);
	}

	public MaxFunction(List<Expression> args, ParseOperation op) {
		super("max", args, op);
	}

	@Override
	protected AbstractNumber compute(List<RealNumber> nums) throws ExpressionException {
		// Starts from the first value, so an empty list makes get(0) throw
		// IndexOutOfBoundsException instead of an ExpressionException.
		RealNumber value = nums.get(0);
		for (int i = 1; i < nums.size(); i++) {
			RealNumber y = nums.get(i);
			// The strict comparison keeps the earliest of several equal maxima. For (2, 7, 7) the
			// first 7 is returned.
			if (value.compareChecked(y) < 0) {
				value = y;
			}
		}
		return value;
	}

	@Override
	protected AggregateFunction withArguments(List<Expression> args) {
		return new MaxFunction(args);
	}

}
