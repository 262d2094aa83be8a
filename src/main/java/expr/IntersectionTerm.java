package expr;

import app.expression.CalcContext;
import app.expression.ExpressionException;
import app.limit.LimitPoint;
import app.limit.LimitValue;
import app.parser.ParseRange;
import app.parser.SymbolTable;
import calc.numeric.AbstractNumber;
import calc.numeric.ComplexNumber;
import calc.numeric.IntNum;
import calc.numeric.NumberOps;
import calc.numeric.RealNumber;

/**
 * Represents a term written with the angle sign.
 * Evaluates to a complex number formed from its two real operands.
 */
public class IntersectionTerm extends BinaryExpression {
    /**
     * The function we use to combine the two members of this expression.
     */
    public static final BinaryOperation COMBINER = new BinaryOperation() {
        @Override
        public AbstractNumber create(Expression left, Expression right, CalcContext ctx) throws ExpressionException {
            return combine(left.evaluate(ctx), right.evaluate(ctx));
        }

        @Override
        public AbstractNumber combine(AbstractNumber left, AbstractNumber right) throws ExpressionException {
            // Only two real operands can be combined. Any other number type raises "Invalid
            // arguments". Operands go to ComplexNumber in left, right order, and the range is then
            // normalized.
            if (!(left instanceof RealNumber) || !(right instanceof RealNumber)) throw new ExpressionException("Invalid arguments");
            ComplexNumber cn = new ComplexNumber((RealNumber) left, (RealNumber) right);
            return cn.normalizeRange();
        }
    };

    /**
     * The factory we use to construct and simplify non-generic expressions from this class.
     */
    public static final BinaryRule FACTORY = new IntersectionFactory();

    /**
     * Creates a new IntersectionTerm instance with the given left and right operands.
     *
     * @param left  the left operand
     * @param right the right operand
     */
    public IntersectionTerm(Expression left, Expression right) {
        super(left, right);
    }

    /**
     * Creates a new IntersectionTerm instance with the given left and right operands.
     *
     * @param left  the left operand
     * @param right the right operand
     * @param loc   the loc
     */
    public IntersectionTerm(Expression left, Expression right, ParseRange loc) {
        super(left, right, loc);
    }

    /**
     * Creates a new IntersectionTerm with the given operands.
     *
     * @param n1 left operand
     * @param n2 right operand
     * @return the created expression
     */
    @Override
    protected Expression create(Expression n1, Expression n2) {
        return new IntersectionTerm(n1, n2);
    }

    /**
     * Returns the string to use to represent the operation.
     *
     * @return the operator string
     */
    @Override
    public String getOperator() {
        return SymbolTable.ANGLE.getText();
    }

    /**
     * Gets the level of the expression.
     *
     * @return the level
     */
    @Override
    public int precedence() {
        // Decides how tightly the angle operator binds compared with other operators' precedence
        // values.
        return 135;
    }

    /**
     * Evaluate.
     *
     * @param ctx the ctx
     * @return the abstract number
     * @throws ExpressionException the expression exception
     */
    @Override
    public AbstractNumber evaluate(CalcContext ctx) throws ExpressionException {
        // COMBINER evaluates the left operand before the right, then combines the results.
        return COMBINER.create(left, right, ctx);
    }

    /**
     * Simplify 2 expression.
     *
     * @return the expression
     * @throws ExpressionException the expression exception
     */
    @Override
    public Expression simplify2() throws ExpressionException {
        return FACTORY.apply(left, right);
    }

    /**
     * Simplify expression.
     *
     * @return the simplified node
     * @throws ExpressionException the expression exception
     */
    @Override
    public app.expression.Expression simplify() throws ExpressionException {
        // Delegates so both simplification entry points go through FACTORY.
        return simplify2();
    }

    /**
     * The type Intersection factory.
     */
    public static final class IntersectionFactory extends BinaryRule {
        /**
         * Creates a new IntersectionFactory instance. Initializes the rule with the intersection operation combiner.
         */
        public IntersectionFactory() {
            super(COMBINER);
        }

        /**
         * Apply expression.
         *
         * @param left  the left operand
         * @param right the right operand
         * @return the expression
         * @throws ExpressionException the expression exception
         */
        @Override
        public Expression apply(Expression left, Expression right) throws ExpressionException {
            // Operands are simplified first so numeric subexpressions become AbstractNumber and
            // can be folded below.
            left = left.simplify2();
            right = right.simplify2();

            if (left instanceof AbstractNumber && right instanceof AbstractNumber) {
                // Two numbers are folded through COMBINER, which throws for non-real operands. The
                // folded result is then simplified again.
                return COMBINER.combine((AbstractNumber) left, (AbstractNumber) right).simplify2();
            }
            return combine(left, right);
        }

        /**
         * Combine expression.
         *
         * @param left  the left operand
         * @param right the right operand
         * @return the expression
         */
        @Override
        public Expression combine(Expression left, Expression right) {
            // A zero right operand returns left unchanged, e.g. 5∠0 gives 5. Because this check
            // comes first, 0∠0 returns the left zero.
            if (right instanceof AbstractNumber && NumberOps.isZero(right)) {
                return left;
            }
            // A zero left operand gives zero whatever the right is, e.g. 0∠x gives 0.
            if (left instanceof AbstractNumber && NumberOps.isZero(left)) {
                return IntNum.ZERO;
            }
            // Two reals form a complex number directly. This also covers callers that use combine
            // without apply.
            if (left instanceof RealNumber && right instanceof RealNumber) {
                //form complex num
                ComplexNumber cn = new ComplexNumber((RealNumber) left, (RealNumber) right);
                return cn.normalizeRange();
            }
            // Any other pair stays as a symbolic term.
            return new IntersectionTerm(left, right);
        }

    }

    /**
     * Returns zero when both operands are zero; otherwise the term cannot be derived.
     *
     * @param left  the left operand
     * @param right the right operand
     * @return the expression
     * @throws ExpressionException the expression exception
     */
    @Override
    protected Expression copyWith(Expression left, Expression right) throws ExpressionException {
        //constant
        if (NumberOps.isZero(right) && NumberOps.isZero(left)) {
            // Only when both operands are zero does this give zero. Every other pair throws
            // "Cannot derive".
            return IntNum.ZERO;
        }

        throw new ExpressionException("Cannot derive");
    }

    /**
     * Evaluate binary limit value.
     *
     * @param left  the left operand
     * @param right the right operand
     * @param pt    the pt
     * @return the limit value
     * @throws ExpressionException the expression exception
     */
    @Override
    protected LimitValue evaluateBinary(LimitValue left, LimitValue right, LimitPoint pt) throws ExpressionException {
        // Limits are not supported for this term, so this always throws.
        throw new ExpressionException("Cannot limit");
    }
}
