/*
 * Represents one algebraic expression divided by another, and implements comparison, arithmetic,
 * numeric evaluation, simplification and text formatting on that pair. The constructor retains
 * both parts, so they count as in use and Builder operations on them work on copies. Arithmetic
 * builds new retained quotients, such as a/b·c/d = (a·c)/(b·d) and a/b + c/d = (a·d + b·c)/(b·d).
 * simplify2 simplifies and factors both parts through PolyGcdUtil, multiplies through by a
 * conjugate for some two-term denominators, cancels common factors, and returns this only when
 * nothing changed.
 */
package algebra;

import app.expression.ExpressionException;
import calc.numeric.AbstractNumber;
import calc.numeric.IntNum;
import calc.numeric.NumberOps;

import java.util.List;

/**
 * Extends {@link algebra.Expression} for representing one expression divided by
 * another.
 */
public class Quotient extends Expression {

    /**
     * The numerator expression.
     */
    protected Expression numerator;

    /**
     * The denominator expression.
     */
    protected Expression denominator;

    /**
     * Constructor for a quotient using the given two expressions.
     *
     * @param numerator   the numerator expression
     * @param denominator the denominator expression
     */
    public Quotient(Expression numerator, Expression denominator) {
        // Retaining raises each part's use count, so a later reduce() on a shared numerator or
        // denominator yields a copy instead of changing this quotient.
        this.numerator = numerator.retain();
        this.denominator = denominator.retain();
    }

    @Override
    public boolean sameAs(Expression other) {
        boolean result = false;
        if (other instanceof Quotient) {
            Quotient q = (Quotient) other;
            // Comparison is part by part, so 2a/2b is not the same as a/b under either sameAs or
            // matches.
            result = this.numerator.sameAs(q.numerator) && denominator.sameAs(q.denominator);
        }
        return result;
    }

    @Override
    public boolean matches(Expression other) {
        boolean result = false;
        if (other instanceof Quotient) {
            Quotient q = (Quotient) other;
            result = this.numerator.matches(q.numerator) && denominator.matches(q.denominator);
        }
        return result;
    }

    /**
     * A quotient operand is cross-multiplied and a Sum goes through the Builder in the base class.
     * Any other operand multiplies only the numerator, and the denominator object is reused as it
     * is.
     */
    @Override
    public Expression multiply(Expression other) {
        Expression expr;
        if (other instanceof Quotient) {
            expr = crossMultiply((Quotient) other);
        } else if (other instanceof Sum) {
            expr = super.multiply(other);
        } else {
            Expression expr2 = numerator.multiply(other);
            expr = new Quotient(expr2, denominator).retain();
        }
        return expr;
    }

    @Override
    public int degree() {
        // A denominator of degree 0 counts as 1. Example: degree-2 numerator over a constant gives
        // 1·2 = 2, and over a degree-3 denominator gives 3·2 = 6.
        int deg = denominator.degree();
        if (deg == 0) {
            deg = 1;
        }
        return deg * numerator.degree();
    }

    /**
     * @param other another quotient
     * @return a quotient
     */
    protected Expression addQuotient(Quotient other) {
        Expression expr;
        // Denominators are compared with matches, not sameAs, and this quotient's denominator is
        // kept. Otherwise e1 = a·d and e2 = b·c for a/b + c/d.
        if (denominator.matches(other.getDenominator())) {
            expr = new Quotient(numerator.add(other.getNumerator()), this.denominator).retain();
        } else {
            Expression e1 = this.numerator.multiply(other.getDenominator());
            Expression e2 = this.denominator.multiply(other.getNumerator());
            expr = new Quotient(e1.add(e2), this.denominator.multiply(other.getDenominator())).retain();
        }
        return expr;
    }

    /**
     * @param expr an expression
     * @return true if {@code expr} is a product whose root terms contain the key 2
     */
    protected boolean hasSquare(Expression expr) {
        return expr instanceof Product && ((Product) expr).getRootTerms().containsKey(2);
    }

    /**
     * @param other another quotient
     * @return a quotient
     */
    protected Expression crossMultiply(Quotient other) {
        Expression e1 = numerator.multiply(other.getNumerator());
        Expression e2 = denominator.multiply(other.getDenominator());
        Expression expr = new Quotient(e1, e2).retain();
        return expr;
    }

    @Override
    public AbstractNumber toValue() throws ExpressionException {
        // The numerator and denominator are evaluated separately, and then divide2 combines the
        // two numbers.
        return numerator.toValue().divide2(denominator.toValue());
    }

    @Override
    public app.expression.Expression simplify() throws ExpressionException {
        return simplify2();
    }

    @Override
    public expr.Expression simplify2() throws ExpressionException {
        expr.Expression simplifiedNumerator = numerator.simplify2();
        expr.Expression simplifiedDenominator = denominator.simplify2();
        // Factoring happens only after both parts are simplified.
        Expression ne = PolyGcdUtil.toFactor(simplifiedNumerator);
        Expression de = PolyGcdUtil.toFactor(simplifiedDenominator);
        if (de instanceof Sum) {
            // A one-term sum denominator is replaced by multiplying the numerator with that term's
            // reciprocal, and then the whole is simplified again.
            if (((Sum) de).termCount() == 1) {
                ne = ne.multiply(((Sum) de).getTerms().get(0).reciprocal());
                return ne.simplify2();
            } else if (((Sum) de).termCount() == 2) {
                List<Expression> terms = ((Sum) de).getTerms();
                Expression t1 = terms.get(0);
                Expression t2 = terms.get(1);
                // This is conjugate multiplication: with denominator t1 + t2, the numerator is
                // multiplied by t1 − t2 and the denominator becomes t1² − t2², as in (x + y)(x −
                // y) = x² − y².
                if (hasSquare(t1) && hasSquare(t2)) {
                    Expression denom = new Sum(t1, t2.negated()).retain();
                    Expression num = new Sum(t1.multiply(t1), t2.multiply(t2).negated()).retain();

                    ne = PolyGcdUtil.toFactor(ne.multiply(denom).simplify2());
                    de = PolyGcdUtil.toFactor(num.simplify2());
                }
            }
            // if both sums cancel each other, result is 1
            if (ne instanceof Sum && de instanceof Sum && ne.matches(de)) {
                return IntNum.ONE;
            }
        }
        Expression[] terms = new Expression[] {ne, de};
        // normalizeFactorPair works on the array, so the possibly replaced factors are read back
        // from it.
        PolyGcdUtil.normalizeFactorPair(terms);
        ne = terms[0];
        de = terms[1];
        // A zero numerator gives 0 only when the denominator is not also zero. A denominator of
        // one returns the numerator alone.
        if (NumberOps.isZero(ne) && !NumberOps.isZero(de)) {
            return IntNum.ZERO;
        } else if (NumberOps.isOne(de)) {
            return ne;
        } else if (ne != this.numerator || de != this.denominator) {
            if (de instanceof Sum) {
                return new Quotient(ne, de).retain();
            }
            // A denominator that is not a Sum is folded into the numerator as a reciprocal factor.
            de = de.reciprocal();
            ne = ne.multiply(de);
            return ne.simplify2();
        }
        return this;
    }

    @Override
    public Expression negated() {
        // Only the numerator is negated, so −(a/b) becomes (−a)/b.
        return new Quotient(numerator.negated(), denominator).retain();
    }

    @Override
    public Expression normalize() {
        return this;
    }

    @Override
    public Expression reciprocal() {
        return new Quotient(denominator, numerator).retain();
    }

    @Override
    public Quotient copy() {
        // The copy holds the same part objects, and the constructor retains them once more.
        return new Quotient(numerator, denominator);
    }

    /**
     * @return the denominator
     */
    public Expression getDenominator() {
        return denominator;
    }

    /**
     * @return the numerator
     */
    public Expression getNumerator() {
        return numerator;
    }

    @Override
    public int hashCode() {
        return numerator.hashCode() ^ denominator.hashCode();
    }

    @Override
    public String format2(boolean extended) {
        StringBuilder text = new StringBuilder();
        // The numerator is bracketed only when its precedence is below 140. The denominator is
        // bracketed unless its precedence is strictly higher, so a nested quotient prints as
        // a/(b/c).
        if (numerator.precedence() >= precedence()) {
            text.append(numerator.format2(extended));
        } else {
            text.append("(").append(numerator.format2(extended)).append(")");
        }
        text.append("/");
        if (denominator.precedence() > precedence()) {
            text.append(denominator.format2(extended));
        } else {
            text.append("(").append(denominator.format2(extended)).append(")");
        }
        return text.toString();
    }

    @Override
    public int precedence() {
        return 140;
    }
}
