package algebra;

import expr.Expression;

import java.util.ArrayList;
import java.util.List;

import app.expression.CalcContext;
import app.expression.ExpressionException;
import app.expression.Variable;

import app.limit.LimitPoint;
import app.limit.LimitValue;
import calc.numeric.AbstractNumber;
import calc.numeric.IntNum;
import expr2.ExpressionEquality;

/**
 * An expression represented as a constant plus a sum of fractions.
 * 
 */
public class SumExpression implements Expression, Operand<SumExpression> {
	/** The constant term **/
	protected SumExpr constant;
	/** Fraction terms added to the constant **/
	protected List<Fraction> terms = new ArrayList<Fraction>();
	protected boolean simplified;
	/** Lock counter; a locked sum is copied before it is changed **/
	protected int lockCount;

	/**
	 * Initializes an empty (zero) sum
	 */
	public SumExpression() {
		// Constants are locked on entry because they can be shared between sums.
		this.constant = new SumExpr().lock();
	}

	/**
	 * Initializes with a constant (in case there are no terms)
	 * 
	 * @param k constant
	 */
	public SumExpression(Polynomial k) {
		this.constant = new SumExpr(k).lock();
	}

	/**
	 * Initializes with a constant
	 * 
	 * @param k constant
	 */
	public SumExpression(SumExpr k) {
		this.constant = k.lock();
	}

	/**
	 * Initializes with constant 0 and a single term
	 * 
	 * @param f fraction for the term to add
	 */
	public SumExpression(Fraction f) {
		this.constant = new SumExpr().lock();
		this.terms.add(f.lock());
	}

	/**
	 * Gets the terms in this sum
	 * 
	 * @return list of terms
	 */
	public List<Fraction> getTerms() {
		// This is the live list, not a copy; changing it bypasses the lock check.
		return this.terms;
	}
	/**
	 * Locks this object
	 **/
	@Override
	public SumExpression lock() {
		lockCount++;
		return this;
	}
	/**Gets a copy of this object not locked (if necessary)*/
	public SumExpression writable() {
		// Locked sums may be shared, so any mutating method first takes this copy; the copy starts
		// with a lock count of zero.
		return lockCount > 0 ? this.copy() : this;
	}
	@Override
	public int hashCode() {
		return this.constant.hashCode() ^ terms.hashCode();
	}

	@Override
	public boolean equals(Object other) {
		if (other instanceof SumExpression)
			return equalsExpr((SumExpression) other);
		return false;
	}

	/**
	 * Returns true when the expressions represent the same sum, but the order of
	 * the terms may be different.
	 * 
	 * @param exp other expression
	 * @return true when equivalent
	 */
	@Override
	public boolean isEquivalent(app.expression.Expression exp) {

		if (exp instanceof SumExpression) {
			SumExpression other = (SumExpression) exp;
			if (this.terms.size() != other.terms.size())
				return false;
			if (!this.constant.isEquivalent(other.constant))
				return false;
			// Term order is ignored here, whereas equalsExpr compares the term lists in order.
			return ExpressionEquality.equalLists(this.terms, other.terms);
		}
		return false;
	}

	@Override
	public boolean equalsExpr(app.expression.Expression exp) {
		if (exp instanceof SumExpression) {
			SumExpression other = (SumExpression) exp;
			return this.constant.hasSameTerms(other.constant) && this.terms.equals(other.terms);
		}
		return false;
	}

	/**
	 * Copy (independent clone)
	 * 
	 * @return new object
	 */
	public SumExpression copy() {
		SumExpression sum = new SumExpression();
		// Parts are shared and locked rather than cloned, so any later change to them in either
		// sum goes through their own copy-on-write.
		sum.constant = this.constant.lock();
		for (Fraction f : this.terms)
			sum.terms.add(f.lock());
		return sum;
	}

	/**
	 * Adds other sum expression
	 * 
	 * @param other
	 * @return sum of this
	 */
	public SumExpression add(SumExpression other) {
		// The returned sum may be this object itself when it is unlocked, so callers must treat
		// the receiver as possibly changed; the result is locked, so the next change copies it.
		SumExpression sum = this.writable();
		// When other is this same unlocked object, appending to terms while iterating other's
		// terms would modify the list being read, so work on a copy instead.
		if (sum == other)
			sum = this.copy();
		sum.constant = sum.constant.addSum(other.constant).lock();
		for (Fraction f : other.getTerms())
			sum.terms.add(f.lock());
		return sum.lock();
	}

	/**
	 * Changes the constant (adds)
	 * 
	 * @param k constant
	 * @return sum of this
	 */
	public SumExpression addConstant(Polynomial k) {
		SumExpression sum = this.writable();
		sum.constant = sum.constant.addTerm(k).lock();
		return sum.lock();
	}

	/**
	 * Changes the constant (adds)
	 * 
	 * @param k constant
	 * @return sum of this
	 */
	public SumExpression addMonomial(SumExpr k) {
		SumExpression sum = this.writable();
		sum.constant = sum.constant.addSum(k).lock();
		return sum.lock();
	}

	/**
	 * Adds a term
	 * 
	 * @param f fraction for the term to add
	 * @return sum of this
	 */
	public SumExpression addTerm(Fraction f) {
		SumExpression sum = this.writable();
		sum.terms.add(f.lock());
		return sum.lock();
	}

	@Override
	public Operand<?> add(Operand<?> other) throws ExpressionException {
		if (other instanceof SumExpression)
			return add((SumExpression) other);
		if (other instanceof Fraction)
			return addTerm((Fraction) other);
		if (other instanceof SumExpr)
			return addMonomial((SumExpr) other);
		if (other instanceof Polynomial)
			return addConstant((Polynomial) other);
		throw new ExpressionException("Incompatible class: " + other.getClass());

	}

	@Override
	public SumExpression negate() {
		SumExpression sum = new SumExpression(this.constant.negate());
		for (int i = 0; i < this.terms.size(); i++) {
			Fraction f = terms.get(i).negate();
			sum.terms.add(f.lock());
		}
		return sum.lock();
	}

	/**
	 * Subtracts other sum expression
	 * 
	 * @param other
	 * @return sum of this
	 */
	public SumExpression subtract(SumExpression other) {
		SumExpression sum = this.writable();
		// Same guard as in add: subtracting an unlocked sum from itself would iterate and grow the
		// same list.
		if (sum == other)
			sum = this.copy();
		sum.constant = sum.constant.addSum(other.constant.negate()).lock();
		for (Fraction f : other.getTerms())
			sum.terms.add(f.negate().lock());
		return sum.lock();
	}

	@Override
	public Operand<?> subtract(Operand<?> other) throws ExpressionException {
		if (other instanceof SumExpression)
			return subtract((SumExpression) other);
		if (other instanceof Fraction)
			return addTerm(((Fraction) other).negate());
		if (other instanceof SumExpr)
			return addMonomial(((SumExpr) other).negate());
		if (other instanceof Polynomial)
			return addConstant(((Polynomial) other).negate());
		throw new ExpressionException("Incompatible class: " + other.getClass());

	}

	/**
	 * Multiplies by a polynomial
	 * 
	 * @param one polynomial
	 * @return sum of this
	 */
	public SumExpression scale(Polynomial one) {
		SumExpression sum = this.writable();
		if (sum.constant.termCount() > 0)
			sum.constant = sum.constant.multiplyTerm(one).lock();
		for (int i = 0; i < sum.terms.size(); i++) {
			Fraction f = sum.terms.get(i).multiplyBy(one);
			sum.terms.set(i, f.lock());
		}
		return sum.lock();
	}

	/**
	 * Multiplies the constant and the terms of this sum by the given sum
	 * 
	 * @param term sum to multiply
	 * @return sum of this
	 * @throws ExpressionException if failed
	 */
	public SumExpression multiplyMonomial(SumExpr term) throws ExpressionException {
		SumExpression sum = this.writable();
		if (sum.constant.termCount() > 0)
			sum.constant = sum.constant.multiplySum(term).lock();
		for (int i = 0; i < sum.terms.size(); i++) {
			Fraction f = sum.terms.get(i).multiplyByPolynomial(term);
			sum.terms.set(i, f.lock());
		}
		return sum.lock();
	}

	/**
	 * Multiplies the terms by a single term (fraction)
	 * 
	 * @param f term
	 * @return sum of this
	 * @throws ExpressionException on error
	 */
	public SumExpression multiplyTerm(Fraction f) throws ExpressionException {
		SumExpression sum = this.writable();
		for (int i = 0; i < sum.terms.size(); i++) {
			Fraction g = sum.terms.get(i).multiplyByFraction(f);
			sum.terms.set(i, g.lock());
		}
		// A constant cannot stay beside a product with a fraction, so it becomes a fraction itself
		// and is put first, keeping it first when formatted; the constant is then reset to empty.
		if (sum.constant.termCount() > 0) {
			Fraction g = new Fraction(sum.constant, new SumExpr(new Polynomial()));
			g = g.multiplyByFraction(f);
			sum.terms.add(0, g.lock());
			sum.constant = new SumExpr().lock();
		}
		return sum.lock();
	}

	/**
	 * Multiplies this sum by another sum.
	 * 
	 * @param other other sum expression
	 * @return sum of this
	 * @throws ExpressionException if failed
	 */
	public SumExpression multiply(SumExpression other) throws ExpressionException {
		SumExpression sum = new SumExpression();
		// Distributes over other's constant and each of its terms; each product starts from a
		// fresh copy so this sum is never changed between steps.
		if (other.constant.termCount() > 0)
			sum = sum.add(this.copy().multiplyMonomial(other.constant));
		for (Fraction f : other.getTerms())
			sum = sum.add(this.copy().multiplyTerm(f));
		return sum.lock();
	}

	@Override
	public Operand<?> multiply(Operand<?> other) throws ExpressionException {
		if (other instanceof SumExpression)
			return multiply((SumExpression) other);
		if (other instanceof Fraction)
			return multiplyTerm((Fraction) other);
		if (other instanceof SumExpr)
			return multiplyMonomial((SumExpr) other);
		if (other instanceof Polynomial)
			return scale((Polynomial) other);
		throw new ExpressionException("Incompatible class: " + other.getClass());

	}

	/**
	 * Divides this sum by a polynomial.
	 * 
	 * @param other polynomial divisor
	 * @return sum of this
	 */
	public SumExpression divideBy(Polynomial other) {
		SumExpression sum = this.writable();
		for (int i = 0; i < sum.terms.size(); i++) {
			Fraction f = sum.terms.get(i).divideBy(other);
			sum.terms.set(i, f.lock());
		}
		// The constant is moved into a leading fraction over the divisor and the constant is
		// cleared.
		if (sum.constant.termCount() > 0) {
			Fraction g = new Fraction(sum.constant, new SumExpr(other));
			sum.terms.add(0, g.lock());
			sum.constant = new SumExpr().lock();
		}
		return sum.lock();
	}

	/**
	 * Divides by a (denominator) sum.
	 * 
	 * @param other denominator sum
	 * @return sum of this
	 * @throws ExpressionException if failed
	 */
	public SumExpression divideBySum(SumExpr other) throws ExpressionException {
		SumExpression sum = this.writable();
		for (int i = 0; i < sum.terms.size(); i++) {
			Fraction f = sum.terms.get(i);
			f = f.divideByPolynomial(other);
			sum.terms.set(i, f.lock());
		}
		if (sum.constant.termCount() > 0) {
			Fraction g = new Fraction(sum.constant, other);
			sum.terms.add(0, g.lock());
			sum.constant = new SumExpr().lock();
		}
		return sum.lock();
	}

	@Override
	public Operand<?> divide(Operand<?> other) throws ExpressionException {
		if (other instanceof SumExpression || other instanceof Fraction)
			return multiply(other.reciprocal());
		if (other instanceof SumExpr)
			return divideBySum((SumExpr) other);
		if (other instanceof Polynomial)
			return divideBy((Polynomial) other);
		throw new ExpressionException("Incompatible class: " + other.getClass());

	}

	/**
	 * Converts this to a fraction
	 * 
	 * @return Fraction sum
	 * @throws ExpressionException if failed
	 */
	public Fraction toFraction() throws ExpressionException {
		// With no terms the result is the constant over one.
		if (terms.size() == 0)
			return new Fraction(this.constant, new SumExpr(new Polynomial(IntNum.ONE))).lock();
		// Builds a common denominator starting from the first term's denominator. When a later
		// denominator shares a factor with it, only the first element of reducePair(denom, gcd) is
		// multiplied in, not the whole denominator.
		SumExpr divisor = this.terms.get(0).denominator.copyTerms();
		for (int i = 1; i < terms.size(); i++) {
			SumExpr denom = this.terms.get(i).denominator;
			SumExpr divis = PolyGcdUtil.gcdOfSums(divisor, denom);
			if (divis.termCount() > 0) {
				divis = PolyGcdUtil.reducePair(denom, divis)[0];
				divisor = divisor.multiplySum(divis);
			} else
				divisor = divisor.multiplySum(denom);
		}
		divisor = PolyGcdUtil.toSum(divisor.simplify2());
		SumExpr one = this.constant.termCount() > 0 ? this.constant.multiplySum(divisor) : new SumExpr();
		// A single term already has the divisor as its denominator, so its numerator is added
		// unchanged.
		if (this.terms.size() == 1) {
			one = one.addSum(this.terms.get(0).numerator);

		} else {
			for (int j = 0; j < this.terms.size(); j++) {
				SumExpr argument = this.terms.get(j).numerator;
				SumExpr factor = this.terms.get(j).denominator;
				// Each numerator is scaled to the common divisor and then reduced against its own
				// denominator.
				argument = argument.multiplySum(divisor);
				SumExpr sum = PolyGcdUtil.reducePair(argument, factor)[0];
				one = one.addSum(sum);
			}
		}
		SumExpr[] both = { PolyGcdUtil.toSum(one.simplify2()), divisor };
		// Numerator and divisor are normalized together in the array before the fraction is built.
		PolyGcdUtil.normalizePair(both);
		return new Fraction(both[0], both[1]).lock();
	}

	/**
	 * The constant alone when there are no fraction terms, else the sum as one fraction.
	 */
	public Operand<?> unwrap() throws ExpressionException {
		if (terms.isEmpty())
			return this.constant;
		return toFraction();
	}

	@Override
	public Operand<?> reciprocal() throws ExpressionException {
		return toFraction().reciprocal();
	}

	@Override
	public Expression simplify2() throws ExpressionException {
		if (simplified)
			return this;
		if (terms.size() == 0)
			return constant.simplify2();
		return toFraction().simplify2();
	}

	@Override
	public app.expression.Expression simplify() throws ExpressionException {
		return this.simplify2();
	}

	/**
	 * Combines two values used for the limit calculation
	 * 
	 * @param first  a value
	 * @param second another value
	 * @param point  limit point
	 * @return a single value
	 * @throws ExpressionException on error
	 */
	protected LimitValue combineBounds(LimitValue first, LimitValue second, LimitPoint point)
			throws ExpressionException {
		AbstractNumber x = first.getValue();
		AbstractNumber y = second.getValue();
		// Finite plus finite is added; finite plus infinite is the infinite value; finite plus a
		// bounded range shifts both bounds by the finite value.
		if (first.isFinite()) {
			if (second.isFinite())
				return first.add(second);
			if (second.isInfinite())
				return second;
			if (second.isLimited())
				return new LimitValue(x.add2(second.getLowerLimit()), x.add2(second.getUpperLimit()));
		} else if (first.isInfinite()) {
			if (second.isFinite() || second.isLimited())
				return first;
			// Two infinities: the faster growth wins; with equal growth the growths are added, and
			// the value's sign is flipped when the sum's order differs from the first growth's
			// order.
			if (second.isInfinite()) {
				app.limit.Expression g1 = first.getGrowth();
				app.limit.Expression g2 = second.getGrowth();
				if (g1 != null && g2 != null) {
					int d = g1.compare(g2);
					if (d > 0)
						return first;
					if (d < 0)
						return second;
					app.limit.Expression g3 = g1.add(g2);
					if (g3 != null) {
						if (g3.order() != g1.order()) {
							return new LimitValue(x.negate2(), g3);
						}
						return new LimitValue(x, g3);
					}
				}
				// Without usable growth data, only equal infinities combine; any other pair falls
				// through to NOT_A_NUMBER.
				if (x.numericallyEquals(y))
					return first;

			}

		} else if (first.isLimited()) {
			if (second.isFinite())
				return new LimitValue(first.getLowerLimit().add2(y), first.getUpperLimit().add2(y));
			if (second.isInfinite())
				return second;
			// Two ranges add lower bound to lower bound and upper to upper.
			if (second.isLimited())
				return new LimitValue(first.getLowerLimit().plusReal(second.getLowerLimit()),
						first.getUpperLimit().plusReal(second.getUpperLimit()));
		}
		return LimitValue.NOT_A_NUMBER;
	}

	@Override
	public LimitValue render(LimitPoint p) throws ExpressionException {
		LimitValue val = this.constant.render(p);
		for (Fraction f : terms) {
			LimitValue g = f.render(p);
			val = combineBounds(val, g, p);
			// A NaN result stops the loop early, and NaN is returned.
			if (val.isNaN())
				break;
		}
		return val;
	}

	/**
	 * Evaluates all terms by adding them.
	 */
	@Override
	public AbstractNumber evaluate(CalcContext ctxt) throws ExpressionException {
		// Starts from the constant, so an empty constant is evaluated too, not skipped.
		AbstractNumber v = this.constant.evaluate(ctxt);
		for (Fraction f : terms) {
			AbstractNumber w = f.evaluate(ctxt);
			v = v.add2(w);
		}
		return v;
	}

	/**
	 * Expression type (always regarded as a number)
	 */
	@Override
	public app.expression.Expression.ValueType type() {
		return app.expression.Expression.ValueType.Number;
	}

	@Override
	public Operand<?> substitute(Variable x, app.expression.Expression w) throws ExpressionException {
		// Only simple replacements are substituted; otherwise this sum is returned unchanged.
		if (PolyGcdUtil.isSimple(w)) {
			Operand<?> op = PolyGcdUtil.toPowerable(w);
			Operand<?> v = this.constant.substitute(x, op);
			for (int i = 0; i < this.terms.size(); i++) {
				Operand<?> g = this.terms.get(i).substitute(x, op);
				v = v.add(g);
			}
			return v;
		}
		return this;
	}

	/**
	 * Differentiates all terms
	 */
	@Override
	public Expression differentiate(Variable x) throws ExpressionException {
		if (terms.size() == 0)
			return constant.differentiate(x);
		Operand<?> sum = PolyGcdUtil.toPowerable(constant.differentiate(x));
		for (Fraction f : terms) {
			Expression u = f.differentiate(x);
			// Fraction derivatives are added directly; other results are converted to an operand
			// first.
			if (u instanceof Fraction)
				sum = sum.add((Fraction) u);
			else
				sum = sum.add(PolyGcdUtil.toPowerable(u));
		}
		return sum.simplify2();
	}

	@Override
	public int precedence() {
		// A sum of two or more parts uses the sum precedence 120; a single part reports its own
		// precedence.
		if (terms.size() + constant.termCount() > 1)
			return 120;
		if (terms.isEmpty())
			return constant.precedence();
		// With no constant part, the single term reports the precedence.
		return terms.get(0).precedence();
	}

	@Override
	public String format2(boolean ascii) {
		StringBuilder sb = new StringBuilder();
		if (constant.termCount() > 0) {
			sb.append(constant.format2(ascii));
		}
		for (Fraction t : terms) {
			String str = t.format2(ascii);
			// A plus sign goes only between parts whose text does not already start with a minus,
			// e.g. "x" and "-1/y" give "x-1/y".
			if (sb.length() > 0 && !str.startsWith("-"))
				sb.append("+");
			sb.append(str);
		}
		return sb.toString();
	}
	@Override
	public String toString() {
		return this.format2(false);
	}
}
