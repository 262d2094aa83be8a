package calc.numeric;

import algebra.Polynomial;
import algebra.SumExpr;
import app.expression.ExpressionError;
import app.expression.ExpressionException;
import calc.format.FormatOptions;
import expr.Expression;
import math.expr.collection.ExpressionCollection;
import measure.Quantity;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;

public abstract class NumberOps {

	/**
	 * Tests if operand is value with no fraction.
	 * @param operand
	 * @return true if operand is integer value.
	 */
	public static boolean isInteger(Expression operand) {
		if (operand instanceof IntNum) {
			return true;
		}
		if (operand instanceof RationalNum) {
			// A fraction is integral when it reduces to an IntNum, such as 6/3.
			if (  ((RationalNum) operand).simplify2()instanceof IntNum) {
				return true;
			}
		}
		if (operand instanceof DecimalNumber) {
			BigDecimal value = ((DecimalNumber) operand).value;
			// Trailing zeros are stripped before the scale test. So 2.500 keeps scale 1 and fails,
			// while 300 becomes 3E+2 with scale -2 and passes; zero is accepted directly.
			if (value.signum()==0 || value.stripTrailingZeros().scale() <= 0) {
				return true;
			}
		}
		if (operand instanceof DoubleNum) {
			double dvalue=((DoubleNum)operand).value;
			// A double is integral when truncating it to long leaves it unchanged; fractions and
			// NaN fail.
			if (dvalue==(long) dvalue)
				return true;
		}
		if (operand instanceof Quantity) {
			return isInteger(((Quantity) operand).getValue());
		}
		if (operand instanceof ComplexValue) {
			ComplexValue c = (ComplexValue) operand;
			if (isInteger(c.real) && isZero(c.imaginary))
				return true;
		}
		return false;
	}

	public static boolean isOne(Expression operand) {
		if (operand instanceof IntNum) {
			return ((IntNum) operand).numericallyEquals(IntNum.ONE);
		}
		if (operand instanceof RationalNum) {
			return ((RationalNum) operand).simplify2().numericallyEquals(IntNum.ONE);
		}
		if (operand instanceof DecimalNumber) {
			return ((DecimalNumber) operand).simplify2().numericallyEquals(IntNum.ONE);
		}
		if (operand instanceof DoubleNum) {
			double dvalue=((DoubleNum)operand).value;
			if (dvalue==1D)
				return true;
		}
		if (operand instanceof Quantity) {
			return isOne(((Quantity) operand).getValue());
		}
		if (operand instanceof ComplexValue) {
			ComplexValue c = (ComplexValue) operand;
			if (isOne(c.real) && isZero(c.imaginary))
				return true;
		}
		if (operand instanceof algebra.Expression) {
			// Symbolic expressions are simplified first and only a numeric result is tested. A
			// simplification error or a non-number result gives false.
			try {
				operand = ((algebra.Expression) operand).simplify2();
				if (operand instanceof AbstractNumber)
					return isOne(operand);
			} catch (ExpressionException ex) {
				// Do nothing.
			}
			return false;
		}
		if (operand instanceof Polynomial) {
			Polynomial poly = (Polynomial) operand;
			// A polynomial counts as one only when it has no variables and its constant is one.
			if (poly.getVariables().size()==0)
				return isOne(poly.getConstant());
		} else if (operand instanceof SumExpr) {
			SumExpr sum = (SumExpr) operand;
			int count = sum.termCount();
			if (count==1) {
				return isOne(sum.getTerms().get(0));
			}
		}
		return false;
	}

	public static boolean isZero(Expression operand) {
		if (operand instanceof IntNum) {
			return ((IntNum) operand).value.signum() == 0;
		} else if (operand instanceof RationalNum) {
			RationalNum frac = (RationalNum) operand;
			// A zero denominator excludes the value, so 0/0 is not zero.
			if (frac.numerator.signum() != 0 || frac.denominator.signum() == 0) {
				return false;
			}
			return true;
		} else if (operand instanceof DecimalNumber) {
			return ((DecimalNumber) operand).signum2()==0;
		}
		if (operand instanceof DoubleNum) {
			double dvalue=((DoubleNum)operand).value;
			if (dvalue==0D)
				return true;
		}
		if (operand instanceof Quantity) {
			return isZero(((Quantity) operand).getValue());
		}
		if (operand instanceof ComplexValue) {
			ComplexValue c = (ComplexValue) operand;
			if (isZero(c.real) && isZero(c.imaginary))
				return true;
		}
		if (operand instanceof algebra.Expression) {
			try {
				operand = ((algebra.Expression) operand).simplify2();
				if (operand instanceof AbstractNumber)
					return isZero(operand);
			} catch (ExpressionException ex) {
				// Do nothing.
			}
			return false;
		}
		if (operand instanceof Polynomial) {
			Polynomial poly = (Polynomial) operand;
			return isZero(poly.getConstant());
		} else if (operand instanceof SumExpr) {
			SumExpr sum = (SumExpr) operand;
			int count = sum.termCount();
			// An empty sum is zero; a single-term sum is decided by that term.
			if (count==0)
				return true;
			else if (count==1) {
				return isZero(sum.getTerms().get(0));
			}
		}

		return false;
	}

	/**
	 * Rounds decimals, doubles, quantities, complex values and collection items to the given
	 * context; integers and fractions come back unchanged.
	 */
	public static AbstractNumber roundTo(AbstractNumber numberValue,MathContext mathContext) {
		if (numberValue instanceof DecimalNumber) {
			DecimalNumber decimal=(DecimalNumber) numberValue;

			 BigDecimal value = decimal.getValue().round(mathContext);
			 numberValue = new DecimalNumber(value,decimal.getNotation(),decimal.isInexact());
		} else if (numberValue instanceof DoubleNum) {
			double dvalue=((DoubleNum)numberValue).doubleValue();
			if (!Double.isInfinite(dvalue) && !Double.isNaN(dvalue)) {
				// The double is rounded through its shortest decimal text, so 3.14159 at three
				// digits becomes 3.14. NaN and infinities are kept as they are.
				BigDecimal decimal = new BigDecimal(Double.toString(dvalue),mathContext);
				numberValue = new DoubleNum(decimal.doubleValue());
			}
		} else if (numberValue instanceof Quantity) {
			Quantity quant = (Quantity) numberValue;
			// Only the value is rounded and the quantity is rebuilt by withValue; this branch
			// returns at once.
			return quant.withValue((RealNumber) roundTo(quant.getValue(), mathContext));
		} else if (numberValue instanceof ComplexNumber) {
			ComplexNumber c = (ComplexNumber) numberValue;
			numberValue = new ComplexNumber((RealNumber) roundTo(c.getReal2(),mathContext)
					,(RealNumber) roundTo(c.getImag(),mathContext));
		} else if (numberValue instanceof ComplexValue) {
			ComplexValue c = (ComplexValue) numberValue;
			numberValue = new ComplexValue((RealNumber) roundTo(c.getReal(),mathContext)
					,(RealNumber) roundTo(c.getImaginary(),mathContext));
		} else if (numberValue instanceof ExpressionCollection) {
			ExpressionCollection coll = (ExpressionCollection) numberValue;
			List<AbstractNumber> items = new ArrayList<>();
			for (AbstractNumber expr:coll.getItems()) {
				items.add(roundTo(expr, mathContext));
			}
			numberValue = (AbstractNumber) coll.withItems(items);
		}

		return numberValue;
	}

	public static RealNumber doubleToDecimal(DoubleNum value) {
		// BigDecimal.valueOf uses the shortest representation from Double.toString,
		// which gives the cleanest decimal output.
		double fval = value.doubleValue();
		// NaN and infinities have no BigDecimal form, so they stay as the DoubleNum.
		if (Double.isNaN(fval) || Double.isInfinite(fval))
			return value;
		final BigDecimal bd = BigDecimal.valueOf(fval);
		return new DecimalNumber(bd);
	}

	public static RealNumber fractionToNumber(RationalNum ratio) {

		// A zero denominator maps by the numerator's sign: 0/0 to NaN, negative to negative
		// infinity, positive to positive infinity. signum yields only -1, 0 or 1.
		if (ratio.denominator.signum()==0) {
			switch (ratio.numerator.signum()) {
			case 0:{
				return DoubleNum.NAN;
				}
			case -1:{
				return DoubleNum.NEGATIVE_INFINITY;
				}
			case 1:{
				return DoubleNum.POSITIVE_INFINITY;
				}
			default:
				throw new ExpressionError("Unsupported signum: "+ratio.numerator.signum());
			}
		}
		DecimalNumber result = divideToDecimal(ratio);
		return result;
	}

	public static RealNumber toReal(RealNumber real2) {
		if (real2 instanceof IntNum) {
			return new DecimalNumber((IntNum) real2);
		} else if (real2 instanceof RationalNum) {
			return fractionToNumber((RationalNum) real2);
		} if (real2 instanceof DecimalNumber) {
			return real2;
		} else if (real2 instanceof DoubleNum) {
			return real2;
		} else if (real2 instanceof Quantity) {
			// Quantity is real value.
			return real2;
		} else {
			throw new ExpressionError("Unexpected value: "+real2);
		}
	}

	public static DecimalNumber divideToDecimal(RationalNum ratio) {

		// Returns null for a zero denominator; fractionToNumber handles that case before calling
		// here.
		if (ratio.denominator.signum()==0)
			return null;
		BigDecimal numerator = new BigDecimal(ratio.numerator);
		BigDecimal denominator = new BigDecimal(ratio.denominator);
		try {
			// The exact quotient is tried first, so 1/8 gives 0.125; a non-terminating one such as
			// 1/3 throws ArithmeticException.
			return new DecimalNumber(numerator.divide(denominator));
		} catch (ArithmeticException ae) {
			// Not a terminating decimal.
			// The precision grows with the digit counts of numerator and denominator.
			int scale2 = numerator.precision() + (int)Math.ceil(denominator.precision()*10.0/3);
			MathContext precise = DecimalNumber.PRECISE_CONTEXT;
			// For 1/3 the estimate is 1 + ceil(1·10/3) = 5 digits. The larger of this and
			// PRECISE_CONTEXT's precision is used, and the result is flagged with true.
			if (scale2 > precise.getPrecision()) {
				return new DecimalNumber(numerator.divide(denominator, new MathContext(scale2)),true);
			}
			return new DecimalNumber(numerator.divide(denominator, precise),true);
		}
	}

	public static double toDouble(AbstractNumber value) {
		if (value instanceof IntNum) {
			double dval = ((IntNum) value).value.doubleValue();
			// Integers and decimals beyond double range give NaN rather than infinity.
			if (Double.isInfinite(dval))
				return Double.NaN;
			return dval;
		} else if (value instanceof RationalNum) {
			// A zero-denominator fraction first becomes a DoubleNum infinity or NaN, which is
			// returned as is.
			return toDouble(fractionToNumber((RationalNum) value));
		} if (value instanceof DecimalNumber) {
			double dval = ((DecimalNumber) value).value.doubleValue();
			if (Double.isInfinite(dval))
				return Double.NaN;
			return dval;
		}  else if (value instanceof Quantity) {
			// Quantities convert through their base value, not the displayed value.
			return toDouble(((Quantity) value).getBaseValue());
		} else if (value instanceof DoubleNum) {
			return ((DoubleNum)value).value;
		} else if (value instanceof ComplexValue) {
			ComplexValue c = (ComplexValue) value;
			// Only a complex value with zero imaginary part has a double; otherwise NaN. A
			// collection likewise needs exactly one item.
			if (isZero(c.getImaginary())) {
				return toDouble(c.getReal());
			} else {
				return Double.NaN;
			}
		} else if (value instanceof ExpressionCollection) {
			ExpressionCollection coll = (ExpressionCollection) value;
			if (coll.count()==1) {
				return toDouble(coll.getItems().iterator().next());
			} else {
				return Double.NaN;
			}
		} else if (value==null) {
			return Double.NaN;
		} else {
			throw new ExpressionError("Unsupported number value: "+value.getClass());
		}
	}

	public static RationalNum decimalToFraction(DecimalNumber dec) {
		BigDecimal value = dec.getValue();
		// With no fractional digits the value is whole, so 1.2E+3 gives 1200/1. Otherwise the
		// unscaled digits go over a power of ten: 1.25 gives 125/100, unreduced.
		if (value.scale()<=0) {
			return new RationalNum(value.toBigInteger(), BigInteger.ONE);
		}
		return new RationalNum(value.unscaledValue(), BigInteger.TEN.pow(value.scale()));
	}

	public static IntNum toIntegerValue(Expression val) {

		if (val instanceof IntNum) {
			return (IntNum) val;
		} else if (val instanceof RationalNum) {
			// The fraction must reduce to a whole number such as 6/3; otherwise the cast throws
			// ClassCastException.
			return (IntNum) ((RationalNum) val).simplify2();
		} else if (val instanceof DecimalNumber) {
			// Decimals and doubles truncate toward zero: 2.7 gives 2 and -2.7 gives -2.
			BigDecimal dval = ((DecimalNumber) val).value;
			return new IntNum(dval.toBigInteger());
		} else if (val instanceof DoubleNum) {
			BigDecimal dval = BigDecimal.valueOf(((DoubleNum)val).value);
			return new IntNum(dval.toBigInteger());
		} else if (val instanceof Quantity) {
			return toIntegerValue(((Quantity) val).getValue());
		} else if (val instanceof ComplexValue) {
			ComplexValue c = (ComplexValue) val;
			// A nonzero imaginary part falls through to the error below.
			if (isZero(c.imaginary)) {
				return toIntegerValue(c.real);
			}
		}
		throw new ExpressionError("Unexpected value: "+val);
	}

	public static AbstractNumber withPrecision(AbstractNumber numberValue, FormatOptions.Base b) {
		if (numberValue instanceof RationalNum) {
			numberValue = fractionToNumber((RationalNum) numberValue);
			// A zero-denominator fraction yields a DoubleNum, which takes no notation.
			if (numberValue instanceof DecimalNumber) {
				((DecimalNumber)numberValue).setNotation(b);
			}
		} else if (numberValue instanceof IntNum) {
			// Integers stay exact in base DECIMAL; any other base turns them into a DecimalNumber
			// with that notation.
			if (b!=FormatOptions.Base.DECIMAL)
				numberValue = new DecimalNumber(((IntNum) numberValue).value,b);
		} else if (numberValue instanceof DecimalNumber) {
			DecimalNumber dec = (DecimalNumber) numberValue;
			numberValue = new DecimalNumber(dec.getValue(),b,dec.isInexact());
		} else if (numberValue instanceof Quantity) {
			Quantity quan = (Quantity) numberValue;
			RealNumber value = quan.getValue();
			value = (RealNumber) withPrecision(value, b);
			numberValue = quan.withValue(value);
		} else if (numberValue instanceof DoubleNum) {
			double dvalue=((DoubleNum)numberValue).doubleValue();
			if (!Double.isInfinite(dvalue) && !Double.isNaN(dvalue)) {
				BigDecimal decimal = BigDecimal.valueOf(dvalue);
				numberValue = new DecimalNumber(decimal,b);
			}
		} else if (numberValue instanceof ComplexNumber) {
			// Only the magnitude gets the notation and the angle is kept. This branch must precede
			// ComplexValue, its superclass.
			ComplexNumber cn = (ComplexNumber) numberValue;
			RealNumber rp = (RealNumber)withPrecision(cn.getReal2(),b);
			numberValue = new ComplexNumber(rp, cn.getImag());
		} else if (numberValue instanceof ComplexValue) {
			ComplexValue cv = (ComplexValue) numberValue;
			RealNumber rp = (RealNumber)withPrecision(cv.getReal(),b);
			RealNumber ip = (RealNumber)withPrecision(cv.getImaginary(),b);
			numberValue = new ComplexValue(rp, ip);
		}
		return numberValue;
	}

	public static RealNumber fromDouble(double val) {
		if (Double.isInfinite(val) || Double.isNaN(val))
			return new DoubleNum(val);
		// Unlike doubleToDecimal, this rounds the exact binary value to PRECISE_CONTEXT. So 0.1
		// keeps binary error digits up to that precision, and the result is flagged with true.
		DecimalNumber decimal=new DecimalNumber(new BigDecimal(val,DecimalNumber.PRECISE_CONTEXT),true);
		return decimal;
	}
}
