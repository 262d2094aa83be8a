/*
 * Marks a number for binary display. Numeric operands and limit values are passed through
 * NumberOps.withPrecision with FormatOptions.Base.BINARY. Non-numeric operands stay wrapped in a
 * BinFunction until they simplify to a number.
 */
package expr;

import calc.format.FormatOptions;
import app.limit.LimitPoint;
import app.limit.LimitValue;
import app.parser.ParseOperation;
import calc.numeric.AbstractNumber;
import calc.numeric.NumberOps;

public class BinFunction extends UnaryOp {

	public BinFunction(Expression arg) {
		super("bin", arg);
	}

	@Override
	protected Expression simplifyOperand(Expression arg) {
		if( arg instanceof AbstractNumber )
			return applyNumeric((AbstractNumber) arg);
		else
			return new BinFunction(arg);
	}

	@Override
	protected Expression rebuild(Expression narg) {
		// rebuild folds a numeric argument at once, just as simplifyOperand does, so a rebuilt bin
		// never wraps a plain number.
		if( narg instanceof AbstractNumber )
			return applyNumeric((AbstractNumber) narg);
		else
			return new BinFunction(narg);
	}

	public BinFunction(Expression arg, ParseOperation po) {
		super("bin", arg, po);
	}

	@Override
	protected LimitValue transformTex(LimitValue arg, LimitPoint x) {
		return new LimitValue( applyNumeric(arg.getValue()) );
	}

	@Override
	protected Expression wrapOperand(Expression arg) {
		return new BinFunction(arg);
	}

	@Override
	protected AbstractNumber applyNumeric(AbstractNumber arg) {
		return NumberOps.withPrecision(arg, FormatOptions.Base.BINARY);
	}

}
