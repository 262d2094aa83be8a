/*
 * Returns the total of all real values the arguments flatten to.
 */
package app.stats;

import expr.Expression;
import calc.numeric.AbstractNumber;
import calc.numeric.RealNumber;
import app.parser.ParseOperation;

import java.util.List;

public class SumFunction extends AggregateFunction {

	public SumFunction(List<Expression> args) {
		super("sum", args);
	}

	public SumFunction(List<Expression> args, ParseOperation op) {
		super("sum", args, op);
	}

	@Override
	protected AbstractNumber compute(List<RealNumber> nums) {
		return total(nums);
	}

	protected static RealNumber total(List<RealNumber> values) {
		// Accumulates from the first element, for example (1, 2, 3) gives 6. An empty list makes
		// get(0) throw IndexOutOfBoundsException.
		RealNumber avg = values.get(0);
		int size = values.size();
		for (int i = 1; i < size; i++) {
			avg = avg.plusReal(values.get(i));
		}
		return avg;
	}

	@Override
	protected AggregateFunction withArguments(List<Expression> args) {
		return new SumFunction(args);
	}

}
