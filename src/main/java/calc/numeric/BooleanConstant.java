/*
 * Represents the two boolean literals as shared constants. Evaluation, simplification and
 * substitution all return the constant itself, and it converts to the integer one or zero when a
 * numeric or matrix form is needed. Equality in every form compares only the stored flag.
 */
package calc.numeric;

import app.expression.BooleanExpression;
import app.expression.Callable2;
import app.expression.CalcContext;
import app.expression.Expression;
import app.expression.Variable;

import app.matrix.AbstractMatrix;
import app.matrix.ScalarMatrix;

public class BooleanConstant
implements BooleanExpression,
           Callable2 {

    /* -- Fields -- */

    public static final BooleanConstant FALSE = new BooleanConstant(false);
    public static final BooleanConstant TRUE  = new BooleanConstant(true);
    /**
     * Set once by the private constructor, so TRUE and FALSE are the only instances and each keeps
     * its flag.
     */
    protected boolean value;

    /* -- Construction -- */

    private BooleanConstant(boolean value) {
        this.value = value;
    }

    /* -- Methods -- */

    @Override
    public boolean equalsExpr(Expression other) {
        if (other instanceof BooleanConstant) {
            return sameValue((BooleanConstant) other);
        }
        return false;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof BooleanConstant) {
            return sameValue((BooleanConstant) other);
        }
        return false;
    }

    @Override
    public boolean isEquivalent(Expression other) {
        if (other instanceof BooleanConstant) {
            return sameValue((BooleanConstant) other);
        }
        return false;
    }

    @Override
    public AbstractMatrix asMatrix() {
        return new ScalarMatrix(asNumber());
    }

    @Override
    public AbstractNumber asNumber() {
        // An identity test is enough here because the private constructor allows no instances
        // besides TRUE and FALSE. TRUE becomes IntNum.ONE and FALSE becomes IntNum.ZERO.
        return this == TRUE ? IntNum.ONE : IntNum.ZERO;
    }

    @Override
    public BooleanConstant evaluate(CalcContext context) {
        return this;
    }

    protected boolean sameValue(BooleanConstant other) {
        return this.value == other.value;
    }

    public boolean getValue() {
        return this.value;
    }

    @Override
    public int hashCode() {
        // These are the same values Boolean.hashCode gives, and they stay consistent with equals,
        // which compares only the flag.
        return value ? 1231 : 1237;
    }

    @Override
    public BooleanConstant simplify() {
        return this;
    }

    @Override
    public BooleanConstant substitute(Variable variable,
                                      Expression expression) {
        return this;
    }

    @Override
    public String toString() {
        return format2(false);
    }

    @Override
    public Expression.ValueType type() {
        return Expression.ValueType.Boolean;
    }

    @Override
    public String format2(boolean useExponent) {
        return Boolean.toString(value);
    }

    @Override
    public int precedence() {
        return 200;
    }
}
