package algebra;

import java.math.BigInteger;

import app.expression.ExpressionException;
import calc.numeric.AbstractNumber;
import calc.numeric.ComplexValue;
import calc.numeric.DoubleNum;
import calc.numeric.IntNum;
import calc.numeric.NumberOps;
import calc.numeric.RationalNum;
import calc.numeric.RealNumber;
import expr.PowExpr;

/**
 * The <CODE>Radical</CODE> class represents radical expressions
 * such as <CODE>sqrt(2)</CODE> or <CODE>root[3](5)</CODE>.
 */
public class Radical extends Expression {

    /**
     * The coefficient.
     */
    protected RealNumber coefficient = IntNum.ONE;

    /**
     * The exponent of -1 carried by the radical, set when an even
     * root of a negative radicand is taken.
     */
    protected Exponent exponent = Exponent.DEFAULT;

    /**
     * The radicand.
     */
    protected RealNumber radicand;

    /**
     * The index of the radical.
     */
    protected int index;
    
    /**
     * Private constructor.
     */
    private Radical() {}

    /**
     * Structural equality of radicals.
     */
    @Override
    public boolean sameAs (Expression v) {

	boolean rc = false;

	if (v instanceof Radical) {
	    Radical r = (Radical) v;
	    rc = index == r.index && coefficient.structurallyEquals(r.coefficient) &&
		radicand.structurallyEquals(r.radicand) && exponent.sameAs (r.exponent);
	}
	
	return rc;
    }

    /**
     * Numerical equality of radicals.
     */
    @Override
    public boolean matches (Expression v) {

	boolean rc = false;

	if (v instanceof Radical) {
	    Radical r = (Radical) v;
	    rc = index == r.index && coefficient.numericallyEquals(r.coefficient) &&
		radicand.numericallyEquals(r.radicand) && exponent.matches (r.exponent);
	}
	
	return rc;
    }

    /**
     * Multiplies a radical by an exponent or another radical.
     * @param v the expression to multiply by
     * @return the resulting product
     */
    @Override
    public Expression multiply (Expression v) {

	Expression rc = null;
	
	// Only Exponent and Radical operands are handled here; all others go to the superclass.
	if (v instanceof Exponent) {
	    rc = multiplyByExponent ((Exponent) v);
	} else if (v instanceof Radical) {
	    rc = multiplyRadicals ((Radical) v);
	} else {
	    rc = super.multiply (v);
	}

	return rc;
    }

    /**
     * Multiplies a radical by a real number.
     * @param v the value to multiply by
     * @return the resulting product
     */
    @Override
    public Expression multiplyByValue (AbstractNumber v) {

	Expression rc = null;

	// Only real numbers are folded into the coefficient; other numbers go to the superclass.
	if (v instanceof RealNumber) {
	    rc = multiplyByCoefficient ((RealNumber) v);
	} else {
	    rc = super.multiplyByValue (v);
	}
	
	return rc;
    }

    /**
     * Handles negation of radicals.
     */
    @Override
    public Expression negated() {
	Radical res = copy();
	res.coefficient = coefficient.negate2();
	return res.retain();
    }

    /**
     * Attempts to transform a radical into monomial form
     */
    @Override
    public Expression normalize() {
	Product rc = new Product (coefficient);
	rc.addRootTerm (Expression.Builder.ofValue(radicand), index);
	return rc.multiplyBy (exponent.normalize());
    }

    /**
     * Handles the reciprocal of a radical.
     */
    @Override
    public Expression reciprocal() {
	Radical result;
	// A square root of an integer keeps its integer radicand, and the radicand is folded into the
	// coefficient instead of being inverted under the root.
	if (index == 2 && radicand instanceof IntNum) {
	    result = new Radical (radicand, index);
	    IntNum one = IntNum.ONE;
	    result.coefficient = one.divideReal (coefficient).divideReal (radicand);
	} else {
		IntNum one = IntNum.ONE;
		RealNumber newRadicand = one.divideReal (radicand) ;
	    result = new Radical(newRadicand, index);
	    IntNum one2 = IntNum.ONE;
	    result.coefficient = one2.divideReal (coefficient);
	}

	result.exponent = exponent.reciprocal().retain();
	if (result.exponent.getNumerator() < 0) {
	    result.exponent = result.exponent.negated().retain();
	    result.coefficient = result.coefficient.negate2();
	}

	// The exponent numerator is kept non-negative: a negative one is flipped and the sign moves to
	// the coefficient instead.
	return result.retain();
    }

    /**
     * Handles adding a real number to the coefficient of a radical.
     */
    public Expression addToCoefficient (RealNumber v) {
	Radical res = copy();
	res.coefficient = coefficient.plusReal (v);
	return res.retain();
    }

    /**
     * Copies a radical.
     */
    @Override
    public Radical copy() {
	// The radicand and coefficient references are shared with the original; only the exponent goes
	// through retain().
	Radical c = new Radical();
	c.radicand = radicand;
	c.coefficient = coefficient;
	c.exponent = exponent.retain();
	c.index = index;
	return c;
    }

    /**
     * Returns a copy whose coefficient is divided by a real number.
     */
    public Expression divideByCoefficient (RealNumber v) {
	Radical res = copy();
	res.coefficient = coefficient.divideReal (v);
	return res.retain();
    }

    /**
     * Finds the greatest common divisor of two integers.
     * Used to find the LCM of two indices for radicals
     * with different indices.
     */
    protected int gcd (int p, int q) {

	int first = Math.max (p, q);
	int second = Math.min (p, q);
	// Both arguments must be positive. A zero minimum makes the % throw ArithmeticException.
	// Example: gcd(4, 6) gives 6 % 4 = 2, then 4 % 2 = 0, returning 2.
	int mod = first % second;
	
	while (mod > 0) {
	    first = second;
	    second = mod;
	    mod = first % second;
	}

	return second;
    }

    /**
     * Method MultiplyRadicals
     *
     * This rather lengthy method handles radical multiplication.
     *
     * @param r radical
     */
    protected Expression multiplyRadicals (Radical r) {

	// If the indices are the same we can simply
	// multiply the radicands and build a new
	// radical with the result.  If the indices
	// are different we have to create a common
	// radicand.

	if (index == r.index) {
	    Radical res = new Radical (radicand.timesReal (r.radicand), index);
	    res.coefficient = coefficient.timesReal (r.coefficient);
	    res.exponent = exponent.multiplyExponent(r.exponent).retain();
	    return res.retain();
	}

	// The indices are different.  First we find the
	// greatest common divisor of the indices.

	int divisor = gcd (index, r.index);

	// We raise each radicand to the power needed for the common index.

	RealNumber coeff1 = (r.index == divisor) ? radicand
	    : (RealNumber) radicand.power (new IntNum (r.index / divisor));
	
	RealNumber coeff2 = (index == divisor) ? r.radicand
	    : (RealNumber) r.radicand.power (new IntNum (index / divisor));

	// The common index is the least common multiple of the two indices. With indices 2 and 3 the
	// gcd is 1 and the new index is 6. This radicand is raised to 3 and the other to 2.
	Radical res = new Radical (coeff1.timesReal (coeff2), index * r.index / divisor);
	res.coefficient = coefficient.timesReal (r.coefficient);
	res.exponent = exponent.multiplyExponent(r.exponent).retain();
	return res.retain();
    }

    /**
     * Handles multiplication of a radical by an exponent.
     * @param v exponent
     */
    protected Expression multiplyByExponent (Exponent v) {
	Radical res = copy();
	res.exponent = res.exponent.multiplyExponent (v).retain();
	return res.retain();
    }

    /**
     * Handles multiplication of a radical by a coefficient.
     * @param v real number
     */
    protected Expression multiplyByCoefficient (RealNumber v) {
	Radical res = copy();
	res.coefficient = coefficient.timesReal (v);
	return res.retain();
    }

    /**
     * Method raiseToPower
     * 
     * Raises radical to a power and returns the resulting expression.
     * This is done by moving the coefficient into the radicand and
     * multiplying the index by the power.
     *
     * @param p integer power
     */
    public Expression raiseToPower (IntNum p) {
	
	int power = p.getValue().intValue();

	RealNumber co;
	Exponent ce;
	
	co = coefficient;
	ce = exponent;
	if (co.signum2() < 0) {
	    co.negate2();
	    ce = ce.negated();
	}
	
	RealNumber rt = radicand;
	
	for (int i=0; i<index; i++) {
	    rt = rt.timesReal (coefficient);
	}

	Radical z = new Radical (rt, index * power);
	z.exponent = ce.raiseToPower(p).scale(new IntNum(z.exponent.getNumerator())).retain();
	
	return z.retain();
    }

    /**
     * Method describe
     *
     * Returns a string suitable for debugging a radical expression.
     *
     * @return debugging string
     */
    public String describe() {
	return radicand.toString() + "^" + index + "|" + exponent.debugString();
    }
    
    /**
     * Method subtractFromCoefficient
     *
     * Returns a new radical by subtracting a real number from the coefficient.
     *
     * @param coeff subtrahend
     */
    public Expression subtractFromCoefficient (RealNumber coeff) {

	Radical rc = copy();
	
	rc.coefficient = rc.coefficient.minusReal (coeff);

	return rc.retain();
    }

    /**
     * Method toValue
     *
     * Returns the numeric value of the radical.
     *
     * @return real number value
     *
     * @throws ExpressionException if no numeric interpretation
     */
    @Override
    public AbstractNumber toValue()
	throws ExpressionException {
	
	AbstractNumber pow;
	AbstractNumber rc;

	IntNum one = IntNum.ONE;
	IntNum index2 = new IntNum(index);
	RationalNum fraction = new RationalNum( one, index2);
	
	pow = PowExpr.powOp.combine (radicand, fraction);
	
	rc = coefficient.multiply2(exponent.toValue()).multiply2(pow);
	
	return rc;
    }

    /**
     * Method simplify
     *
     * Returns the simplified form of the radical expression.
     *
     * @return simplified form
     *
     * @exception ExpressionException if error during simplification
     */
    @Override
    public app.expression.Expression simplify()
	throws ExpressionException {
	return simplify2();
    }

    /**
     * Method format
     * 
     * Returns the string representation of the radical.
     *
     * @param simplify formatting flag passed on to the parts
     *
     * @return string form of radical
     */
    @Override
    public String format2 (boolean simplify) {
	
	StringBuffer rc;

	// If the coefficient is not one then we get the string
	// for the coefficient.  We keep a leading minus sign
	// but suppress a leading 1.
	
	String f = "";
	
	if (!NumberOps.isOne (coefficient)) {
	    f = coefficient.format2(simplify);
	    if ("-1".equals(f)) {
		f = "-";
	    }
	}

	// Show the exponent unless its numerator is zero, or it
	// is 1/index, which is shown as a sign inside the root.
	
	boolean useexp = true;
	int numerator = exponent.getNumerator();

	if (numerator == 1) {
	    Exponent e = exponent;
	    if (e.getDenominator() == index) {
		useexp = false;
	    }
	} else if (numerator == 0) {
	    useexp = false;
	}
	
	if (useexp) {
	    String g = exponent.format2(simplify);
	    // A negative exponent string is parenthesised only when a coefficient precedes it, so the
	    // two parts stay apart.
	    if (g.charAt(0) == '-' && f.length() > 0) {
		f = f + "(" + g + ")";
	    } else {
		f = f + g;
	    }
	}
	
	// First check for square roots and cube roots,
	// then deal with the general case.
	
	String prefix = "";
	
	switch (index) {
	case 2:
	    prefix = "sqrt";
	    break;
	case 3:
	    prefix = "cbrt";
	    break;
	default:
	    prefix = "root[" + index + "]";
	}
	
	// If the exponent is 1/index the radicand was negative,
	// so we put a minus sign in front of the radicand.
	
	String sign = "";
	// Same test as for useexp above: the 1/index exponent is shown as a sign inside the root, not
	// as an exponent.
	if (numerator == 1) {
	    Exponent e = exponent;
	    if (e.getDenominator() == index) {
		sign = "-";
	    }
	}

	rc = new StringBuffer (f + prefix + "(" + sign + radicand.format2(simplify) + ")");
	
	return rc.toString();
    }

    /**
     * Converts the radical to a numeric or symbolic form.
     * @return the simplified numeric or symbolic expression
     * @exception ExpressionException if simplification fails
     */
    @Override
    public expr.Expression simplify2() throws ExpressionException {

	// Simplify coefficient, exponent and radical.
	// It is possible that the coefficient is zero if
	// exponent processing has occurred.
	
	if (NumberOps.isZero (coefficient)) {
	    // Checked before the index switch, so a zero coefficient yields 0 even for index 0.
	    return IntNum.ZERO;
	}

	// Handle a 0 root or a 1 root by producing a numeric result.
	
	switch (index) {
	    
	// Index 0 maps radicand^(1/0) by magnitude: 0 for zero or magnitude below 1, infinity above 1,
	// NaN at exactly 1 or -1.
	case 0:
	    if (radicand.signum2() == 0) {
		return IntNum.ZERO;
	    } else if (radicand.signum2() > 0) {
		int i = radicand.compareTo (IntNum.ONE);
		if (i == 0) {
		    return DoubleNum.NAN;
		} else if (i > 0) {
		    return DoubleNum.POSITIVE_INFINITY;
		} else {
		    return IntNum.ZERO;
		}
	    } else {
		int i = radicand.compareTo (IntNum.ONE.negate2());
		if (i == 0) {
		    return DoubleNum.NAN;
		} else if (i > 0) {
		    return IntNum.ZERO;
		} else {
		    return DoubleNum.POSITIVE_INFINITY;
		}
	    }
	    
	case 1:
	    AbstractNumber res = coefficient.timesReal (radicand);
	    if (exponent.getNumerator() != 0) {
		expr.Expression simplifiedExp = exponent.simplify2();
		if (simplifiedExp instanceof AbstractNumber) {
		  return res.coerce((AbstractNumber) simplifiedExp).multiply2(res);
		} else {
		  return new expr.Product(res, simplifiedExp).simplify2();
		}
	    }
	    return res.simplify2();
	    
	default:
	}

	Radical res = copy();
	
	res.radicand = radicand.simplify2();
	res.coefficient = coefficient.simplify2();

	// Try to halve an even index if the radicand
	// is a perfect square integer.

	if (index % 2 == 0 && res.radicand instanceof IntNum) {
	    IntNum r = (IntNum) res.radicand;
	    BigInteger val = r.getValue();
	    // The double estimate can be off for very large values. The exact BigInteger check means a
	    // bad estimate only misses the reduction and never produces a wrong one. A negative value
	    // gives NaN, which rounds to 0 and fails the check.
	    BigInteger par = BigInteger.valueOf (Math.round (Math.sqrt (val.doubleValue())));
	    if (par.pow (2).equals (val)) {
		// Example: root[4](9) becomes sqrt(3), keeping the coefficient and exponent.
		Radical rc = new Radical (new IntNum (par), index / 2);
		rc.coefficient = coefficient;
		rc.exponent = exponent.retain();
		return rc.simplify2();
	    }
	}

	// A square root of twice a perfect square with an exponent
	// over 4 gives a complex value.

	if (index == 2 && res.radicand instanceof IntNum) {
	    IntNum r = (IntNum) res.radicand;
	    BigInteger n = r.getValue();
	    // Only an even radicand with an exponent over 4 qualifies, and only numerators 1, 3, -1
	    // and -3 give a result. Other numerators fall through to the later steps. Example: 8
	    // halves to 4, whose root 2 passes the check.
	    if (exponent.denominator == 4 && !n.testBit(0)) {
		n = n.divide (BigInteger.valueOf (2));
		BigInteger res2 = BigInteger.valueOf (Math.round (Math.sqrt (n.doubleValue())));
		if (res2.pow (2).equals (n)) {
		    IntNum re = new IntNum (res2);
		    int factor = exponent.numerator;
		    if (factor == 1) {
			return new ComplexValue(coefficient, coefficient).multiply2(re);
		    } else if (factor == 3) {
			return new ComplexValue(coefficient.negate2(), coefficient).multiply2(re);
		    } else if (factor == -1) {
			return new ComplexValue(coefficient, coefficient.negate2()).multiply2(re);
		    } else if (factor == -3) {
			return new ComplexValue(coefficient.negate2(), coefficient.negate2()).multiply2(re);
		    }
		}
	    }
	}

	// Try to divide an index that is a multiple of 3 if the
	// radicand is a perfect cube integer.

	if (this.index % 3 == 0 && res.radicand instanceof IntNum) {
	    IntNum r = (IntNum) res.radicand;
	    // Math.cbrt accepts negative values. The exact cube check guards against rounding, as with
	    // the square case. Example: root[6](8) becomes sqrt(2).
	    BigInteger par = BigInteger.valueOf (Math.round (Math.cbrt (r.getValue().doubleValue())));
	    if (par.pow (3).equals (r.getValue())) {
		Radical rc = new Radical (new IntNum (par), this.index / 3);
		rc.coefficient = coefficient;
		rc.exponent = exponent.retain();
		return rc.simplify2();
	    }
	}
	
	// Rational radicands whose denominator is divisible by 2 or 3
	// are rationalized.  For integer radicands we extract the
	// factor(s) that occur at least n times.

	if (res.radicand instanceof RationalNum) {
	    RationalNum r= (RationalNum) res.radicand;
	    BigInteger denom = r.getDenominator();
	    // A zero denominator skips rationalization entirely.
	    if (denom.signum() != 0 ) {
		if (denom.mod (BigInteger.valueOf (2)).signum() == 0) {
		    for (int i=0; i<index; i++) {
			res.radicand = res.radicand.timesReal (IntNum.TWO);
		    }
		    res.coefficient = res.coefficient.divideReal (IntNum.TWO);
		}
		if (denom.mod (BigInteger.valueOf (3)).signum() == 0) {
		    for (int i=0; i<index; i++) {
			res.radicand = res.radicand.timesReal (IntNum.THREE);
		    }
		    res.coefficient = res.coefficient.divideReal (IntNum.THREE);
		}
		
		res.radicand = res.radicand.simplify2();
	
		res.coefficient = res.coefficient.simplify2();
	    }
	} else if (res.radicand instanceof IntNum) {
	    IntNum r = (IntNum) res.radicand;
	    int[] factors = FactorUtil.factorize (r);
	    if (factors != null) {

		int quotient = 1;

		// factors is read as pairs of factor and multiplicity and is reduced in place. Example:
		// sqrt(72) with 72 = 2^3 * 3^2 gives quotient 6, leaves multiplicities 1 and 0, and the
		// rebuilt radicand is 2.
		for (int n=0; n<factors.length; n+=2) {
		    int np = factors[n+1] / index;
		    if (np > 0) {
			int fact = factors[n];
			for (int i=0; i<np; i++) {
			    quotient *= fact;
			}
			factors[n+1] -= np * index;
		    }
		}

		// A quotient of 1 means no factor occurred index times, so the radical is returned
		// unchanged at the end.
		if (quotient > 1) {
		    RealNumber p = FactorUtil.fromFactors (factors, 1);
		    res.coefficient = new IntNum(quotient).timesReal(res.coefficient);
		    res.radicand = p;
		    if (res.radicand.numericallyEquals (IntNum.ONE)) {
			// A radicand of 1 reduces to the bare coefficient only when no sign exponent remains
			// to be shown.
			if (res.exponent.numerator != 0) {
			    return res.retain();
			} else {
			    return res.coefficient;
			}
		    } else {
			return res.retain();
		    }
		}
	    }
	}
	
	// If we get this far we have done all we can.  So we
	// simply return the simplified radical.
	
	return res.retain();
    }

    /**
     * Creates an instance of <CODE>Radical</CODE>.
     * @param p radicand
     * @param n index
     */
    public Radical (RealNumber p, int n) {
  	radicand = p;
  	index = n;

	// If the radicand is negative we have to
	// do further processing to separate out
	// the imaginary part.
  	
  	if (radicand.signum2() < 0) {
	    
  	    // (n & 1) also tests evenness correctly for negative indices. A zero index with a negative
  	    // radicand is left untouched here, and simplify2 resolves it by sign.
  	    if ((n & 1) == 0) {
		
  		// Even index case.
  		// Special case for zero index.
		
  		if (n != 0) {
  		    // Even index: the sign of a negative radicand is carried as the exponent 1/n and the
  		    // radicand is made positive. format2 recognises this exponent and prints it as a minus
  		    // sign inside the root.
  		    exponent = new Exponent (1, n);
  		    radicand = radicand.negate2();
  		}

  	    } else {
		
  		// Odd index case.  We simply move the negative sign to the
  		// coefficient.
		
  		radicand = radicand.negate2();
  		// Odd index: root(-x) equals -root(x), so cbrt(-8) becomes coefficient -1 with radicand 8.
  		coefficient = coefficient.negate2();
  	    }
  	}
    }

    /**
     * Creates an instance of <CODE>Radical</CODE>.
     * @param p radicand
     * @param n index
     */
    public Radical (RealNumber p, IntNum n) {
      	this (p, n.getValue().intValue());
    }

    /**
     * Returns the degree of the radical, which is a
     * positive or negative integer.
     * @return signed degree
     */
    @Override
    public int degree () {
  	return coefficient.signum2() * exponent.degree();
    }

    /**
     * Returns the coefficient
     * @return coeffient
     */
    public RealNumber getCoefficient() {
  	return coefficient;
    }

    /**
     * Returns the hash code for the radical.
     * @return hash code
     */
    @Override
    public int hashCode() {
        // Combines the same four fields that sameAs compares.
        return index + coefficient.hashCode()*7 +
            radicand.hashCode()*11 + exponent.hashCode()*17;
    }

    /**
     * Extracts the precedence to handle parentheses properly.
     * @return precedence value
     */
    @Override
    public int precedence() {
	int rc;
	
	// A bare radical binds tighter (170) than one with a coefficient (130), which callers use to
	// decide on parentheses.
	if (NumberOps.isOne (coefficient)) {
	    rc = 170;
	} else {
	    rc = 130;
	}
	
	return rc;
    }
}
