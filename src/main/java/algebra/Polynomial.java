/*
 * Represents a product of a constant factor and variables raised to numeric exponents, kept as a
 * map from variable to exponent, and combines such products with sum and fraction types. The
 * modifying methods are copy-on-write. They ask editable for a copy when the receiver has been
 * locked, edit that, then lock the result, so a locked value is left unchanged while an unlocked
 * one is edited in place and becomes locked. Multiplying and dividing combine the constants and
 * add or subtract exponents. add, subtract, multiply and divide dispatch on the other operand's
 * class to sum and fraction types. Evaluation, differentiation, substitution and limit rendering
 * each start from the constant and then walk the exponent map in key order.
 */
package algebra;

import app.expression.CalcContext;
import app.expression.ExpressionException;
import app.expression.Variable;
import app.limit.LimitPoint;
import app.limit.LimitValue;
import app.matrix.MatrixOps;
import calc.numeric.AbstractNumber;
import calc.numeric.DoubleNum;
import calc.numeric.IntNum;
import calc.numeric.NumberOps;
import calc.numeric.RealNumber;
import expr.Expression;
import expr.PowExpr;
import expr.VariableRef;
import expr2.ExpressionEquality;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

//  ----------------------------------------------------------------------------
//
//  A constant factor multiplied by variables raised to numeric powers.
//
//  ----------------------------------------------------------------------------

public class Polynomial implements Expression, Operand<Polynomial> {
    /**
     * Set only by simplify2, on the instance it returns, so a later simplify2 on that instance
     * returns it at once; copies start false.
     */
    protected boolean normalized;
    /**
     * Counts lock calls; any value above zero makes editable copy. Nothing here lowers it, and
     * copies start at zero.
     */
    protected int lockCount;
    /**
     * Maps each variable to its exponent, not to a multiplier, in the keys' natural order; a
     * missing key reads as exponent zero through coefficientOf.
     */
    protected SortedMap<VariableRef, RealNumber> terms = new TreeMap<VariableRef, RealNumber>();
    /**
     * The factor in front of the variable powers; it may be symbolic, and most assignments store
     * the value returned by retain().
     */
    protected algebra.Expression constant;

    public Polynomial() {
       // Starts as the constant one with no variables and unlocked, so the first edits happen in
       // place.
       this.constant = algebra.Expression.ONE;
    }

    protected static final Comparator<Variable> termOrder = new Comparator<Variable>() {
        @Override
        public int compare(Variable o1, Variable o2) {
            return o1.toString().compareTo(o2.toString());
        }
    };

    /**
     * Lowers var's exponent by amount. An absent variable gets the negated amount, and a result of
     * zero drops the entry. Example: x^3 minus 1 gives x^2, and x^1 minus 1 removes x.
     */
    public Polynomial subtractTerm(VariableRef var, RealNumber amount) {
        Polynomial p = editable();
        RealNumber value = p.terms.get(var);

        if (value == null)
            p.terms.put(var, amount.negate2());
        else {
            amount = value.minusReal(amount);
            if (NumberOps.isZero(amount))
                p.terms.remove(var);
            else
                p.terms.put(var, amount);
        }

        return p.lock();
    }

    public Polynomial(AbstractNumber value) {
        // Wraps a plain number as the whole constant factor, with no variables.
        this.constant = algebra.Expression.Builder.ofValue(value);
    }

    /**
     * Uses exp, after retain(), as the whole constant factor, with no variables.
     */
    public Polynomial(algebra.Expression exp) {
        if (exp instanceof Sum || exp instanceof Product)
            this.constant = exp.retain();
        else this.constant = exp.retain();
    }

    /**
     * Records multiplying by var^amount by raising var's exponent. Example: x^2 with addTerm(x, 3)
     * gives x^5, then addTerm(x, -5) removes x. An absent variable given amount zero is stored as
     * a zero exponent, which simplify2 later drops.
     */
    public Polynomial addTerm(VariableRef var, RealNumber amount) {
        Polynomial p = editable();
        RealNumber value = p.terms.get(var);

        if (value == null)
            p.terms.put(var, amount);
        else {
            amount = value.plusReal(amount);
            if (NumberOps.isZero(amount))
                p.terms.remove(var);
            else
                p.terms.put(var, amount);
        }
        return p.lock();
    }

    /**
     * Writes each factor as variable, '^', exponent, '*' in key order, ignoring the constant and
     * leaving a trailing '*'. With no variables it returns an empty string.
     */
    public String describeTerms() {
        StringBuilder desc = new StringBuilder();
        for (Map.Entry<VariableRef, RealNumber> entry : terms.entrySet()) {
            Variable var = entry.getKey();
            AbstractNumber amount = entry.getValue();
            desc.append(var.toString());
            desc.append("^");
            desc.append(amount.toString());
            desc.append("*");
        }
        return desc.toString();
    }

    /**
     * The copy is unlocked and not normalized. Its constant is copied and retained, and its term
     * map is a new TreeMap over the same keys and exponent objects, so edits to one map don't
     * reach the other.
     */
    public Polynomial copy()
    {
        Polynomial copy = new Polynomial();
        copy.constant = this.constant.copy().retain();
        copy.terms = new TreeMap<VariableRef, RealNumber>(this.terms);
        return copy;
    }

    /**
     * Adds up the stored exponents, giving zero with no variables; x^2*y^3 gives 5.
     */
    public RealNumber sumCoefficients() {
        RealNumber sum = IntNum.ZERO;
        for (RealNumber value : terms.values())
            sum = sum.plusReal(value);
        return sum;
    }

    public algebra.Expression getConstant() {
        return constant;
    }

    public RealNumber coefficientOf(Variable var) {
        RealNumber fail = IntNum.ZERO;
        RealNumber value = terms.get(var);
        return value != null ? value : fail;
    }

    /**
     * Returns the live map, so changes made through it alter this instance without passing through
     * editable.
     */
    public SortedMap<VariableRef, RealNumber> getTerms() {
        return terms;
    }

    /**
     * Reports the constant factor's degree; the variable exponents play no part.
     */
    public int getDegree() {
        return constant.degree();
    }

    /**
     * Live key view of the term map: removing a key here removes its entry, which substitute
     * relies on.
     */
    public Set<VariableRef> getVariables() {
        return terms.keySet();
    }

    @Override
    public Polynomial lock() {
        // Returns this rather than a copy; from now on editable on this instance always copies.
        lockCount++;
        return this;
    }

    // A locked instance is copied before it is modified.
    public Polynomial editable() {
        // A copy carries lockCount zero, so the caller's first edit on it happens in place.
        return lockCount > 0 ? copy() : this;
    }

    @Override
    public int hashCode()
    {
        // Combines the constant's and the term map's hashes; equality goes through sameTerms.
        return constant.hashCode() ^ terms.hashCode();
    }

    @Override
    public boolean equals(Object param) {
        if (param instanceof Polynomial) {
            Polynomial other = (Polynomial) param;
            // Lock count and the normalized flag play no part in equality.
            return sameTerms(other);
        }
        else return false;
    }

    @Override
    public Polynomial negate() {
        // Negating one factor negates the whole product, so only the constant changes and the
        // exponents stay.
        Polynomial result = editable();
        result.constant = result.constant.negated().retain();
        return result.lock();
    }

    @Override
    public String toString() {
        return format2(false);
    }

    @Override
    public String format2(boolean plain) {
        // With no variables only the constant is written. A constant printing as -1 becomes a lone
        // minus and one printing as 1 is left out. Any other constant is written first, in
        // parentheses when its precedence is below 130.
        StringBuilder text = new StringBuilder();
        String constText = constant.format2(plain);
        int constPrecedence = constant.precedence();
        int size = terms.size();
        boolean first = true;
        if (size == 0) {
            text.append(constText);
        } else if ("-1".equals(constText)) {
            text.append("-");
        } else if (!"1".equals(constText)) {
            if (constPrecedence < 130) text.append('(');
            text.append(constText);
            if (constPrecedence < 130) text.append(')');
            // Once a constant is written, even the first variable needs a separator.
            first = false;
        }
        for (Map.Entry<VariableRef, RealNumber> entry : terms.entrySet()) {
            Variable var = entry.getKey();
            // Normal variables follow the previous factor directly; other kinds get '*' in
            // between.
            if (!first) {
                if (var.getKind() == Variable.VariableKind.Normal) text.append("");
                else text.append("*");
            }
            else first = false;
            RealNumber power = entry.getValue();
            boolean unitPower = NumberOps.isOne(power);
            // A variable is parenthesized when its precedence is below 140, or at most 180 with an
            // exponent other than one, so '^' applies to its whole text.
            if (var.precedence() <= 180 && !unitPower || var.precedence() < 140) {
                text.append("(");
                text.append(var.format2(plain));
                text.append(")");
            }
            else text.append(var.format2(plain));
            if (!unitPower) {
                text.append("^");
                // Exponents with precedence below 180 are bracketed; continue skips the plain
                // append below so the exponent isn't written twice.
                if (power.precedence() < 180) {
                    text.append("(");
                    text.append(power.format2(plain));
                    text.append(")");
                    continue;
                }
                text.append(power.format2(plain));
            }
        }
        return text.toString();
    }

    @Override
    public int precedence() {
        // A lone variable with constant one ranks as that variable, or at 180 (the level format2
        // checks around '^') when its exponent isn't one. Any other mix of constant and variables
        // ranks at 140.
        if(terms.size() == 0) return constant.precedence();
        if(terms.size() == 1 && NumberOps.isOne(this.constant)) {
            Variable var = terms.firstKey();
            if(!NumberOps.isOne(terms.get(var))) return 180;
            else return var.precedence();
        }
        else return 140;
    }

    @Override
    public AbstractNumber evaluate(CalcContext context) throws ExpressionException {
        // Multiplies the constant's value by each variable's value raised to its exponent, in key
        // order. Zero exponents are skipped, so such a variable is never evaluated.
        AbstractNumber result = this.constant.evaluate(context);
        for (Map.Entry<VariableRef, RealNumber> entry : terms.entrySet()) {
            VariableRef z = entry.getKey();
            RealNumber power = entry.getValue();
            if(NumberOps.isZero(power)) continue;
            // Only the shared IntNum.ONE instance takes the direct multiply; any other exponent
            // goes through power.
            if(power == IntNum.ONE) {
                result = result.multiply2(z.evaluate(context));
            } else result = result.multiply2((z.evaluate(context).power(power)));
        }
        return result;
    }

    public Polynomial dividePolynomial(Polynomial divisor) {
        // Divides the constants, then subtracts each of divisor's exponents, so x^3 over x gives
        // x^2 and x over x removes x. Dividing an instance by itself returns one at once.
        if(this == divisor) return new Polynomial(IntNum.ONE);
        // mergeConstant returns a locked value, so each subtractTerm below works on a fresh copy.
        Polynomial result = editable().mergeConstant(divisor.constant);
        for(Map.Entry<VariableRef, RealNumber> other : divisor.terms.entrySet()) {
            result = result.subtractTerm(other.getKey(), other.getValue());
        }
        return result.lock();
    }

    /**
     * Divides the constant by divisor. When both are Product values, the reduced own product is
     * passed to divideByProduct with divisor. Otherwise the constant is multiplied by divisor's
     * reciprocal.
     */
    public Polynomial mergeConstant(algebra.Expression divisor) {
        Polynomial result = editable();
        algebra.Expression otherExpr = divisor;
        algebra.Expression thisExpr = result.constant;

        if(thisExpr instanceof Product && otherExpr instanceof Product) {
            Product thisProd = (Product) thisExpr.reduce();
            Product otherProd = (Product) otherExpr;
            thisProd.divideByProduct(otherProd);
            result.constant = thisProd.retain();
        } else {
            result.constant = thisExpr.multiply(otherExpr.reciprocal()).retain();
        }
        return result.lock();
    }

    /**
     * Divides only the constant by a number; exponents stay.
     */
    public Polynomial divideByFactor(AbstractNumber divisor) {
        Polynomial result = editable();
        result.constant = result.constant.divideByValue(divisor).retain();
        return result.lock();
    }

    /**
     * Scales only the constant; substitute uses it to fold in a variable replaced by a number.
     */
    public Polynomial multiplyByFactor(AbstractNumber mult) {
        Polynomial result = editable();
        result.constant = result.constant.multiplyByValue(mult).retain();
        return result.lock();
    }

    public Polynomial divideConstant(algebra.Expression term) {
        Polynomial result = editable();
        result.constant = result.constant.divide(term).retain();
        return result.lock();
    }

    /**
     * Multiplies only the constant by a symbolic term; multiplyPolynomial uses it to combine
     * constants.
     */
    public Polynomial multiplyConstant(algebra.Expression term) {
        Polynomial result = editable();
        result.constant = result.constant.multiply(term).retain();
        return result.lock();
    }

    @Override
    public Operand<?> add(Operand<?> term) throws ExpressionException {
        // SumExpression and SumExpr operands take this in as a new member. A Fraction or another
        // Polynomial gets this wrapped in a fresh sum first. Any other class throws
        // ExpressionException.
        if(term instanceof SumExpression) {
            SumExpression sum = (SumExpression) term;
            return sum.addConstant(this);
        }
        else if(term instanceof Fraction) {
            return new SumExpression(this).add(term).lock();
        }
        else if(term instanceof SumExpr) {
            SumExpr sum = (SumExpr) term;
            return sum.addTerm(this);
        } else if(term instanceof Polynomial) {
            return new SumExpr(this).addTerm((Polynomial) term).lock();
        }
        else throw new ExpressionException("Incompatible class: " + term.getClass());
    }

    @Override
    public Operand<?> reciprocal() {
        // The Fraction's first argument is a sum holding only the constant one and its second a
        // sum holding this, giving 1 / this.
        return new Fraction(new SumExpr(new Polynomial(IntNum.ONE)), new SumExpr(this)).lock();
    }

    @Override
    public Operand<?> multiply(Operand<?> multiplicand) throws ExpressionException {
        // Sum and fraction operands perform the multiplication with this as the factor; a
        // Polynomial operand goes to multiplyPolynomial and the result stays a Polynomial.
        if(multiplicand instanceof SumExpression) {
            return multiplicand.multiply(this);
        } else if(multiplicand instanceof Fraction) {
            return multiplicand.multiply(this);
        }
        else if(multiplicand instanceof SumExpr) {
            SumExpr sum = (SumExpr) multiplicand;
            return sum.multiplyTerm(this);
        } else if(multiplicand instanceof Polynomial) {
            return this.multiplyPolynomial((Polynomial) multiplicand);
        }
        else throw new ExpressionException("Incompatible class: " + multiplicand.getClass());
    }

    @Override
    public Operand<?> subtract(Operand<?> exp) throws ExpressionException {
        // Wraps this in SumExpression for SumExpression or Fraction operands and in SumExpr for
        // SumExpr or Polynomial operands, then subtracts there; other classes throw.
        if(exp instanceof SumExpression) {
            return new SumExpression(this).subtract(exp).lock();
        }
        else if(exp instanceof Fraction) {
            return new SumExpression(this).subtract(exp).lock();
        }
        else if(exp instanceof SumExpr) {
            return new SumExpr(this).subtract(exp).lock();
        } else if(exp instanceof Polynomial) {
            return new SumExpr(this).subtract(exp).lock();
        }
        else throw new ExpressionException("Incompatible class: " + exp.getClass());
    }

    public Polynomial multiplyPolynomial(Polynomial other) {
        // Multiplies constants and adds exponents: 2x^2 times 3x*y gives constant 6, x at 2+1 = 3
        // and y at 1. When other is this, a copy is taken first so the operand still being read is
        // not the object being edited.
        Polynomial result = (other != this) ? editable() : copy();
        // result is locked after this, so each addTerm below copies before editing.
        result = result.multiplyConstant(other.constant);
        for (Map.Entry<VariableRef, RealNumber> entry : other.terms.entrySet()) {
            result = result.addTerm(entry.getKey(), entry.getValue());
        }
        return result.lock();
    }

    @Override
    public Expression differentiate(Variable var) throws ExpressionException {
        // Applies the product rule over the variable factors. The constant is carried along and
        // not differentiated. No variables give zero, one variable uses the single-factor rules
        // further down, and several variables sum one contribution per factor, each built from a
        // copy of this.
        if (terms.size() == 0) return IntNum.ZERO;
        if (terms.size() > 1) {
            Operand<?> sum = new SumExpr();
            for (Map.Entry<VariableRef, RealNumber> entry : terms.entrySet()) {
                VariableRef atom = entry.getKey();
                RealNumber exp = entry.getValue();
                // Zero exponents contribute nothing, nor do factors whose own derivative is zero.
                if(NumberOps.isZero(exp)) continue;
                if(NumberOps.isOne(exp)) {
                    Expression deriv = atom.differentiate(var);
                    if(NumberOps.isZero(deriv)) continue;
                    else {
                        // With exponent one the factor is removed from a copy and replaced by its
                        // derivative: 3x*y with respect to x gives 3y.
                        Polynomial term = this.copy();
                        term.terms.remove(atom);
                        if(NumberOps.isOne(deriv)) {
                            sum = sum.add(term);
                        } else {
                            // A derivative other than one is turned into an operand so the copy
                            // can be multiplied by it through the operand rules.
                            Operand<?> powerable = PolyGcdUtil.toPowerable(deriv.simplify2());
                            Operand<?> expanded = term.multiply(powerable);
                            sum = sum.add(expanded);
                        }
                    }
                }  else {
                            // Exponent n: lower the factor's exponent by one, multiply the
                            // constant by n, then multiply by the factor's derivative, so x^3*y
                            // gives 3x^2*y.
                            Expression deriv = entry.getKey().differentiate(var);
                            if (NumberOps.isZero(deriv)) continue;
                            Polynomial deriv_term = this.copy();
                            deriv_term = deriv_term.subtractTerm(entry.getKey(), IntNum.ONE);
                            // deriv_term is a private copy already locked by subtractTerm, so its
                            // constant is replaced directly rather than through editable.
                            deriv_term.constant = deriv_term.constant.reduce().multiplyByValue(exp).retain();

                            if (NumberOps.isOne(deriv)) {
                                sum = sum.add(deriv_term);
                            } else {
                                Operand<?> powerable = PolyGcdUtil.toPowerable(deriv.simplify2());
                                Operand<?> expanded = deriv_term.multiply(powerable);
                                sum = sum.add(expanded);
                            }
                }
            }
            // The sum starts as an empty SumExpr and is simplified once all contributions are in.
            return sum.simplify2();
        }
        else {
            // Single variable v with exponent n gives zero when v's derivative or n is zero, and
            // the constant times v's derivative when n is one. Otherwise it gives constant times n
            // times v^(n-1), times v's derivative: 3x^2 gives 6x.
            VariableRef v = terms.firstKey();
            RealNumber exp = terms.get(v);
            Expression deriv = v.differentiate(var);
            if(NumberOps.isZero(deriv)) return IntNum.ZERO;
            else if(NumberOps.isZero(exp)) return IntNum.ZERO;
            else if(NumberOps.isOne(exp)) {
                if(NumberOps.isOne(deriv)) {
                    return this.constant;
                }
                else {
                    return new expr.Product(this.constant, deriv).simplify2();
                }
            }
            else {
                Polynomial toReturn = new Polynomial();
                toReturn.constant = this.constant.reduce().multiplyByValue(exp).retain();
                toReturn.terms.put(v, exp.minusReal(IntNum.ONE));
                if(NumberOps.isOne(deriv)) {
                    return toReturn;
                }
                Operand<?> powerable = PolyGcdUtil.toPowerable(deriv.simplify2());
                Operand<?> expanded = toReturn.multiply(powerable);
                return expanded.simplify2();
            }
        }
    }

    public boolean sameTerms(Polynomial other) {
        // Structural match: the constants must be sameAs each other and the exponent maps equal
        // entry by entry.
        return constant.sameAs(other.constant) && this.terms.equals(other.terms);
    }

    @Override
    public app.expression.Expression simplify() throws ExpressionException {
        return simplify2();
    }

    @Override
    public Expression simplify2() throws ExpressionException {
        // A normalized instance is already in simplified form and is returned as is.
        if(normalized) return this;
        // Builds a fresh result: the constant is simplified and rewrapped by kind, and zero
        // exponents are dropped.
        Polynomial result = new Polynomial();
        Expression c = constant.simplify2();
        if(c instanceof AbstractNumber) {
            // A zero constant makes the whole product zero, whatever the variables.
            if(NumberOps.isZero(c)) return IntNum.ZERO;
            // A NaN double constant raises an error instead of entering the result.
            if(c instanceof DoubleNum && Double.isNaN(((DoubleNum) c).doubleValue())) {
                throw new ExpressionException("NaN factor");
            }
            result.constant = algebra.Expression.Builder.ofValue((AbstractNumber) c);
        }
        else if(c instanceof algebra.Expression) result.constant = ((algebra.Expression) c).retain();
        else if(c instanceof expr.AbstractNumber) {
            result.constant = algebra.Expression.Builder.ofVariable((expr.AbstractNumber) c);
        }
        result.terms = new TreeMap<VariableRef, RealNumber>();
        for (Map.Entry<VariableRef,RealNumber> entry : terms.entrySet()) {
            VariableRef var = entry.getKey();
            RealNumber val = entry.getValue();
            if(NumberOps.isZero(val)) continue;
            result.terms.put(var, val);
        }
        // With no variables left, the product collapses to its simplified constant, so 5*x^0
        // yields 5's simplified form.
        if(result.terms.size() == 0) return result.constant.simplify2();
        // Only the returned instance is marked, and locking it makes later edits copy it.
        result.normalized = true;
        return result.lock();
    }

    /** {@inheritDoc} */
    @Override
    public LimitValue render(LimitPoint point) throws ExpressionException {
        // Takes the constant's limit and combines it with each variable's limit raised to its
        // exponent through compareBounds, stopping at the first NaN.
        LimitValue rv = constant.render(point);

        for (Map.Entry<VariableRef, RealNumber> entry : terms.entrySet()) {
            VariableRef z = entry.getKey();
            RealNumber n = entry.getValue();
            rv = compareBounds(rv, PowExpr.powerSign(z.render(point), new LimitValue(n), point, z, n),
                               point);
            if (rv.isNaN())
                break;
        }
        // On NaN, rebuilds the product as a plain expression and renders that. Each Substitution
        // factor is replaced by its inner expression raised to the exponent. The rebuild stops,
        // leaving NaN, at the first factor that is neither a Substitution nor the limit variable.
        if (rv.isNaN()) {
            Expression combined = this.constant;
            for (Map.Entry<VariableRef, RealNumber> entry : terms.entrySet()) {
                Expression factor = entry.getKey();
                RealNumber n = entry.getValue();
                if (factor instanceof Substitution) {
                    Expression power = n.numericallyEquals(IntNum.ONE) ? ((Substitution) factor).getInner()
                                                                : new PowExpr(((Substitution) factor).getInner(), n);
                    combined = new expr.Product(combined, power);
                }
                else {
                    if (!entry.getKey().equalsExpr(point.getVariable())) {
                        combined = null;
                        break;
                    }
                    else {
                        if (!n.numericallyEquals(IntNum.ONE))
                            factor = new PowExpr(factor, n);
                        combined = new expr.Product(combined, factor);
                    }
                }
            }
            if (combined != null)
                rv = combined.render(point);
        }
        // A null result is reported as NaN.
        return rv == null ? LimitValue.NOT_A_NUMBER : rv;
    }

    /**
     * Multiplies two limit values, branching on whether each is finite, infinite or limited to a
     * range. Growth rates settle cases such as zero times infinity. When no branch returns,
     * nonzero says whether the sign product alone may pick an infinity at the end; otherwise the
     * result is NaN.
     */
    protected LimitValue compareBounds(LimitValue lower, LimitValue upper, LimitPoint point) throws ExpressionException {
        AbstractNumber l0 = lower.getValue();
        AbstractNumber h0 = upper.getValue();
        int l = lower.getSignum();
        int h = upper.getSignum();
        boolean nonzero = true;

        if (lower.isFinite()) {

            //  X is not infinite

            if (upper.isFinite()) {

                //  Y is not infinite

                app.limit.Expression l1 = lower.getGrowth(),
                       h1 = upper.getGrowth();

                // When both growth rates are known and their product succeeds, the result is a
                // signed zero. Its sign flips when the product's order differs from lower's
                // order.
                if (l1 != null && h1 != null) {
                    app.limit.Expression result = l1.multiply(h1);
                    if (result != null) {
                        if (result.order() != l1.order())
                            return LimitValue.ofSignedZero(-l1.order(), result);
                        else return LimitValue.ofSignedZero(l1.order(), result);
                    }
                }
                return lower.multiply(upper);
            }
            else if (upper.isInfinite()) {
                // A nonzero finite value times an infinity stays infinite, with the infinity's
                // growth scaled by the finite value; the sign is negated when scaling changes the
                // order.
                if (!lower.isZero()) {
                    app.limit.Expression result = upper.getGrowth();
                    if (result != null) {
                        app.limit.Expression result1 = result.scale(l0);
                        if (result1 != null) {
                            if (result1.order() != result.order())
                                return LimitValue.ofSignedInfinity(-result.order(), result1);
                            else return LimitValue.ofSignedInfinity(result.order(), result1);
                        }
                    }
                }
                else {
                    // Zero times infinity needs both growth rates. Without them, or when the
                    // chosen branch yields null, nonzero is cleared, ruling out the sign-based
                    // infinity at the end.
                    app.limit.Expression tl = lower.getGrowth(),
                           th = upper.getGrowth();

                    if (tl != null && th != null) {

                        app.limit.Expression l2 = tl.reciprocal();

                        // Compares one growth rate's reciprocal with the other. The larger side decides
                        // between infinity and zero, and equal rates fall back to a series.
                        int comp = l2.compare(th);
                        if (comp > 0) {
                            app.limit.Expression result = tl.multiply(th);
                            if (result != null) {
                                if (result.order() != tl.order())
                                    return LimitValue.ofSignedZero(-l, result);
                                else return LimitValue.ofSignedZero(l, result);
                            }
                        }
                        else if (comp < 0) {
                            app.limit.Expression result = tl.multiply(th);
                            if (result != null) {
                                if (result.order() != th.order())
                                    return LimitValue.ofSignedInfinity(-th.order(), result);
                                else return LimitValue.ofSignedInfinity(th.order(), result);
                            }
                        }
                        else {
                            algebra.Expression result = l2.toSeries(th);
                            if (result != null)
                                return new LimitValue(result);
                        }
                    }
                    nonzero = false;
                }
            }
            else nonzero = false;
            // A finite value times a range: a zero value keeps only the sign product, otherwise
            // both range ends are scaled by it.
            if (upper.isLimited()) {
                if (NumberOps.isZero(l0))
                    return LimitValue.ofSign(l * h);
                else return new LimitValue(l0.multiply2(upper.getLowerLimit()),
                                           l0.multiply2(upper.getUpperLimit()));
            }
        }
        else if (lower.isInfinite()) {
            // Mirrors the finite-times-infinite case with roles swapped. A nonzero finite scales
            // the infinity's growth. A zero finite compares the infinity's growth with the
            // reciprocal of the zero's growth, where larger gives infinity and smaller gives zero.
            if (upper.isFinite()) {
                if (!upper.isZero()) {
                    app.limit.Expression result = lower.getGrowth();
                    if (result != null) {
                        app.limit.Expression result1 = result.scale(h0);
                        if (result1 != null) {
                            if (result1.order() != result.order())
                                return LimitValue.ofSignedInfinity(-result.order(), result1);
                            else return LimitValue.ofSignedInfinity(result.order(), result1);
                        }
                    }
                }
                else {
                    app.limit.Expression tl = lower.getGrowth(),
                           th = upper.getGrowth();

                    if (tl != null && th != null) {

                        app.limit.Expression h2 = th.reciprocal();

                        int comp = tl.compare(h2);
                        if (comp > 0) {
                            app.limit.Expression result = tl.multiply(th);
                            if (result != null) {
                                if (result.order() != tl.order())
                                    return LimitValue.ofSignedInfinity(-tl.order(), result);
                                else return LimitValue.ofSignedInfinity(tl.order(), result);
                            }
                        }
                        else if (comp < 0) {
                            app.limit.Expression result = tl.multiply(th);
                            if (result != null) {
                                if (result.order() != th.order())
                                    return LimitValue.ofSignedZero(-th.order(), result);
                                else return LimitValue.ofSignedZero(th.order(), result);
                            }
                        }
                        else {
                            algebra.Expression result = tl.toSeries(h2);
                            if (result != null)
                                return new LimitValue(result);
                        }
                    }
                    nonzero = false;
                }
            }
            else if (upper.isInfinite()) {
                // Infinity times infinity multiplies the growth rates, with the sign from lower's
                // order, negated when the product's order differs. If either rate is missing or
                // the product is null, the sign product at the end decides.
                app.limit.Expression tl = lower.getGrowth(),
                       th = upper.getGrowth();
                if (tl != null && th != null) {
                    app.limit.Expression result = tl.multiply(th);
                    if (result != null) {
                        if (result.order() != tl.order())
                            return LimitValue.ofSignedInfinity(-tl.order(), result);
                        else return LimitValue.ofSignedInfinity(tl.order(), result);
                    }
                }
            }
            else if (!upper.isLimited() || h == 0)
                nonzero = false;
        }
        else if (lower.isLimited()) {
            // A range times a finite value: zero keeps only the sign product, otherwise the range
            // ends are scaled by that value.
            if (upper.isFinite()) {
                if (upper.isZero()) {
                    return LimitValue.ofSign(l * h);
                }
                else return new LimitValue(lower.getLowerLimit().multiply2(h0),
                                           lower.getUpperLimit().multiply2(h0));
            }
            else if (upper.isInfinite()) {
                // A range times an infinity can be infinite only when the range's sign is nonzero.
                if (l == 0)
                    nonzero = false;
            }
            else if (upper.isLimited()) {
                // Range times range picks which ends to multiply from the two signs. When both
                // signs are zero, [-1,2] times [-3,4] takes the upper end as max(3, 8) = 8 and the
                // lower end as min(-6, -4) = -6, giving [-6, 8].
                RealNumber l3, h3;
                if (h != 0) {
                    if (l == h) {
                        l3 = lower.getLowerLimit().timesReal(upper.getLowerLimit());
                        h3 = lower.getUpperLimit().timesReal(upper.getUpperLimit());
                    }
                    else if (l == -h) {
                        l3 = lower.getLowerLimit().timesReal(upper.getUpperLimit());
                        h3 = lower.getUpperLimit().timesReal(upper.getLowerLimit());
                    }
                    else if (h > 0) {
                        l3 = lower.getLowerLimit().timesReal(upper.getUpperLimit());
                        h3 = lower.getUpperLimit().timesReal(upper.getUpperLimit());
                    }
                    else {
                        l3 = lower.getLowerLimit().timesReal(upper.getLowerLimit());
                        h3 = lower.getUpperLimit().timesReal(upper.getLowerLimit());
                    }
                }
                else if (l > 0) {
                    l3 = lower.getUpperLimit().timesReal(upper.getLowerLimit());
                    h3 = lower.getUpperLimit().timesReal(upper.getUpperLimit());
                }
                else if (l < 0) {
                    l3 = lower.getLowerLimit().timesReal(upper.getUpperLimit());
                    h3 = lower.getLowerLimit().timesReal(upper.getLowerLimit());
                }
                else {
                    l3 = lower.getLowerLimit().timesReal(upper.getLowerLimit());
                    h3 = lower.getUpperLimit().timesReal(upper.getUpperLimit());
                    if (l3.compareTo(h3) >= 0)
                        h3 = l3;
                    l3 = lower.getUpperLimit().timesReal(upper.getLowerLimit());
                    RealNumber l4 = lower.getLowerLimit().timesReal(upper.getUpperLimit());
                    if (l3.compareTo(l4) > 0)
                        l3 = l4;
                }
                return new LimitValue(l3, h3);
            }
            else nonzero = false;
        }
        else nonzero = false;
        // If nonzero still holds, the product of the two signs picks positive or negative
        // infinity; a zero product falls through to NaN.
        if (nonzero) {
            int direction = l * h;
            if (direction > 0)
                return LimitValue.POSITIVE_INFINITY;
            else if (direction < 0)
                return LimitValue.NEGATIVE_INFINITY;
        }
        return LimitValue.NOT_A_NUMBER;
    }

    @Override
    public boolean isEquivalent(app.expression.Expression other) {
        // Unlike equalsExpr, which uses sameTerms, the constants here need only match, and the
        // exponent maps go through ExpressionEquality.equalMaps.
        if(other instanceof Polynomial) {
            Polynomial poly = (Polynomial) other;
            return this.constant.matches(poly.constant) && ExpressionEquality.equalMaps(this.terms, poly.terms);
        }
        return false;
    }

    @Override
    public boolean equalsExpr(app.expression.Expression other) {
        if(other instanceof Polynomial) {
            return this.sameTerms((Polynomial) other);
        }
        return false;
    }



    @Override
    public app.expression.Expression.ValueType type() {
        // Reported as a number type whatever variables it holds.
        return app.expression.Expression.ValueType.Number;
    }

    @Override
    public Operand<?> divide(Operand<?> other) throws ExpressionException {
        // Dividing by a sum multiplies by its reciprocal. For a Fraction n/d the result is
        // (d*this)/n, with d times this as the new first argument. A SumExpr or Polynomial divisor
        // yields a Fraction with this over the divisor.
        if(other instanceof SumExpression) {
            return this.multiply(other.reciprocal());
        }
        else if(other instanceof Fraction) {
            Fraction fraction = (Fraction) other;
            SumExpr denominator = fraction.denominator.multiplyTerm(this);
            return new Fraction(denominator, fraction.numerator).lock();
        }
        else if(other instanceof SumExpr) {
            return new Fraction(new SumExpr(this), (SumExpr) other).lock();
        } else if(other instanceof Polynomial) {
            return new Fraction(new SumExpr(this), new SumExpr((Polynomial) other)).lock();
        }
        else throw new ExpressionException("Incompatible class: " + other.getClass());
    }

    @Override
    public Operand<?> substitute(Variable var, app.expression.Expression value) throws ExpressionException {
        // Substitutes into each variable factor, working on a copy made at the first change. A
        // factor returned as the same instance is kept. One that becomes a number is folded into
        // the constant as number^exponent, one that becomes a VariableRef moves its exponent
        // there, and anything else is queued in subs.
        Map<VariableRef, Expression> subs = new HashMap<VariableRef, Expression>();
        Polynomial replacement = null;
        Operand <?> result = null;
        for (Map.Entry<VariableRef, RealNumber> entry : terms.entrySet()) {
            VariableRef entryVar = entry.getKey();
            Expression atom = entryVar.substitute(var, value);
            if(entryVar == atom) continue;
            // x^2 with x = 3 removes x and multiplies the constant by 3^2 = 9.
            if(atom instanceof AbstractNumber) {
                if(replacement == null) {
                    replacement = this.copy();
                    result = replacement;
                }
                replacement.terms.remove(entryVar);
                replacement = replacement.multiplyByFactor(((AbstractNumber) atom).power(entry.getValue()));
                result = replacement;
            }
            else if(atom instanceof VariableRef) {
                if(replacement == null) {
                    replacement = this.copy();
                    result = replacement;
                }
                replacement.terms.remove(entryVar);
                // addTerm merges with an existing exponent, so x^2*y with x replaced by y becomes
                // y^3.
                replacement = replacement.addTerm((VariableRef) atom, entry.getValue());
                result = replacement;
            } else subs.put(entryVar, atom);
        }
        if(subs.isEmpty()) return result == null ? this : replacement.lock();
        else {
            if(result == null) {
                replacement = this.copy();
                result = replacement;
            }
            // Queued variables are removed through the live key view before their substitutes are
            // multiplied in.
            replacement.getVariables().removeAll(subs.keySet());
            for (Map.Entry<VariableRef, Expression> entry : subs.entrySet()) {
                // The exponent is read from this, whose map still holds the entry already removed
                // from replacement.
                RealNumber reconstructedExponent = coefficientOf(entry.getKey());
                // Stays -1 for a non-integer exponent, which sends it to the PowExpr branch below.
                int value_int = -1;
                if(reconstructedExponent instanceof IntNum) {
                    value_int = ((IntNum)reconstructedExponent).getValue().intValue();
                }
                Expression substitution = entry.getValue();
                // A positive integer exponent multiplies by the substitute or its power via
                // powerOf, so x^2 with x = a+b multiplies by (a+b)^2. Zero adds nothing, and a
                // negative or non-integer exponent multiplies by a PowExpr of the substitute.
                if(value_int > 0) {
                    Operand<?> substitutionOp = PolyGcdUtil.toPowerable(substitution);
                    result = value_int == 1 ? result.multiply(substitutionOp) : result.multiply(PolyGcdUtil.powerOf(substitutionOp, value_int));
                } else if(value_int == 0) {
                    continue;
                } else {
                    result = result.multiply(PolyGcdUtil.toPowerable(new PowExpr(MatrixOps.toExpression(substitution), reconstructedExponent)));
                }
            }
            // Once a substitute is multiplied in, the locked result can be any Operand, not only a
            // Polynomial.
            return result.lock();
        }
    }

}
