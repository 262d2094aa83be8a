/*
 * Computes the sign of a value: -1, 0 or 1 for reals, and the value divided by its modulus for
 * complex values. A flag turns a real zero into NaN. Numeric evaluation, numeric operands and
 * limit values that are not zero all use applyNumeric. A zero limit is settled from how the
 * operand behaves at the limit point. Copies built by simplifyOperand and wrapOperand carry the
 * flag over.
 */
package expr;

import app.expression.ExpressionException;
import app.limit.LimitPoint;
import app.limit.LimitValue;
import app.parser.ParseOperation;
import calc.numeric.AbstractNumber;
import calc.numeric.ComplexNumber;
import calc.numeric.ComplexValue;
import calc.numeric.DoubleNum;
import calc.numeric.IntNum;
import calc.numeric.NumberOps;
import calc.numeric.RealNumber;

public class SignFunction extends UnaryOp {

	/**
	 * When true, a real zero gives NaN rather than 0. AbsFunction builds its sign factor this way.
	 */
	private boolean zeroIsNaN;

	public SignFunction(Expression arg, boolean zeroIsNaN) {
		super("sgn", arg);
		this.zeroIsNaN = zeroIsNaN;
	}

	@Override
	protected AbstractNumber applyNumeric(AbstractNumber arg) {
		if( arg instanceof ComplexValue ) {
			if( arg instanceof ComplexNumber ) {
				ComplexNumber c = (ComplexNumber) arg;
				return new ComplexNumber(IntNum.ONE, c.getImag());
			}
			else {
				ComplexValue c = (ComplexValue) arg;
				RealNumber re = c.getReal();
				RealNumber im = c.getImaginary();
				// Complex values lying on an axis reduce to a real sign. A zero imaginary part
				// gives the sign of the real part. A zero real part gives i times the sign of the
				// imaginary part, so 0-5i gives -i.
				if( NumberOps.isZero(im) )
					return applyNumeric(re);
				else if( NumberOps.isZero(re) )
					return new ComplexValue(IntNum.ZERO, (RealNumber) applyNumeric(im));
				else {
					// Otherwise both parts are divided by the modulus in doubles, so 3+4i gives
					// 0.6+0.8i.
					double dre = NumberOps.toDouble(re);
					double dim = NumberOps.toDouble(im);
					double mod = NumberOps.toDouble( AbsFunction.absComplex(c) );
					return new ComplexValue(
							new DoubleNum(dre / mod), new DoubleNum(dim / mod) );
				}
			}
		}
		else {
			int sgn = ((RealNumber)arg).signum2();
			if( zeroIsNaN && sgn == 0 )
				return new DoubleNum(Double.NaN);
			else
				return new IntNum(sgn);
		}
	}


	// ---- Extrapolation

	/**
	 * For a constant limit value the sign is taken from how the operand behaves
	 * at the limit point. Where that gives zero, the result is zero if the
	 * operand's derivative simplifies to a number, and NaN otherwise.
	 */
	@Override
	protected LimitValue transformTex(LimitValue arg, LimitPoint x) throws ExpressionException {
		AbstractNumber value = arg.getValue();
		if( arg.isZero() ) {
			int comp = ProductExpression.exponentOf(x, operand);
			if( comp > 0 )
				return new LimitValue(IntNum.ONE);
			else if( comp < 0 )
				return new LimitValue(IntNum.ONE.negate2());
			else if( comp == 0 ) {
				Expression darg = operand.differentiate(x.getVariable()).simplify2();
				return darg instanceof AbstractNumber ?
						LimitValue.ZERO : LimitValue.NOT_A_NUMBER;
			}
		}
		// Limit values that are not zero take the plain sign of arg.getValue().
		return new LimitValue(applyNumeric(value));
	}

	// ---- Symbolic simplifications

	@Override
	protected Expression simplifyOperand(Expression arg) {
		// The flag passes to the new wrapper, so a symbolic operand keeps its zero handling.
		if( arg instanceof AbstractNumber )
			return applyNumeric((AbstractNumber) arg);
		else
			return new SignFunction(arg, zeroIsNaN);
	}

	@Override
	protected Expression rebuild(Expression narg) {
		if( NumberOps.isZero(narg) )
			return IntNum.ZERO;
		return IntNum.ZERO;
	}

	public SignFunction(Expression arg, boolean zeroIsNaN, ParseOperation po) {
		super("sgn", arg, po);
		this.zeroIsNaN = zeroIsNaN;
	}

	@Override
	protected Expression wrapOperand(Expression arg) {
		return new SignFunction(arg, zeroIsNaN);
	}

}
