/*
 * Models a growth term as a symbolic coefficient factor together with a real exponent power, and
 * combines such terms arithmetically. Addition and subtraction merge only terms with equal power,
 * multiplication and division add or subtract the powers, and raising to a real exponent
 * multiplies the power. Those binary operations return null when the other operand is not a
 * PolynomialGrowth, when the coefficients cancel or when the power would become zero, so callers
 * must handle null as "not expressible in this form".
 */
package app.limit;

import algebra.PolyGcdUtil;
import calc.numeric.AbstractNumber;
import calc.numeric.IntNum;
import calc.numeric.NumberOps;
import calc.numeric.RationalNum;
import calc.numeric.RealNumber;
import app.expression.ExpressionException;
import expr.PowExpr;

import java.math.BigInteger;

/**
 * Expression term described by a coefficient `factor` and an exponent `power`. Operations return null
 * when the result can't be expressed in this form.
 */
public class PolynomialGrowth extends Expression {
	
	protected algebra.Expression factor;
	protected RealNumber power;
	
	public PolynomialGrowth(algebra.Expression factor, RealNumber power) {
		this.factor = factor;
		this.power = power;
	}

	@Override
	public Expression add(Expression other) {
		if( other instanceof PolynomialGrowth ) {
			PolynomialGrowth pg = (PolynomialGrowth) other;
			
			// Example: 2 at power 3 plus 5 at power 3 gives 7 at power 3; differing powers, or a
			// cancelling sum such as 2 plus -2, yield null.
			if( power.numericallyEquals(pg.power) ) {
				algebra.Expression sf = factor.add(pg.factor);
				
				if( !NumberOps.isZero(sf) ) {
					return new PolynomialGrowth(sf, power);
				}
			}
		}

		return null;
	}

	@Override
	public int compare(Expression other) throws ExpressionException {
		if( other instanceof PolynomialGrowth ) {
			PolynomialGrowth pg = (PolynomialGrowth) other;
			
			// Ordering looks only at the powers, not the coefficients; any other expression kind
			// compares as equal.
			return power.compareChecked(pg.power);
		}
		
		return 0;
	}

	@Override
	public Expression divide(Expression other)  {
		if( other instanceof PolynomialGrowth ) {
			PolynomialGrowth pg = (PolynomialGrowth) other;
			
			algebra.Expression cf = factor.multiply(pg.factor.reciprocal());
			// Example: 6 at power 3 divided by 2 at power 1 gives 3 at power 2; equal powers would
			// leave power 0 and return null.
			RealNumber r = power.minusReal(pg.power);
			
			if( !NumberOps.isZero(r) ) {
				return new PolynomialGrowth(cf, r);
			}
		}

		return null;
	}

	@Override
	public Expression scale(AbstractNumber scaleValue) {
		algebra.Expression fs = factor.multiplyByValue(scaleValue); 
		return new PolynomialGrowth(fs, power);
	}
	
	@Override
	public Expression multiply(Expression other) {
		if( other instanceof PolynomialGrowth ) {
			PolynomialGrowth pg = (PolynomialGrowth) other;
			
			algebra.Expression cf = factor.multiply(pg.factor);
			// Power 2 times power -2 sums to zero, so that product returns null rather than a
			// constant term.
			RealNumber r = power.plusReal(pg.power);
			
			if( !NumberOps.isZero(r) ) {
				return new PolynomialGrowth(cf, r);
			}
		}

		return null;
	}

	@Override
	public Expression evaluateAt(AbstractNumber x) throws ExpressionException {
		if( x instanceof RealNumber ) {
			RealNumber exponent = (RealNumber) x;
			
			algebra.Expression cf;
			// Integer exponents raise the coefficient directly; a rational num/den first raises it
			// to num, then passes den and that result to Builder.ofPower, simplifies and converts
			// back to a factor; any other real falls back to a numeric power of the coefficient's
			// value.
			if( exponent instanceof IntNum ) {
				IntNum ie = (IntNum) exponent;
				cf = PolyGcdUtil.powerFactor(factor, ie.getValue());
			} else if( exponent instanceof RationalNum ) {
				RationalNum rn = (RationalNum) exponent;

				BigInteger num = rn.getNumerator();
				BigInteger den = rn.getDenominator();
				
				algebra.Expression ep = PolyGcdUtil.powerFactor(factor, num);
				expr.Expression pp = algebra.Expression.Builder.ofPower(den.intValue(), ep).simplify2();

				cf = PolyGcdUtil.toFactor(pp);
			} else {
				AbstractNumber value = PowExpr.powOp.combine(factor.toValue(), exponent);
				cf = algebra.Expression.Builder.ofValue(value);
			}
				
			// Example: power 2 raised to exponent 1/2 becomes power 1.
			RealNumber r = power.timesReal(exponent);
			return new PolynomialGrowth(cf, r);
		}
		
		return null;
	}

	@Override
	public algebra.Expression toSeries(Expression other) {
		if( other instanceof PolynomialGrowth ) {
			PolynomialGrowth pg = (PolynomialGrowth) other;			
			// Only the coefficient ratio is returned; the powers are ignored here.
			return factor.multiply(pg.factor.reciprocal());
		}
		
		return null;
	}

	@Override
	public Expression subtract(Expression other) {
		if( other instanceof PolynomialGrowth ) {
			PolynomialGrowth pg = (PolynomialGrowth) other;
			
			if( power.numericallyEquals(pg.power) ) {
				algebra.Expression sf = factor.subtract(pg.factor);
				
				if( !NumberOps.isZero(sf) ) {
					return new PolynomialGrowth(sf, power);
				}
			}
		}

		return null;
	}

	@Override
	public Expression negate() {
		return new PolynomialGrowth(factor.negated(), power);
	}

	@Override
	public Expression reciprocal() {
		return new PolynomialGrowth(factor.reciprocal(), power.negate2());
	}

	@Override
	public int order() {
		// Returns the coefficient's degree, not the exponent power.
		return factor.degree();
	}

	@Override
	public String toString() {
		return "PolynomialGrowth [factor=" + factor + ", power=" + power + "]";
	}

}
