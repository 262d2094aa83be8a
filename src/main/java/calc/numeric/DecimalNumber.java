/*
 * A real number backed by a BigDecimal that tries exact decimal arithmetic first and falls back to
 * a rounded 24-digit result, which it marks as approximate. Each arithmetic method dispatches on
 * the operand's type. IntNum and DecimalNumber operands are handled here, and RationalNum operands
 * are turned into a fraction or a number through NumberOps. Any other type gets this value coerced
 * into its form, and the operation is rerun there. Once either side is approximate, results stay
 * approximate. The notation and the parse label affect only display and simplification.
 */
package calc.numeric;

import app.expression.CalcContext;
import app.expression.Expression;
import app.parser.ParseInfo;
import calc.format.FormatOptions.Base;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import solver.EquationSolver;

public class DecimalNumber extends RealNumber {
	public static final DecimalNumber ZERO = new DecimalNumber(BigDecimal.ZERO);
	/**
	 * Every approximate result is rounded to 24 significant digits with half-even rounding.
	 */
	protected static final MathContext PRECISE_CONTEXT = new MathContext(24, RoundingMode.HALF_EVEN);
	/**
	 * UNNECESSARY rounding makes an exact operation throw ArithmeticException when its result
	 * would need more than 200 digits; the exact paths catch this and fall back to
	 * PRECISE_CONTEXT.
	 */
	protected static final MathContext EXACT_CONTEXT = new MathContext(200, RoundingMode.UNNECESSARY);

	protected BigDecimal value;
	/**
	 * When set, format2 shows this label's text, and evaluate and simplify2 return a copy without
	 * it.
	 */
	protected ParseInfo label;
	/**
	 * Null means default display; simplify2 turns integral values into IntNum only when this is
	 * null.
	 */
	protected Base notation;
	/**
	 * Chooses between the exact and the rounded paths; once true it propagates to every result
	 * derived from this value.
	 */
	protected boolean approximate;

	public DecimalNumber(BigDecimal value) {
		this.value = value;
	}

	@Override
	public AbstractNumber power(AbstractNumber exponent) {
		// An exponent with bitLength below 32 fits in an int, so the BigDecimal power paths apply;
		// larger exponents fall to the double path below.
		if (exponent instanceof IntNum) {
			IntNum intNum = (IntNum) exponent;

			if (intNum.value.bitLength() < 32) {
				int intValue = intNum.value.intValue();

				// Any base to the power zero gives IntNum.ONE, including a zero base.
				if (intValue == 0) {
					return IntNum.ONE;
				} else if (intValue == 1) {
					return this;
				} else if (intValue > 1 && intValue <= 1024 && (value.precision() * intValue) <= 2048) {
					return new DecimalNumber(value.pow(intValue).stripTrailingZeros(), approximate);
				} else if (intValue < 0) {
					int absExp = -intValue;

					// A zero base with a negative exponent skips this block. It reaches Math.pow
					// below, which yields Infinity, and that is returned because the overflow
					// check needs a nonzero base.
					if (absExp <= 1024 && value.signum() != 0) {
						if (!approximate) {
							// exact numbers
							try {
								// Division without a context throws when 1/value does not
								// terminate (1/3), which leads to the rounded path; 1/0.25 gives 4
								// exactly.
								BigDecimal decimal = BigDecimal.ONE.divide(value);

								if (decimal.precision() * absExp <= 2048) {
									BigDecimal decimal1 = decimal.pow(absExp).stripTrailingZeros();
									return new DecimalNumber(decimal1, this.notation, false);
								}
							} catch (ArithmeticException ignored) {
							}
						}

						// BigDecimal.pow with a context accepts the negative exponent directly and
						// rounds to 24 digits.
						BigDecimal decimal = this.value.pow(intValue, PRECISE_CONTEXT);
						return new DecimalNumber(decimal, this.notation, true);
					}
				}
			}

			double exp = this.value.doubleValue();

			// A double of 0 or ±1 while the decimal still has nonzero fractional digits means the
			// conversion lost the value (1.0000000000000000001 becomes 1.0), so the double power
			// would be wrong. A value like 1.0 strips to scale 0 and passes.
			if ((exp == 0 || exp == 1 || exp == -1) && this.value.scale() > 0 && this.value.stripTrailingZeros().scale() > 0) {
				throw new ArithmeticException("Underflow");
			}

			double pow = Math.pow(exp, intNum.value.doubleValue());

			// An infinite result from a nonzero base means the true power exceeds the double
			// range.
			if (Double.isInfinite(pow) && this.value.signum() != 0) {
				throw new java.lang.ArithmeticException("Overflow");
			}

			return new DoubleNum(pow);
		} else if (exponent instanceof RationalNum) {
			RealNumber simplified = ((RationalNum) exponent).simplify2();

			if (simplified instanceof IntNum) {
				return this.power(simplified);
			} else if (simplified instanceof DoubleNum) {
				// The base is converted into the DoubleNum form and raised to the original
				// exponent.
				return simplified.coerceReal(this).power(exponent);
			} else {
				RationalNum rational = (RationalNum) simplified;
				double exp = NumberOps.toDouble(simplified);

				if (this.value.signum() < 0) {
					// With a negative base, an even denominator has no real root, so the power is
					// taken as complex. An odd denominator has a real root: for example, -8^(1/3)
					// computes 8^(1/3) = 2 and negates it because numerator 1 is odd.
					if (!rational.getDenominator().testBit(0)) {
						return new ComplexValue(this, IntNum.ZERO).power(new DoubleNum(exp));
					} else {
						double pow = Math.pow(-value.doubleValue(), exp);
						double d = rational.numerator.testBit(0) ? -pow : pow;
						return new DoubleNum(d);
					}
				} else {
					double doubleValue = this.value.doubleValue();

					if ((doubleValue == 0 || doubleValue == 1 || doubleValue == -1) && this.value.scale() > 0 && this.value.stripTrailingZeros().scale() > 0) {
						throw new ArithmeticException("Underflow");
					} else {
						double pow = Math.pow(doubleValue, exp);
						return new DoubleNum(pow);
					}
				}
			}
		} else if (exponent instanceof DecimalNumber) {
			BigDecimal exp1 = ((DecimalNumber) exponent).value;

			// A negative base with an exponent that has fractional digits goes through
			// ComplexValue.
			if (this.value.signum() < 0 && exp1.scale() > 0) {
				return new ComplexValue(this, IntNum.ZERO).power(exponent);
			} else {
				double doubleValue = this.value.doubleValue();

				if ((doubleValue == 0 || doubleValue == 1 || doubleValue == -1) && this.value.scale() > 0 && this.value.stripTrailingZeros().scale() > 0) {
					throw new ArithmeticException("Underflow");
				} else {
					double pow = Math.pow(doubleValue, exp1.doubleValue());

					if (Double.isInfinite(pow) && this.value.signum() != 0) {
						throw new java.lang.ArithmeticException("Overflow");
					}

					return new DoubleNum(pow);
				}
			}
		} else {
			// For other exponent types, this base is coerced into the exponent's representation
			// and the power is retried there.
			return exponent.coerce(this).power(exponent);
		}
	}

	@Override
	public RealNumber plusReal(RealNumber operand) {
		if (operand instanceof IntNum) {
			BigDecimal decimal = new BigDecimal(((IntNum) operand).value);

			// The exact sum is tried first; if it needs more than 200 digits, the catch falls
			// through to a rounded, approximate result.
			if (!approximate) {
				// exact numbers
				try {
					decimal = this.value.add(decimal, EXACT_CONTEXT);
					return new DecimalNumber(decimal, this.notation, false);
				} catch (ArithmeticException ignored) {
				}
			}

			decimal = this.value.add(decimal, PRECISE_CONTEXT);
			return new DecimalNumber(decimal, this.notation, true);
		} else if (operand instanceof RationalNum) {
			// An approximate value turns the fraction into a number; an exact one becomes a
			// fraction so the sum stays exact.
			if (approximate) {
				return plusReal(NumberOps.fractionToNumber((RationalNum) operand));
			}

			return NumberOps.decimalToFraction(this)
					.plusReal(operand);
		} else if (operand instanceof DecimalNumber) {
			DecimalNumber that = (DecimalNumber) operand;

			// Both operands must be exact for the exact attempt.
			if (!(approximate | that.approximate)) {
				// exact numbers
				try {
					BigDecimal decimal = this.value.add(that.value, EXACT_CONTEXT);
					return new DecimalNumber(decimal, this.notation, false);
				} catch (ArithmeticException ignored) {
				}
			}

			BigDecimal decimal = this.value.add(that.value, PRECISE_CONTEXT);
			return new DecimalNumber(decimal, this.notation, true);
		} else {
			return operand.coerceReal(this).plusReal(operand);
		}
	}

	@Override
	public int compareTo(RealNumber operand) {
		if (operand instanceof IntNum) {
			return this.value.compareTo(new BigDecimal(((IntNum) operand).value));
		} else if (operand instanceof RationalNum) {
			// A fraction is compared through its number form.
			return this.compareTo(NumberOps.fractionToNumber((RationalNum) operand));
		} else if (operand instanceof DecimalNumber) {
			return this.value.compareTo(((DecimalNumber) operand).value);
		} else {
			// Other types compare themselves to this, and the sign is flipped.
			return -operand.compareTo(this);
		}
	}

	@Override
	public RealNumber divideReal(RealNumber operand) {
		if (NumberOps.isZero(operand)) {
			// Double division by zero gives ±Infinity, or NaN for 0/0, and fromDouble wraps it.
			return NumberOps.fromDouble(value.doubleValue() / 0.0);
		} else {
			if (operand instanceof IntNum) {
				BigDecimal decimal = new BigDecimal(((IntNum) operand).value);

				if (!approximate) {
					// exact numbers
					try {
						// Division without a context throws on a non-terminating quotient (1/3),
						// which then goes to 24 rounded digits; 1/4 gives 0.25 exactly.
						BigDecimal decimal1 = this.value.divide(decimal);
						return new DecimalNumber(decimal1, this.notation, false);
					} catch (ArithmeticException ignored) {
					}
				}

				BigDecimal decimal1 = this.value.divide(decimal, PRECISE_CONTEXT);
				return new DecimalNumber(decimal1, this.notation, true);
			} else if (operand instanceof RationalNum) {
				RationalNum rational = (RationalNum) operand;

				if (rational.numerator.signum() == 0) {
					return new DoubleNum(this.value.doubleValue() / NumberOps.toDouble(rational));
				}

				// a / (p/q) is computed as (a·q) / p; for example, 1.5 / (3/4) becomes 6.0 / 3 =
				// 2.0, which is exact.
				BigDecimal decimal = this.value.multiply(new BigDecimal(rational.denominator));
				BigDecimal rhs = new BigDecimal(rational.numerator);

				if (!approximate) {
					// exact numbers
					try {
						BigDecimal decimal1 = decimal.divide(rhs);
						return new DecimalNumber(decimal1, this.notation, false);
					} catch (ArithmeticException ignored) {
						// A non-terminating quotient of exact values is kept exact by redoing the
						// division with this value as a fraction.
						return NumberOps.decimalToFraction(this).divideReal(operand);
					}
				}

				BigDecimal decimal1 = decimal.divide(rhs, PRECISE_CONTEXT);
				return new DecimalNumber(decimal1, this.notation, true);
			} else if (operand instanceof DecimalNumber) {
				DecimalNumber that = (DecimalNumber) operand;
				BigDecimal divisor = that.value;

				if (divisor.signum() == 0) {
					return new DoubleNum(this.value.doubleValue() / divisor.doubleValue());
				}

				if (!(approximate | that.approximate)) {
					// exact numbers
					try {
						BigDecimal decimal = this.value.divide(divisor);
						return new DecimalNumber(decimal, this.notation, false);
					} catch (ArithmeticException ignored) {
						return NumberOps.decimalToFraction(this).divideReal(operand);
					}
				}

				BigDecimal decimal = this.value.divide(divisor, PRECISE_CONTEXT);
				return new DecimalNumber(decimal, this.notation, true);
			} else {
				return operand.coerceReal(this).divideReal(operand);
			}
		}
	}

	@Override
	public RealNumber timesReal(RealNumber operand) {
		if (operand instanceof IntNum) {
			BigDecimal decimal = new BigDecimal(((IntNum) operand).value);

			if (!approximate) {
				// exact numbers
				try {
					decimal = this.value.multiply(decimal, EXACT_CONTEXT);
					return new DecimalNumber(decimal, this.notation, false);
				} catch (ArithmeticException ignored) {
				}
			}

			decimal = this.value.multiply(decimal, PRECISE_CONTEXT);
			return new DecimalNumber(decimal, this.notation, true);
		} else if (operand instanceof RationalNum) {
			RationalNum rational = (RationalNum) operand;

			// A zero denominator is handled in double arithmetic.
			if (rational.denominator.signum() == 0) {
				return new DoubleNum(this.value.doubleValue() * NumberOps.toDouble(rational));
			}

			if (!approximate) {
				// exact numbers
				try {
					BigDecimal decimal;

					// The numerator product uses the 200-digit exact context, then the denominator
					// divides exactly. For example, 0.5 × 2/3 gives 1.0 / 3, which does not
					// terminate, so the catch returns the fraction product.
					decimal = this.value.multiply(new BigDecimal(rational.numerator), EXACT_CONTEXT);
					decimal = decimal.divide(new BigDecimal(rational.denominator));
					return new DecimalNumber(decimal, this.notation, false);
				} catch (ArithmeticException ignored) {
					return NumberOps.decimalToFraction(this).timesReal(operand);
				}
			}

			BigDecimal decimal = this.value.multiply(new BigDecimal(rational.numerator));
			decimal = decimal.divide(new BigDecimal(rational.denominator), PRECISE_CONTEXT);
			return new DecimalNumber(decimal, this.notation, true);
		} else if (operand instanceof DecimalNumber) {
			DecimalNumber that = (DecimalNumber) operand;

			if (!(approximate | that.approximate)) {
				// exact numbers
				try {
					BigDecimal decimal = this.value.multiply(that.value, EXACT_CONTEXT);
					return new DecimalNumber(decimal, this.notation, false);
				} catch (ArithmeticException ignored) {
				}
			}

			BigDecimal decimal = this.value.multiply(that.value, PRECISE_CONTEXT);
			return new DecimalNumber(decimal, this.notation, true);
		} else {
			return operand.coerceReal(this).timesReal(operand);
		}
	}

	@Override
	public RealNumber simplify2() {
		int scale = this.value.scale();

		// Only values with no notation collapse to IntNum. 1.2E+3 (scale -2) becomes 1200, and
		// 5.00 (toString ends in "0" and is integral) becomes 5, while 5.10 stays a decimal.
		if (this.notation == null) {
			if (scale <= 0 && this.isPlainScale(scale)) {
				return new IntNum(this.value.toBigInteger());
			} else if (scale > 0 && this.value.toString().endsWith("0") && NumberOps.isInteger(this)) {
				return new IntNum(this.value.toBigInteger());
			}
		}

		if (this.label != null) {
			// A copy without the label makes later display come from the value rather than the
			// parsed text.
			return new DecimalNumber(this.value, this.notation, this.approximate);
		}

		return this;
	}

	@Override
	public RealNumber minusReal(RealNumber operand) {
		if (operand instanceof IntNum) {
			BigDecimal decimal = new BigDecimal(((IntNum) operand).value);

			if (!approximate) {
				// exact numbers
				try {
					decimal = this.value.subtract(decimal, EXACT_CONTEXT);
					return new DecimalNumber(decimal, this.notation, false);
				} catch (ArithmeticException ignored) {
				}
			}

			decimal = this.value.subtract(decimal, PRECISE_CONTEXT);
			return new DecimalNumber(decimal, this.notation, true);
		} else if (operand instanceof RationalNum) {
			if (approximate) {
				RealNumber rhs = NumberOps.fractionToNumber((RationalNum) operand);
				return rhs.coerceReal(this).minusReal(rhs);
			}

			return NumberOps.decimalToFraction(this).minusReal(operand);
		} else if (operand instanceof DecimalNumber) {
			DecimalNumber that = (DecimalNumber) operand;

			if (!(approximate | that.approximate)) {
				// exact numbers
				try {
					BigDecimal decimal = this.value.subtract(that.value, EXACT_CONTEXT);
					return new DecimalNumber(decimal, this.notation, false);
				} catch (ArithmeticException ignored) {
				}
			}

			BigDecimal decimal = this.value.subtract(that.value, PRECISE_CONTEXT);
			return new DecimalNumber(decimal, this.notation, true);
		} else {
			return operand.coerceReal(this).minusReal(operand);
		}
	}

	@Override
	public RealNumber coerceReal(RealNumber operand) {
		// Puts the operand into this type's form: an IntNum becomes an exact decimal, and a
		// fraction becomes a number only when this value is inexact. Everything else is returned
		// unchanged.
		if (operand instanceof IntNum) {
			return new DecimalNumber((IntNum) operand);
		} else if (operand instanceof RationalNum && this.isInexact()) {
			return NumberOps.fractionToNumber((RationalNum) operand);
		} else {
			return operand;
		}
	}

	@Override
	public DecimalNumber evaluate(CalcContext context) {
		return label != null ? new DecimalNumber(this.value, this.notation, this.approximate) : this;
	}

	/**
	 * Writes the sign, the prefix and the integer digits in the radix. The fraction is then
	 * multiplied by the radix repeatedly, and each integer part is taken as the next digit, for at
	 * most maxDigits digits. The loop stops early when the remainder reaches zero; for example,
	 * 0.5 in hex gives 0.5 × 16 = 8 and so "0x0.8".
	 */
	protected String formatDigits(DecimalFormatSymbols symbols, int radix, String prefix, int maxDigits) {
		int scale = this.value.scale();
		int signum = this.value.signum();

		// A scale at or below zero means there are no fractional digits.
		if (scale <= 0) {
			BigInteger i0 = this.value.toBigInteger();
			StringBuilder builder = new StringBuilder();

			if (signum < 0) {
				builder.append(symbols.getMinusSign());
				i0 = i0.negate();
			}

			return builder.append(prefix).append(i0.toString(radix).toUpperCase(Locale.US)).toString();
		}

		// Dividing by one truncates toward zero, and both parts keep the value's sign, which is
		// why each part is negated separately.
		BigDecimal[] result = this.value.divideAndRemainder(BigDecimal.ONE);
		BigDecimal i0 = result[0];
		BigDecimal f0 = null;
		StringBuilder builder = new StringBuilder();

		if (signum < 0) {
			builder.append(symbols.getMinusSign());
			i0 = i0.negate();
		}

		builder.append(prefix);
		builder.append(i0.toBigInteger().toString(radix).toUpperCase(Locale.US));
		f0 = result[1];
		signum = f0.signum();

		if (signum != 0) {
			if (signum < 0) {
				f0 = f0.negate();
			}

			builder.append(symbols.getDecimalSeparator());

			BigDecimal rd = BigDecimal.valueOf(radix);

			for (int k = 0; k < maxDigits; ++k) {
				result = f0.multiply(rd).divideAndRemainder(BigDecimal.ONE);
				int d1 = result[0].intValue();

				// Digit values above 9 are written as uppercase letters.
				if (d1 < 10) {
					builder.append((char) ('0' + d1));
				} else {
					builder.append((char) ('A' + d1 - 10));
				}

				f0 = result[1];

				if (f0.signum() == 0) {
					break;
				}
			}
		}

		return builder.toString();
	}

	protected boolean isPlainScale(int scale) {
		// Holds for scales from -6 to 0 whose total digit count (precision - scale) is within the
		// solver's high precision; for example, 1.2E+3 has 2 - (-2) = 4 digits.
		return scale <= 0 && scale >= -6 && value.precision() - scale <= EquationSolver.HIGH_PRECISION.getPrecision();
	}

	protected String toDisplayString() {
		DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.US);
		String sep = symbols.getExponentSeparator();

		if (this.notation == Base.ENGINEERING) {
			// The "##0" integer part keeps exponents at multiples of three; a trailing "E0" is
			// dropped.
			String text = new DecimalFormat("##0.################E0", symbols).format(this.value);

			if (text.endsWith(sep + "0")) {
				return text.substring(0, text.length() - 2);
			}

			return text;
		} else if (this.notation == Base.SCIENTIFIC) {
			String text = new DecimalFormat("0.################E0", symbols).format(this.value);

			if (text.endsWith(sep + "0")) {
				return text.substring(0, text.length() - 2);
			} else {
				return text;
			}
		} else if (this.notation == Base.HEXADECIMAL) {
			// The fractional digit limit scales with the decimal scale: the same count for hex,
			// 4/3 of it for octal and four times it for binary. For example, scale 2 allows 8
			// binary digits.
			return this.formatDigits(symbols, 16, "0x", this.value.scale());
		} else if (this.notation == Base.OCTAL) {
			return this.formatDigits(symbols, 8, "0o", (4 * this.value.scale()) / 3);
		} else if (this.notation == Base.BINARY) {
			return this.formatDigits(symbols, 2, "0b", 4 * this.value.scale());
		} else {
			int scale = this.value.scale();

			if (this.isPlainScale(scale)) {
				return this.value.toPlainString();
			} else {
				// BigDecimal.toString may use exponent form such as "1.2E+3"; the '+' is removed
				// to give "1.2E3".
				String text = this.value.toString();

				int index = text.indexOf(sep);

				if (index != -1) {
					index += sep.length();

					if (text.charAt(index) == '+') {
						text = text.substring(0, index) + text.substring(index + 1);
					}
				} else if (scale > 0 && text.endsWith("0")) {
					index = text.length() - 1;

					while (text.charAt(--index) == '0') {
					}

					if (text.charAt(index) == '.') {
						--index;
					}

					text = text.substring(0, index + 1);
				}

				return text;
			}
		}
	}

	@Override
	public boolean structurallyEquals(AbstractNumber other) {
		if (other instanceof DecimalNumber) {
			// BigDecimal.equals counts scale, so 2.0 and 2.00 are not structurally equal; hashCode
			// below agrees with that.
			return this.value.equals(((DecimalNumber) other).value);
		}

		return false;
	}

	@Override
	public String format2(boolean subprint) {
		return this.label != null ? this.label.text : this.toDisplayString();
	}

	@Override
	public Expression simplify() {
		return this.simplify2();
	}

	/**
	 * Constructors that take no approximate flag create exact values, and those without a notation
	 * leave it null.
	 */
	public DecimalNumber(BigDecimal value, boolean approximate) {
		this.value = value;
		this.approximate = approximate;
	}

	public DecimalNumber(BigDecimal decimal, Base notation) {
		this.value = decimal;
		this.notation = notation;
	}

	public DecimalNumber(BigDecimal value, Base notation, boolean approximate) {
		this.value = value;
		this.notation = notation;
		this.approximate = approximate;
	}

	public DecimalNumber(IntNum intNum) {
		this.value = new BigDecimal(intNum.value);
	}

	public DecimalNumber(BigInteger integer, Base notation) {
		this.value = new BigDecimal(integer);
		this.notation = notation;
	}

	public DecimalNumber(BigDecimal value, ParseInfo label) {
		this.value = value;
		this.label = label;
	}

	public DecimalNumber(BigInteger integer, Base notation, ParseInfo label) {
		this.value = new BigDecimal(integer);
		this.notation = notation;
		this.label = label;
	}

	public DecimalNumber(BigDecimal value, Base notation, ParseInfo label) {
		this.value = value;
		this.notation = notation;
		this.label = label;
	}

	@Override
	public int signum2() {
		return this.value.signum();
	}

	public BigDecimal getValue() {
		return this.value;
	}

	public Base getNotation() {
		return this.notation;
	}

	@Override
	public DecimalNumber negate2() {
		// The negated value keeps the notation and exactness but not the label.
		return new DecimalNumber(this.value.negate(), this.notation, this.approximate);
	}

	public void setNotation(Base notation) {
		// This changes how the value displays and whether simplify2 may turn it into an IntNum.
		this.notation = notation;
	}

	@Override
	public ParseInfo getParseInfo() {
		return this.label;
	}

	@Override
	public int hashCode() {
		return this.value.hashCode();
	}

	@Override
	public boolean isInexact() {
		return this.approximate;
	}
}
