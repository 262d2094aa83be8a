/*
 * Holds a complex number in polar form: the first field is the magnitude and the second the angle.
 * The constructor computes the inherited rectangular parts as magnitude times the cosine and sine
 * of the angle. Multiplication and division combine magnitudes and angles directly. They then fold
 * a negative magnitude into a half-turn rotation and wrap the angle into the range above minus a
 * half turn up to a half turn. normalizeRange applies the same folding to an existing value, and
 * format2 prints magnitude and angle, using parsed text when it was recorded.
 */
package calc.numeric;

import app.expression.CalcContext;
import app.expression.Expression;
import app.expression.ExpressionError;
import app.parser.ParseInfo;
import app.parser.ParseSequence;
import app.parser.SymbolTable;
import calc.complex.ArgFunction;
import calc.trig.Cos;
import calc.trig.SineFunction;
import expr.AbsFunction;
import measure.AngleMeasure;
import measure.Quantity;

/**
 * number value of magnitude & angle.
 */
public class ComplexNumber extends ComplexValue {

	/**
	 * A half turn as 180 degrees; every angle adjustment here adds, subtracts or scales this
	 * quantity.
	 */
	public static final Quantity halfTurn = new Quantity(new IntNum(180L), AngleMeasure.DEGREE);

	private RealNumber real2,imag;

	public ComplexNumber(RealNumber real, RealNumber imag) {
		super(real.timesReal(Cos.cosValue(imag)), real.timesReal(SineFunction.sineOfValue(imag)));
		real2=real;
		this.imag=imag;
	}

	@Override
	public AbstractNumber simplify2() {
		RealNumber r = real2.simplify2();
		RealNumber i = imag.simplify2();
		// The constructor here passes no formatting on, so rebuilding would drop it; the same
		// object is kept only when nothing would change.
		if (r == real2 && i == imag && formatting == null)
			return this;
		return new ComplexNumber(r,i);
	}


	@Override
	public AbstractNumber coerce(AbstractNumber second) {
		// A real value becomes a complex value with zero angle.
		if (second instanceof RealNumber)
			return new ComplexNumber((RealNumber) second, IntNum.ZERO);

		return second;
	}

	@Override
	public AbstractNumber normalize() {
		// An angle whose double value is within 5E-14 of zero counts as no rotation, and the bare
		// magnitude is returned as a real.
		if (Math.abs(NumberOps.toDouble(this.imag))<5E-14)
			return real2;
		return this;
	}

	@Override
	public ComplexNumber negateImaginary() {

		// Conjugation mirrors the angle; wrapping sends a mirrored half turn, 180 to -180, back to
		// 180.
		RealNumber a2 = imag.negate2();
		a2 = wrapToHalfTurn(a2);
		return new ComplexNumber(real2, a2);
	}

	@Override
	public ComplexNumber divide2(AbstractNumber multiplier) {

		RealNumber mag = real2, ang = imag;
		// Dividing subtracts angles. A plain real only scales the magnitude, and other complex
		// values contribute their absolute value and argument.
		if (multiplier instanceof RealNumber) {
			mag = mag.divideReal((RealNumber) multiplier);
		} else if (multiplier instanceof ComplexNumber) {
			ComplexNumber mark2 = (ComplexNumber) multiplier;
			mag = mag.divideReal(mark2.getReal2());

			ang = ang.minusReal(mark2.getImag());
		} else if (multiplier instanceof ComplexValue) {
			ComplexValue mark2 = (ComplexValue) multiplier;
			mag = mag.divideReal(AbsFunction.absComplex(mark2));

			ang = ang.minusReal(ArgFunction.argComplex(mark2,null));
		} else {
			throw new ExpressionError("Missing multiply case: "+multiplier.getClass());
		}

		// A negative magnitude is made positive by turning the angle half a turn toward zero, as
		// in multiply2.
		if (mag.signum2()<0) {
			mag=mag.negate2();

			if (ang.signum2()<=0) {
				ang = halfTurn.plusReal(ang);
			} else {
				ang = ang.minusReal(halfTurn);
			}
		}

		ang = wrapToHalfTurn(ang);

		return new ComplexNumber(mag, ang);
	}


	@Override
	public ComplexNumber multiply2(AbstractNumber multiplier) {
		RealNumber mag = real2, ang = imag;
		if (multiplier instanceof RealNumber) {
			mag = mag.timesReal((RealNumber) multiplier);
		} else if (multiplier instanceof ComplexNumber) {
			ComplexNumber mark2 = (ComplexNumber) multiplier;
			mag = mag.timesReal(mark2.getReal2());

			ang = ang.plusReal(mark2.getImag());
		} else if (multiplier instanceof ComplexValue) {
			ComplexValue mark2 = (ComplexValue) multiplier;
			mag = mag.timesReal(AbsFunction.absComplex(mark2));

			ang = ang.plusReal(ArgFunction.argComplex(mark2,null));
		} else {
			throw new ExpressionError("Missing multiply case: "+multiplier.getClass());
		}

		// A negative magnitude is made positive by turning the angle half a turn toward zero:
		// magnitude -2 at angle 30 becomes 2 at -150, and at angle -30 becomes 2 at 150.
		if (mag.signum2()<0) {
			mag=mag.negate2();

			if (ang.signum2()<=0) {
				ang = halfTurn.plusReal(ang);
			} else {
				ang = ang.minusReal(halfTurn);
			}
		}

		// Example: 2 at angle 100 times 3 at angle 120 gives 6 at 220, which the wrap turns into 6
		// at -140.
		ang = wrapToHalfTurn(ang);

		return new ComplexNumber(mag, ang);
	}

	@Override
	public ComplexNumber negate2() {
		RealNumber ang;
		// Negation keeps the magnitude and rotates by a half turn: angle 0 becomes 180, 30 becomes
		// -150, and -30 becomes 150.
		if (imag.signum2()<=0) {
			ang = halfTurn.plusReal(imag);
		} else {
			ang = imag.minusReal(halfTurn);
		}
		return new ComplexNumber(real2, ang);
	}

	public ComplexNumber normalizeRange() {
		RealNumber mag = real2, ang = imag;
		if (mag.signum2() < 0) {
			mag = mag.negate2();
			if (ang.signum2()<=0) {
				ang = halfTurn.plusReal(ang);
			} else {
				ang = ang.minusReal(halfTurn);
			}
		}

		ang = wrapToHalfTurn(ang);

		if (mag == real2 && ang == imag)
			return this;

		return new ComplexNumber(mag, ang);
	}

	/**
	 * Removes whole turns so the angle lies above -180 and up to 180. For 450, (450/180 - 1)/2 =
	 * 0.75 rounds up to 1, giving 450 - 360 = 90. For -270, (1 + 1.5)/2 = 1.25 rounds down to 1,
	 * giving -270 + 360 = 90. -180 becomes 180, and 180 stays.
	 */
	protected RealNumber wrapToHalfTurn(RealNumber p2) {

		Quantity ht = halfTurn;
		if (p2.compareTo(ht) > 0) {
			double low_pi_rot = (NumberOps.toDouble(p2.divideReal(ht))-1)/2;
			double ang_mod = Math.ceil(low_pi_rot);
			p2 = p2.minusReal(ht.timesReal(new DoubleNum(2*ang_mod)));
		} else if (p2.signum2() < 0 && p2.compareTo(ht.negate2())<=0) {
			double top_pi_rot = (1-NumberOps.toDouble(p2.divideReal(ht)))/2;
			double ang_mod = Math.floor( top_pi_rot);
			p2 = p2.plusReal(ht.timesReal(new DoubleNum(2*ang_mod)));
		}
		return p2;
	}

	@Override
	public boolean structurallyEquals(AbstractNumber arg) {
		if (arg instanceof ComplexNumber) {
			ComplexNumber op = (ComplexNumber) arg;
			// Magnitude and angle are compared by their own structure, so only another polar value
			// can match.
			if (real2.structurallyEquals(op.real2) && imag.structurallyEquals(op.imag))
				return true;
			return false;
		}
		return false;
	}

	@Override
	public boolean numericallyEquals(AbstractNumber op) {
		if (op instanceof ComplexNumber) {
			ComplexNumber c2 = (ComplexNumber) op;
			return this.real2.numericallyEquals(c2.real2) && imag.numericallyEquals(c2.imag);
		}
		// Other kinds of number fall back to the inherited comparison.
		return super.numericallyEquals(op);
	}

	@Override
	public String format2(boolean verbose) {

		StringBuilder result = new StringBuilder();
		ParseSequence seq = formatting;
		if (seq!=null) {
			// Recorded parse text is reproduced: the magnitude only if an operand was kept, then
			// the node's text followed by the angle.
			if (seq.operand!=null) {
				result.append(real2.format2(verbose));
			}
			ParseInfo p = seq.node;
			if (p!=null && p!=null) {
				result.append(p.text);
				result.append(imag.format2(verbose));
			}
		} else {
			result.append(real2.format2(verbose));
			result.append(SymbolTable.ANGLE.getText());
			result.append(imag.format2(verbose));
		}
		return result.toString();
	}

	
	@Override
	public Expression simplify() {
		return simplify2();
	}
	

	@Override
	public int signum2 ()
	{
		// The sign is that of the magnitude alone; the angle does not affect it.
		return real2.signum2();
	}

	@Override
	public ComplexNumber evaluate(CalcContext ctx) {
		return this;
	}

	public RealNumber getReal2() {
		return real2;
	}

	public RealNumber getImag() {
		return imag;
	}

	@Override
	public int hashCode() {
		// Hashes the same two parts that structurallyEquals compares.
		return real2.hashCode() ^ imag.hashCode();
	}

	@Override
	public boolean isInexact() {
		return real2.isInexact() || imag.isInexact();
	}

	@Override
	public int precedence() {
		return 135;
	}

}
