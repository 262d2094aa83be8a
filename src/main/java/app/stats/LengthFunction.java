/*
 * Counts how many real values the arguments flatten to, so a wrapped matrix contributes one count
 * per non-null element.
 */
package app.stats;

import expr.Expression;
import calc.numeric.AbstractNumber;
import calc.numeric.IntNum;
import calc.numeric.RealNumber;
import app.parser.ParseOperation;

import java.util.List;

public class LengthFunction extends AggregateFunction {

	public LengthFunction(List<Expression> args) {
		super("length", args);
	}

	public LengthFunction(List<Expression> args, ParseOperation op) {
		super("length", args, op);
	}

	@Override
	protected AbstractNumber compute(List<RealNumber> arg) {
		// For example, a plain number plus an argument wrapping a three-element vector gives 4.
		return new IntNum(arg.size());
	}

	@Override
	protected AggregateFunction withArguments(List<Expression> args) {
		return new LengthFunction(args);
	}
}
