/*
 * Cube root, built as a Root of degree three and printed as cbrt(...).
 */
package expr;

import app.expression.CalcContext;
import app.expression.ExpressionException;
import app.parser.ParseOperation;
import calc.numeric.AbstractNumber;
import calc.numeric.DoubleNum;
import calc.numeric.IntNum;
import calc.numeric.NumberOps;
import calc.numeric.RealNumber;

public class CubeRootFunction extends Root {

	public CubeRootFunction(Expression arg) {
		super(arg, IntNum.THREE);
		// name is assigned after the Root constructor has run, so the function reads as cbrt.
		name = "cbrt";
	}

	@Override
	protected AbstractNumber evaluateRoot(AbstractNumber value, CalcContext ctx) throws ExpressionException {
		// Any real, negative values included, goes through Math.cbrt in double precision. So
		// cbrt(-8) gives DoubleNum -2.0, and exact inputs come back as doubles. Every other value
		// uses Root's general evaluation.
		if( value instanceof RealNumber ) {
			double arg = NumberOps.toDouble(value);
			return new DoubleNum(Math.cbrt(arg));
		}
		else
			return super.evaluateRoot(value, ctx);
	}

	// ---- Parametrization

	public CubeRootFunction(Expression arg, ParseOperation po) {
		super(arg, IntNum.THREE, po);
		name = "cbrt";
	}

	@Override
	public String format2(boolean fmt) {
		return "cbrt(" + operand.format2(fmt) + ")";
	}

}
