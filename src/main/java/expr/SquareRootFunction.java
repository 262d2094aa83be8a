/*
 * Square root, built as a Root of degree two and printed as sqrt(...).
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

public class SquareRootFunction extends Root {

	public SquareRootFunction(Expression arg) {
		super(arg, IntNum.TWO);
		name = "sqrt";
	}

	public static final SquareRootFunction SQUARE_ROOT = new SquareRootFunction(IntNum.TWO);
	public static final SquareRootFunction CUBE_ROOT = new SquareRootFunction(IntNum.THREE);
	
	@Override
	protected AbstractNumber evaluateRoot(AbstractNumber value, CalcContext ctx) throws ExpressionException {
		// Only non-negative reals take the Math.sqrt path in double precision; for example, 2
		// gives about 1.4142 as a DoubleNum. Negative reals and complex values fall through to
		// Root's evaluateRoot.
		if( value instanceof RealNumber && value.signum2() >= 0 ) {
			double arg = NumberOps.toDouble(value);
			return new DoubleNum(Math.sqrt(arg));
		}
		else
			return super.evaluateRoot(value, ctx);
	}

	// ---- Parametrization
	
	public SquareRootFunction(Expression arg, ParseOperation po) {
		super(arg, IntNum.TWO, po);
		name = "sqrt";
	}

	@Override
	public String format2(boolean fmt) {
		// The operand is formatted with the same flag and wrapped in sqrt(...), replacing Root's
		// own formatting.
		return "sqrt(" + operand.format2(fmt) + ")";
	}

}
