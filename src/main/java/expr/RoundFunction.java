/*
 * Rounds numbers to an integer or to a given count of decimal digits, in simplification,
 * evaluation and limits. The nested RoundMode walks each number kind down to a BigDecimal or an
 * exact fraction. It leaves the tie rule to two hooks, one for decimals and one for p/q with q >
 * 0. Six static instances supply different tie rules, but the function itself uses only
 * halfAwayFromZero. simplify2 with numeric arguments, evaluate and evaluateRounded all reach
 * roundNumber. roundNumber picks simplifyItem when there is no digit count and applyScaled when
 * there is one.
 */
package expr;

import app.expression.CalcContext;
import app.expression.ExpressionException;
import app.expression.Variable;
import app.limit.LimitPoint;
import app.limit.LimitValue;
import app.parser.ParseOperation;
import calc.numeric.AbstractNumber;
import calc.numeric.ComplexValue;
import calc.numeric.DecimalNumber;
import calc.numeric.DoubleNum;
import calc.numeric.IntNum;
import calc.numeric.NumberOps;
import calc.numeric.RationalNum;
import calc.numeric.RealNumber;
import expr2.ListCall;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import measure.Quantity;

/**
 * {@code round} function with optional digit count.
 *
 * <p>Several rounding modes are provided, differing in how exact halves
 * are resolved.</p>
 */
public class RoundFunction extends ListCall<Expression, AbstractNumber> implements Expression {

	/**
	 * simplifyItem rounds to an integer, and applyScaled rounds to d decimal places. Both round
	 * the two complex parts separately and drop a zero imaginary part. Both keep NaN and infinite
	 * doubles unchanged, keep a Quantity's unit while rounding its value, and throw on any other
	 * number kind.
	 */
	public static abstract class RoundMode extends ResultFlattener {

		// ---- Number rounding
	
		@Override
		public AbstractNumber simplifyItem(AbstractNumber num) throws ExpressionException {
			if( num instanceof ComplexValue ) {
				ComplexValue cv = (ComplexValue) num;
				RealNumber re = (RealNumber) simplifyItem(cv.getReal());
				RealNumber im = (RealNumber) simplifyItem(cv.getImaginary());
				if( NumberOps.isZero(im) )
					return re;
				else
					return new ComplexValue(re, im);
			}
			else if( num instanceof DoubleNum ) {
				// ---- Rounding of double values
				double dval = ((DoubleNum)num).doubleValue();
				if( Double.isNaN(dval) || Double.isInfinite(dval) )
					return num;
	
				// BigDecimal.valueOf goes through the double's shortest decimal string. So 2.5
				// stays exactly 2.5, and halves are seen as ties rather than as binary
				// approximations.
				BigDecimal val = BigDecimal.valueOf(dval);
				BigInteger rounded = roundToInteger(val);
				return new IntNum(rounded);
			}
			else if( num instanceof DecimalNumber ) {
				// ---- Rounding of decimal fraction
				BigDecimal val = ((DecimalNumber)num).getValue();
				BigInteger rounded = roundToInteger(val);
				return new IntNum(rounded);
			}
			else if( num instanceof RationalNum ) {
				RationalNum rat = (RationalNum) num;
				BigInteger p = rat.getNumerator();
				BigInteger q = rat.getDenominator();
				// A zero denominator is passed on as a double instead of being divided, and a zero
				// numerator short-cuts to 0.
				if( q.signum() == 0 ) {
					double dv = NumberOps.toDouble(rat);
					return new DoubleNum(dv);
				}
				else if( p.signum() == 0 ) {
					return IntNum.ZERO;
				}
				// divideRound needs q > 0, because its tie tests compare twice the remainder with
				// q. The sign of a negative denominator is therefore moved to the numerator first.
				if( q.signum() < 0 ) {
					p = p.negate();
					q = q.negate();
				}
	
				BigInteger rounded = divideRound(p, q);
				return new IntNum(rounded);
			}
			else if( num instanceof IntNum ) {
				return num;
			}
			else if( num instanceof Quantity ) {
				Quantity q = (Quantity) num;
				return q.withValue( (RealNumber) simplifyItem(q.getValue()) );
			}
			else {
				throw new ExpressionException("Cannot compute");
			}
		}

		// ---- Number rounding, scaled by power of 10

		public AbstractNumber applyScaled(AbstractNumber num, int d) throws ExpressionException {
			if( num instanceof ComplexValue ) {
				ComplexValue cv = (ComplexValue) num;
				RealNumber re = (RealNumber) applyScaled(cv.getReal(), d);
				RealNumber im = (RealNumber) applyScaled(cv.getImaginary(), d);
				if( NumberOps.isZero(im) )
					return re;
				else
					return new ComplexValue(re, im);
			}
			else if( num instanceof DoubleNum ) {
				// ---- Rounding of double values
				double dval = ((DoubleNum)num).doubleValue();
				if( Double.isNaN(dval) || Double.isInfinite(dval) )
					return num;
	
				BigDecimal val = BigDecimal.valueOf(dval);
				BigDecimal rounded = roundDecimal(val, d);
				return new DecimalNumber(rounded);
			}
			else if( num instanceof DecimalNumber ) {
				// ---- Rounding of decimal fraction
				BigDecimal val = ((DecimalNumber)num).getValue();
				BigDecimal rounded = roundDecimal(val, d);
				return new DecimalNumber(rounded);
			}
			else if( num instanceof RationalNum ) {
				RationalNum rat = (RationalNum) num;
				BigInteger p = rat.getNumerator();
				BigInteger q = rat.getDenominator();
				if( q.signum() == 0 ) {
					double dv = NumberOps.toDouble(rat);
					return new DoubleNum(dv);
				}
				else if( p.signum() == 0 )
					return IntNum.ZERO;
				else if( q.signum() < 0 ) {
					p = p.negate();
					q = q.negate();
				}

				// Scaling turns p/q into p·10^d / q for d > 0, or p / (q·10^-d) for d < 0, so one
				// integer division rounds at the wanted place. For example, 7/3 with d = 2 gives
				// 700/3, rounded to 233, giving 2.33. And 125/2 with d = -1 gives 125/20, rounded
				// to 6, giving 60.
				if( d > 0 )
					p = new BigDecimal(p, -d).toBigInteger();
				else if( d < 0 )
					q = new BigDecimal(q, d).toBigInteger();

				// ---- Rounding of fraction scaled by powers of 10
				BigInteger rounded = divideRound(p, q);
				// The rounded integer is scaled back. With d > 0 it becomes the unscaled value of
				// a DecimalNumber with scale d; with d < 0 it is multiplied by 10^-d.
				if( d > 0 ) {
					BigDecimal res = new BigDecimal(rounded, d);
					return new DecimalNumber(res);
				}
				else if( d < 0 )
					rounded = new BigDecimal(rounded, d).toBigInteger();
				return new IntNum(rounded);
			}
			else if( num instanceof IntNum ) {
				// An integer changes only for negative d, where roundInteger rounds at the tens,
				// hundreds and further places.
				BigInteger val = ((IntNum)num).getValue();
				BigInteger rounded = roundInteger(val, d);
				return new IntNum(rounded);
			}
			else if( num instanceof Quantity ) {
				Quantity q = (Quantity) num;
				return q.withValue( (RealNumber) applyScaled(q.getValue(), d) );
			}
			else {
				throw new ExpressionException("Cannot compute");
			}
		}

		/**
		 * Rounds only when val has more fractional digits than d allows (scale > d); otherwise val
		 * is returned untouched. The point is shifted so the kept digits form the integer part,
		 * which is rounded and then shifted back by giving it scale d. For example, 3.14159 with d
		 * = 2 becomes 314.159, rounds to 314, and gives 3.14. 1234.5 with d = -2 becomes 12.345,
		 * rounds to 12, and gives 12E2, that is 1200.
		 */
		public BigDecimal roundDecimal(BigDecimal val, int d) {
			if( val.scale() > d ) {
				if( d > 0 ) {
					val = val.movePointRight(d);
					BigInteger rounded = roundToInteger(val);
					return new BigDecimal(rounded, d);
				}
				else {
					val = val.movePointLeft(-d);
					BigInteger rounded = roundToInteger(val);
					return new BigDecimal(rounded, d);
				}
			}
			else
				return val;
		}

		/**
		 * For d < 0 the value is shifted -d places to the right of the point, rounded, and scaled
		 * back. Under halfAwayFromZero, 1250 with d = -2 gives 12.50, rounds to 13, and gives
		 * 1300. For d >= 0 an integer has nothing to round.
		 */
		public BigInteger roundInteger(BigInteger val, int d) {
			if( d < 0 ) {
				BigDecimal dec = new BigDecimal(val).movePointLeft(-d);
				val = new BigDecimal( roundToInteger(dec), d).toBigInteger();
			}
			return val;
		}

		/**
		 * Rounds a decimal to an integer under this mode's tie rule.
		 */
		public abstract BigInteger roundToInteger(BigDecimal val);

		/**
		 * Rounds p/q to an integer under the same tie rule; callers pass q > 0. divideAndRemainder
		 * truncates toward zero and leaves the remainder with p's sign, so each mode compares
		 * twice the remainder's size with q to detect halves.
		 */
		public abstract BigInteger divideRound(BigInteger p, BigInteger q);
	}

	public RoundFunction(List<Expression> args) {
		super("round", args);
	}

	@Override
	public app.expression.Expression simplify() throws ExpressionException {
		return simplify2();
	}

	@Override
	public Expression simplify2() throws ExpressionException {
		// Both arguments are simplified first. Rounding happens now only when all of them become
		// numbers; otherwise a new call keeps the simplified arguments. Any argument count other
		// than two is treated as one argument.
		Expression arg = args.get(0).simplify2();
		if( args.size() == 2 ) {
			Expression narg = args.get(1).simplify2();
			if( arg instanceof AbstractNumber && narg instanceof AbstractNumber )
				return roundNumber((AbstractNumber) arg, (AbstractNumber) narg);
			else
				return new RoundFunction( Arrays.asList(arg, narg) );
		}
		else {
			if( arg instanceof AbstractNumber )
				return roundNumber((AbstractNumber) arg, null);
			else
				return new RoundFunction( Arrays.asList(arg) );
		}
	}

	/**
	 * A missing digit count rounds to an integer, and an integer count rounds at that decimal
	 * place. The count must fit in fewer than ten bits, that is -512 to 511. A non-integer count,
	 * or a larger one, throws.
	 */
	protected AbstractNumber roundNumber(AbstractNumber num, AbstractNumber digits) throws ExpressionException {
		if( digits == null ) {
			return halfAwayFromZero.simplifyItem(num);
		}
		else if( NumberOps.isInteger(digits) ) {
			BigInteger nval = NumberOps.toIntegerValue(digits).getValue();
			if( nval.bitLength() < 10 ) {
				int nd = nval.intValue();
				return halfAwayFromZero.applyScaled(num, nd);
			}
		}
		throw new ExpressionException("Not integer digits");
	}

	public RoundFunction(List<Expression> args, ParseOperation po) {
		super("round", args, po);
	}

	@Override
	public Expression substitute(Variable var, app.expression.Expression value) throws ExpressionException {
		// A new call is built only when some argument came back as a different object; otherwise
		// this instance is returned.
		List<Expression> nargs = new ArrayList<>(args.size());
		boolean changed = false;
		for( Expression arg : args ) {
			Expression narg = arg.substitute(var, value);
			nargs.add(narg);
			changed |= narg != arg;
		}
		if( changed )
			return new RoundFunction(nargs);
		return this;
	}

	// ---- Arguments evaluation

	@Override
	public AbstractNumber evaluate(CalcContext ctx) throws ExpressionException {
		// Only one or two arguments are accepted, and every argument is evaluated before any
		// rounding.
		if( args == null || args.size() == 0 ||  args.size() > 2 )
			throw new ExpressionException();

		AbstractNumber arg = args.get(0).evaluate(ctx);
		if( args.size() == 2 ) {
			AbstractNumber soff = args.get(1).evaluate(ctx);
			return roundNumber(arg, soff);
		}
		return roundNumber(arg, null);	
	}



	@Override
	public app.expression.Expression.ValueType type() {
		return app.expression.Expression.ValueType.Number;
	}

	// ---- Limit evaluation
	@Override
	public LimitValue render(LimitPoint point) throws ExpressionException {
		LimitValue value = args.get(0).render(point);
		if( args.size() == 2  ) {
			// The digit count argument is evaluated, but its limit is not supported
			LimitValue digitsArg = args.get(1).render(point);
			digitsArg.isFinite();
			throw new ExpressionException("No limit");
		}
		return evaluateRounded(value, point);
	}

	@Override
	public Expression differentiate(Variable var) throws ExpressionException {
		// The derivative is 0 only when the argument's own derivative is zero; any other
		// derivative throws instead of giving a value.
		Expression df = args.get(0).differentiate(var);
		if( ! NumberOps.isZero(df) )
			throw new ExpressionException("Cannot derive");
		else
			return IntNum.ZERO;
	}

	/**
	 * Picks the side of a jump. The value is rounded as it is when x.isRight() holds, when it is
	 * an integer, or when it is not an exact half (twice it is not an integer). An exact half in
	 * any other case is rounded one below: 2.5 becomes 1.5, which rounds to 2, the value just left
	 * of 2.5.
	 */
	protected LimitValue evaluateRounded(LimitValue value, LimitPoint x) throws ExpressionException {
		AbstractNumber num = value.getValue();
		if( x.isRight() || NumberOps.isInteger(num) || ! NumberOps.isInteger( num.multiply2(IntNum.TWO) ) )
			return new LimitValue(roundNumber(num, null));
		return new LimitValue( roundNumber( num.subtract2(IntNum.ONE), null) );
	}


	// ---- Rounding modes

	public static final RoundMode halfAwayFromZero = new RoundMode() {
		// Ties go toward positive infinity, because BigDecimal's HALF_UP and HALF_DOWN are taken
		// relative to zero. So 2.5 gives 3, but -2.5 gives -2.
		@Override
		public BigInteger roundToInteger(BigDecimal val) {
			BigDecimal rounded;
			if( val.signum() >= 0 )
				rounded = val.setScale(0, RoundingMode.HALF_UP);
			else
				rounded = val.setScale(0, RoundingMode.HALF_DOWN);
			return rounded.toBigInteger();
		}

		@Override
		public BigInteger divideRound(BigInteger p, BigInteger q) {
			// Fractions follow the same rule: a positive half rounds up, and a negative half stays
			// at the truncated quotient. So 5/2 gives 3 and -5/2 gives -2.
			BigInteger[] qr = p.divideAndRemainder(q);
			int signum = qr[1].signum();
			if( signum > 0 ) {
				if( qr[1].shiftLeft(1).compareTo(q) >= 0 )
					qr[0] = qr[0].add(BigInteger.ONE);
			}
			else if( signum < 0 ) {
				if( qr[1].negate().shiftLeft(1).compareTo(q) > 0 )
					qr[0] = qr[0].subtract(BigInteger.ONE);
			}
			return qr[0];
		}
	};

	public static final RoundMode halfTowardZero = new RoundMode() {
		@Override
		public BigInteger roundToInteger(BigDecimal val) {
			BigDecimal rounded;
			if( val.signum() >= 0 )
				rounded = val.setScale(0, RoundingMode.HALF_DOWN);
			else
				rounded = val.setScale(0, RoundingMode.HALF_UP);
			return rounded.toBigInteger();
		}

		@Override
		public BigInteger divideRound(BigInteger p, BigInteger q) {
			BigInteger[] qr = p.divideAndRemainder(q);
			int signum = qr[1].signum();
			if( signum > 0 ) {
				if( qr[1].shiftLeft(1).compareTo(q) > 0 )
					qr[0] = qr[0].add(BigInteger.ONE);
			}
			else if( signum < 0 ) {
				if( qr[1].negate().shiftLeft(1).compareTo(q) >= 0 )
					qr[0] = qr[0].subtract(BigInteger.ONE);
			}
			return qr[0];
		}
	};

	public static final RoundMode halfDown = new RoundMode() {
		// Ties go toward zero in both directions, so 2.5 gives 2 and -2.5 gives -2. Both remainder
		// tests are strict.
		@Override
		public BigInteger roundToInteger(BigDecimal val) {
			return val.setScale(0, RoundingMode.HALF_DOWN).toBigInteger();
		}

		@Override
		public BigInteger divideRound(BigInteger p, BigInteger q) {
			BigInteger[] qr = p.divideAndRemainder(q);
			int signum = qr[1].signum();
			if( signum > 0 ) {
				if( qr[1].shiftLeft(1).compareTo(q) > 0 )
					qr[0] = qr[0].add(BigInteger.ONE);
			}
			else if( signum < 0 ) {
				if( qr[1].negate().shiftLeft(1).compareTo(q) > 0 )
					qr[0] = qr[0].subtract(BigInteger.ONE);
			}
			return qr[0];
		}
	};

	public static final RoundMode halfUp = new RoundMode() {
		// Ties go away from zero, so 2.5 gives 3 and -2.5 gives -3. Both remainder tests accept
		// equality.
		@Override
		public BigInteger roundToInteger(BigDecimal val) {
			return val.setScale(0, RoundingMode.HALF_UP).toBigInteger();
		}

		@Override
		public BigInteger divideRound(BigInteger p, BigInteger q) {
			BigInteger[] qr = p.divideAndRemainder(q);
			int signum = qr[1].signum();
			if( signum > 0 ) {
				if( qr[1].shiftLeft(1).compareTo(q) >= 0 )
					qr[0] = qr[0].add(BigInteger.ONE);
			}
			else if( signum < 0 ) {
				if( qr[1].negate().shiftLeft(1).compareTo(q) >= 0 )
					qr[0] = qr[0].subtract(BigInteger.ONE);
			}
			return qr[0];
		}
	};

	public static final RoundMode halfEven = new RoundMode() {
		@Override
		public BigInteger roundToInteger(BigDecimal val) {
			return val.setScale(0, RoundingMode.HALF_EVEN).toBigInteger();
		}

		@Override
		public BigInteger divideRound(BigInteger p, BigInteger q) {
			// On an exact half, the truncated quotient moves only when it is odd, so ties land on
			// the even neighbour. So 5/2 gives 2 and 7/2 gives 4.
			BigInteger[] qr = p.divideAndRemainder(q);
			int signum = qr[1].signum();
			if( signum > 0 ) {
				int diff = qr[1].shiftLeft(1).compareTo(q);
				if( diff > 0 )
					qr[0] = qr[0].add(BigInteger.ONE);
				else if( diff == 0 && qr[0].testBit(0) )
					qr[0] = qr[0].add(BigInteger.ONE);
			}
			else if( signum < 0 ) {
				int diff = qr[1].negate().shiftLeft(1).compareTo(q);
				if( diff > 0 )
					qr[0] = qr[0].subtract(BigInteger.ONE);
				else if( diff == 0 && qr[0].testBit(0) )
					qr[0] = qr[0].subtract(BigInteger.ONE);
			}
			return qr[0];
		}
	};

	public static final RoundMode halfOdd = new RoundMode() {
		@Override
		public BigInteger roundToInteger(BigDecimal val) {
			// Ties go to the odd neighbour, and the truncated integer part chooses the half rule.
			// So 2.5 (integer part 2) uses HALF_UP and gives 3, while 3.5 (integer part 3) uses
			// HALF_DOWN and gives 3. Values that are not ties round to the nearest integer either
			// way.
			BigDecimal rounded;
			BigInteger iv = val.toBigInteger();
			if( iv.testBit(0) )
				rounded = val.setScale(0, RoundingMode.HALF_DOWN);
			else
				rounded = val.setScale(0, RoundingMode.HALF_UP);
			return rounded.toBigInteger();
		}

		@Override
		public BigInteger divideRound(BigInteger p, BigInteger q) {
			// On an exact half, the truncated quotient moves only when it is even. So 5/2 gives 3
			// and 7/2 also gives 3.
			BigInteger[] qr = p.divideAndRemainder(q);
			int signum = qr[1].signum();
			if( signum > 0 ) {
				int diff = qr[1].shiftLeft(1).compareTo(q);
				if( diff > 0 )
					qr[0] = qr[0].add(BigInteger.ONE);
				else if( diff == 0 && ! qr[0].testBit(0) )
					qr[0] = qr[0].add(BigInteger.ONE);
			}
			else if( signum < 0 ) {
				int diff = qr[1].negate().shiftLeft(1).compareTo(q);
				if( diff > 0 )
					qr[0] = qr[0].subtract(BigInteger.ONE);
				else if( diff == 0 && ! qr[0].testBit(0) )
					qr[0] = qr[0].subtract(BigInteger.ONE);
			}
			return qr[0];
		}
	};
}
