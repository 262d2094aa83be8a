/*
 * Returns the single most frequent value among the flattened arguments. It fails when two or more
 * values tie for the highest count.
 */
package app.stats;

import expr.Expression;
import calc.numeric.AbstractNumber;
import calc.numeric.RealNumber;
import app.expression.ExpressionException;
import app.parser.ParseOperation;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ModeFunction extends AggregateFunction {

	public ModeFunction(List<Expression> args) {
		super("mode", args);
	}

	public ModeFunction(List<Expression> args, ParseOperation op) {
		super("mode", args, op);
	}

	@Override
	protected AbstractNumber compute(List<RealNumber> nums) throws ExpressionException {
		int n = nums.size();
		if (n == 0)
			throw new ExpressionException("Empty");
		if (n == 1)
			return nums.get(0);

		// occurrence count of each value
		Map<RealNumber, Integer> counts = new TreeMap();
		int max = 1;
		for (RealNumber x : nums) {
			Integer count = counts.get(x);
			if (count == null) {
				counts.put(x, 1);
				continue;
			}
			counts.put(x, count + 1);
			// count is the value before this occurrence, so the running maximum rises to count+1
			// once it reaches the current maximum.
			if (count >= max)
				max = count + 1;
		}
		RealNumber value = null;
		for (Map.Entry<RealNumber, Integer> ent : counts.entrySet()) {
			// For (1,2,2) only 2 reaches the count of 2 and is returned. For (1,2,2,3,3), or for
			// any two or more distinct values that each appear once, a second entry matches and
			// "Duplicate" is thrown.
			if (ent.getValue() == max) {
				if (value != null)
					throw new ExpressionException("Duplicate");
				value = ent.getKey();
			}
		}
		return value;
	}

	@Override
	protected ModeFunction withArguments(List<Expression> args) {
		return new ModeFunction(args);
	}

}
