package algebra;

import app.expression.CalcContext;
import app.expression.ExpressionException;
import app.expression.Variable;
import app.limit.LimitPoint;
import app.limit.LimitValue;
import calc.numeric.AbstractNumber;
import calc.numeric.IntNum;
import expr.Evaluator;

/**
 * Base class of the algebraic expressions.
 */
public abstract class Expression implements expr.Expression, Lockable<Expression> {

    /**
     * The expression 0.
     */
    public static final Expression ZERO = Builder.ofValue(IntNum.ZERO);

    /**
     * The expression 1.
     */
    public static final Expression ONE = Builder.ofValue(IntNum.ONE);

    public static final Expression TWO = Builder.ofValue(IntNum.TWO);

    public static final Expression SQRT_TWO = Builder.ofPowerValue(2, IntNum.TWO);

    public static final Expression SQRT_THREE = Builder.ofPowerValue(2, IntNum.THREE);

    /**
     * Number of times this expression has been retained.
     */
    protected int useCount = 0;

    @Override
    public boolean equalsExpr(app.expression.Expression other) {
        if (other instanceof Expression) {
            return sameAs((Expression) other);
        }
        return false;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof Expression) {
            return sameAs((Expression) other);
        }
        return false;
    }

    @Override
    public boolean isEquivalent(app.expression.Expression other) {
        if (other instanceof Expression) {
            return matches((Expression) other);
        }
        return false;
    }

    @Override
    public LimitValue render(LimitPoint point) throws ExpressionException {
        // The limit point is not used. The result is this expression's value, evaluated in a new
        // CalcContext.
        AbstractNumber cr = evaluate(new CalcContext());
        return new LimitValue(cr);
    }

    @Override
    public AbstractNumber evaluate(CalcContext context) throws ExpressionException {
        // The context is ignored, and the value comes from toValue alone.
        return toValue();
    }

    /**
     * Comparison used by {@link #equals(Object)}.
     *
     * @param other the other expression to compare to
     */
    public abstract boolean sameAs(Expression other);

    /**
     * Comparison used by {@link #isEquivalent(app.expression.Expression)}.
     *
     * @param other the other expression to compare to
     */
    public abstract boolean matches(Expression other);

    /**
     * Increments the use count.
     *
     * @return this expression
     */
    public Expression retain() {
        useCount++;
        return this;
    }

    @Override
    public Expression lock() {
        return retain();
    }

    public Expression multiply(Expression other) {
        return new Builder(this).multiplyBy(other).build();
    }

    public Expression multiplyByValue(AbstractNumber value) {
        return multiply(Builder.ofValue(value));
    }

    /**
     * @return a copy if this expression is in use, otherwise this expression
     */
    public Expression reduce() {
        // Copy-on-write: a retained expression may be shared, so callers that go on to change it
        // get a copy instead.
        return useCount > 0 ? copy() : this;
    }

    /**
     * @return the negative of this expression
     */
    public abstract Expression negated();

    public abstract Expression normalize();

    /**
     * @return the reciprocal of this term
     */
    public abstract Expression reciprocal();

    public abstract int degree();

    public Expression subtract(Expression other) {
        return new Builder(this).subtractTerm(other).build();
    }

    /**
     * @param other the expression added to this expression.
     * @return a new expression that is the sum of the two
     * expressions
     */
    public Expression add(Expression other) {
        return new Builder(this).addTo(other).build();
    }

    /**
     * @param variable the variable to be replaced
     * @param value    the substitution expression
     * @return this expression, unchanged
     */
    @Override
    public expr.Expression substitute(Variable variable, app.expression.Expression value) {
        return this;
    }

    /**
     * Evaluate this expression to a number.
     *
     * @return the numeric value of this expression
     */
    public abstract AbstractNumber toValue() throws ExpressionException;

    /**
     * @return a copy of this term
     */
    public abstract Expression copy();

    @Override
    public app.expression.Expression simplify() throws ExpressionException {
        return Evaluator.evaluate(this);
    }

    @Override
    public AbstractNumber differentiate(Variable variable) {
        return IntNum.ZERO;
    }

    public Expression divide(Expression other) {
        return new Builder(this).divideByTerm(other).build();
    }

    @Override
    public String toString() {
        return format2(false);
    }

    /**
     * Return the value type of this expression.
     *
     * @return the value type
     */
    @Override
    public app.expression.Expression.ValueType type() {
        return ValueType.Number;
    }

    public Expression divideByValue(AbstractNumber value) {
        return divide(Builder.ofValue(value));
    }

    /**
     * Incremental builder for expressions.
     */
    public static class Builder {
        /**
         * The expression being built.
         */
        private Expression expr;

        /**
         * @param expr the initial expression
         */
        public Builder(Expression expr) {
            // Normalizing and then reducing means a shared expression is copied first. This way
            // in-place changes to a Sum held by this builder are not seen by other holders.
            this.expr = expr.normalize().reduce();
        }

        public Builder(AbstractNumber coefficient) {
            expr = new Product(coefficient);
        }

        public Builder(int power, AbstractNumber coefficient) {
            this.expr = new Product(power, coefficient);
        }

        /**
         * @param other the other expression
         * @return this builder
         */
        public Builder addTo(Expression other) {
            // An existing Sum is extended in place. Any other expression is wrapped in a new Sum
            // and retained, because the Sum now holds it.
            if (expr instanceof Sum) {
                ((Sum) expr).accumulate(other, false);
            } else {
                expr = new Sum(expr.retain());
                ((Sum) expr).accumulate(other, false);
            }
            return this;
        }

        /**
         * @param other the other expression
         * @return this builder
         */
        public Builder multiplyBy(Expression other) {
            if (expr instanceof Sum) {
                ((Sum) expr).multiplyAll(other);
            } else if (other instanceof Sum) {
                Sum otherSum = (Sum) other;
                if (otherSum.termCount() == 1) {
                    // a single-term sum is handled as its only term
                    return multiplyBy(otherSum.getTerms().get(0));
                }
                // The other Sum is copied before multiplyAll changes it, so the caller's Sum stays
                // as it was.
                final Sum copy = otherSum.copy();
                copy.multiplyAll(expr.retain());
                expr = copy;
            } else if (expr instanceof Product) {
                expr = ((Product) expr).multiplyBy(other);
            } else {
                // The current expression is retained because the new Product now holds it.
                expr = new Product().multiply(expr.retain()).multiply(other);
            }
            return this;
        }

        /**
         * @param other the other expression
         * @return this builder
         */
        public Builder subtractTerm(Expression other) {
            if (expr instanceof Sum) {
                ((Sum) expr).accumulate(other, true);
            } else {
                expr = new Sum(expr.retain());
                ((Sum) expr).accumulate(other, true);
            }
            return this;
        }

        /**
         * @param value the number passed to {@link Expression#divideByValue(AbstractNumber)}
         * @return this builder
         */
        public Builder divideByValue(AbstractNumber value) {
            // The result replaces expr instead of changing it in place.
            expr = expr.divideByValue(value);
            return this;
        }

        /**
         * @return a created and retained product
         */
        public static Expression ofPower(int power, Expression expr) {
            return new Product(power, expr).retain();
        }

        /**
         * @return a created and retained product
         */
        public static Expression ofPowerValue(int power, AbstractNumber value) {
            return new Product(power, value).retain();
        }

        /**
         * @param variable the variable
         * @return a created and retained product
         */
        public static Expression ofVariable(expr.AbstractNumber variable) {
            return new Product(variable).retain();
        }

        /**
         * @return a created and retained product
         */
        public static Expression ofFunction(expr.AbstractNumber function, Expression expr) {
            return new Product(function, expr).retain();
        }

        /**
         * @return a created and retained product
         */
        public static Expression ofFunctionValue(expr.AbstractNumber function, AbstractNumber value) {
            return new Product(function, ofValue(value)).retain();
        }

        /**
         * @return a created and retained product
         */
        public static Expression ofValue(AbstractNumber value) {
            // Factory results start with a use count of 1. A Builder started on one therefore
            // copies it before changing anything, and shared constants such as ZERO and ONE are
            // never changed.
            return new Product(value).retain();
        }

        /**
         * @param other the expression whose reciprocal is passed to {@link #multiplyBy(Expression)}
         * @return this builder
         */
        public Builder divideByTerm(Expression other) {
            return multiplyBy(other.reciprocal());
        }

        /**
         * @return the builder's expression
         */
        public Expression build() {
            // The built result is retained, so a later Builder on it works on a copy.
            return expr.retain();
        }
    }
}
