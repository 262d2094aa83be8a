/*
 * Models a two-operand division node whose flag selects between two operator forms with different
 * symbols and precedences. Simplification runs through the shared ProductRule instances, which
 * fold numbers with the multiplier operation (left divided by right) and otherwise rewrite by
 * operand shape. evaluateBinary computes the limit of the quotient from the operands' limit
 * values, dispatching on whether each is finite, infinite or bounded. Where the case is
 * indeterminate it falls back on growth comparison, logarithm comparison and ratios of
 * derivatives. copyWith builds a new quotient from two new operands in the pattern of the quotient
 * rule.
 */
package expr;

import algebra.PolyGcdUtil;
import algebra.Radical;
import app.expression.CalcContext;
import app.expression.ExpressionException;
import app.limit.LimitPoint;
import app.limit.LimitValue;
import app.parser.ParseRange;
import app.parser.SymbolTable;
import calc.numeric.AbstractNumber;
import calc.numeric.DecimalNumber;
import calc.numeric.IntNum;
import calc.numeric.NumberOps;
import calc.numeric.RationalNum;
import calc.numeric.RealNumber;
import expr2.Subtraction;

public class ProductExpression
    extends BinaryExpression
    implements Subtraction<Expression, AbstractNumber>
{
    /**
     * Combine two numbers.
     */

    public static final BinaryOperation multiplier
        = new BinaryOperation()
    {
        @Override
        public AbstractNumber combine(AbstractNumber left, AbstractNumber right)
        {
            // Divides the left number by the right; both rules use this to fold numbers, and
            // evaluateBinary uses it for interval endpoints.
            return left.divide2(right);
        }
    };

    /**
     * Simplification rules for the operator form with the flag set.
     */

    public static final BinaryRule productRule = new ProductRule(true);

    /**
     * Simplification rules for the operator form with the flag cleared.
     */

    public static final BinaryRule quotientRule = new ProductRule(false);

    /**
     * Type of operation.
     */

    protected boolean multiply;

    /**
     * Determine the sign of approach by taking derivatives.
     *
     * @param point  limit point with calculation variable
     * @param expr   expression to check
     */

    public static int exponentOf(LimitPoint point, Expression expr)
    {
        // Stays zero when no derivative gives a usable sign; evaluateBinary treats a zero result
        // as undetermined and returns NaN.
        int sign = 0;

        int exp = 0;

        // At most five vanishing or undefined derivatives are skipped before giving up, and each
        // one skipped raises exp by one.
        while (exp < 5)
        {
            try
            {
                expr = expr.differentiate(point.getVariable());

                LimitValue value = expr.render(point);

                if (value.isZero()
                    || value.isNaN())
                {
                    // A derivative that is already a number and is zero or NaN stays so under
                    // further differentiation, so the search stops there.
                    if (expr instanceof AbstractNumber)
                    {
                        break;
                    }

                    exp += 1;

                    continue;
                }

                sign = value.getSignum();

                // Approaching from the left, an expression whose first nonvanishing derivative has
                // order k takes that derivative's sign times (-1) to the k. Because exp counts
                // only the skipped derivatives, it is raised once more to reach that order. For
                // example, with the first derivative nonzero, exp becomes 1 and the sign flips;
                // with only the second nonzero, exp becomes 2 and the sign is kept.
                if (!point.isRight())
                {
                    exp += 1;

                    // The compound assignment narrows the double product back to int.
                    sign *= Math.pow(-1.0, exp);
                }

                break;
            }

            catch (ExpressionException e)
            {
                // A failure to differentiate or evaluate ends the search with whatever sign was
                // found so far, which is zero at that point.
                break;
            }
        }

        return sign;
    }

    @Override
    protected Expression copyWith(Expression left, Expression right)
    {
        // With a zero second operand the result reduces to left / this.right, or to zero when both
        // operands are zero.
        if (NumberOps.isZero(right))
        {
            if (NumberOps.isZero(left))
            {
                return IntNum.ZERO;
            }

            else
            {
                return new ProductExpression(left, this.right);
            }
        }

        else
        {
            // Otherwise the result is (left * this.right - this.left * right) divided by
            // this.right squared, the quotient-rule pattern.
            Expression denom = new Product(this.right,
                this.right);

            // A zero left term drops out, leaving -(this.left * right) over the square.
            if (NumberOps.isZero(left))
            {
                left = new Product(this.left, right);

                left = new Negation(left);

                return new ProductExpression(left, denom);
            }

            else
            {
                left = new SubExpr(new Product(left, this.right),
                    new Product(this.left, right));

                return new ProductExpression(left, denom);
            }
        }
    }

    @Override
    protected LimitValue evaluateBinary(LimitValue left, LimitValue right,
        LimitPoint limit)
        throws ExpressionException
    {
        // Each branch below either returns a limit directly or leaves extraSign set when the
        // quotient diverges; the sign of a divergent result is settled at the end, and clearing
        // extraSign yields NaN.
        AbstractNumber lnum = left.getValue();
        AbstractNumber rnum = right.getValue();

        int rsign = right.getSignum();

        boolean extraSign = true;

        if (left.isFinite())
        {
            if (right.isFinite())
            {
                // Zero over zero is indeterminate: growth descriptors are compared first, then
                // ratios of derivatives.
                if (left.isZero())
                {
                    if (right.isZero())
                    {
                        app.limit.Expression lexpr = left.getGrowth();
                        app.limit.Expression rexpr = right.getGrowth();

                        if (lexpr != null
                            && rexpr != null)
                        {
                            // A negative comparison yields a signed zero, a positive one a signed
                            // infinity, and equal rates a series value. Each case applies only
                            // when the descriptor division or series succeeds.
                            int diff = lexpr.compare(rexpr);

                            if (diff < 0)
                            {
                                app.limit.Expression expr = lexpr.divide(rexpr);

                                if (expr != null)
                                {
                                    // The zero takes minus the numerator's sign when dividing
                                    // changed the order relative to the numerator's, and the
                                    // numerator's sign otherwise.
                                    if (expr.order() != lexpr.order())
                                    {
                                        return LimitValue.ofSignedZero(
                                            -left.getSignum(), expr);
                                    }

                                    else
                                    {
                                        return LimitValue.ofSignedZero(
                                            left.getSignum(), expr);
                                    }
                                }
                            }

                            else
                            if (diff > 0)
                            {
                                app.limit.Expression expr = lexpr.divide(rexpr);

                                if (expr != null)
                                {
                                    if (expr.order() != rexpr.order())
                                    {
                                        return LimitValue.ofSignedInfinity(
                                            -rexpr.order(), expr);
                                    }

                                    else
                                    {
                                        return LimitValue.ofSignedInfinity(
                                            rexpr.order(), expr);
                                    }
                                }
                            }

                            else
                            {
                                algebra.Expression expr = lexpr.toSeries(rexpr);

                                if (expr != null)
                                {
                                    return new LimitValue(expr);
                                }
                            }
                        }

                        // Below nesting level 5, the limit becomes that of the ratio of
                        // derivatives at the next level, as in L'Hôpital's rule, so repeated 0/0
                        // cases recurse at most five levels deep.
                        if (limit.getLevel() < 5)
                        {
                            LimitPoint deeper = limit.deeper();

                            Expression lterm;

                            Expression rterm;

                            lterm = this.left.differentiate(
                                limit.getVariable())
                                .simplify2();

                            rterm = this.right.differentiate(
                                limit.getVariable())
                                .simplify2();

                            Expression prod = new ProductExpression(lterm,
                                rterm);

                            prod = prod.simplify2();

                            return prod.render(deeper);
                        }

                        else
                        {
                            // At the depth cap extraSign is cleared, so the result is NaN.
                            extraSign = false;
                        }
                    }

                    else
                    {
                        // Zero over a nonzero finite value gives a zero whose sign is the product
                        // of both signs.
                        return LimitValue.ofSign(
                            left.getSignum() * rsign);
                    }
                }

                else
                {
                    // A nonzero finite left over a zero right falls through with extraSign set,
                    // which gives a signed infinity.
                    if (!right.isZero())
                    {
                        // Two nonzero finite values are divided directly.
                        return left.divide(right);
                    }
                }
            }

            else
            if (right.isInfinite())
            {
                // Finite over infinite gives a growth-based quotient when both descriptors exist,
                // and otherwise a zero signed by the product of the signs.
                app.limit.Expression lexpr = left.getGrowth();
                app.limit.Expression rexpr = right.getGrowth();

                if (lexpr != null
                    && rexpr != null)
                {
                    app.limit.Expression expr = lexpr.divide(rexpr);

                    if (expr != null)
                    {
                        if (expr.order() != lexpr.order())
                        {
                            return LimitValue.ofSignedZero(
                                -lexpr.order(), expr);
                        }

                        else
                        {
                            return LimitValue.ofSignedZero(
                                lexpr.order(), expr);
                        }
                    }
                }

                return LimitValue.ofSign(
                    left.getSignum() * rsign);
            }

            else
            if (right.isLimited())
            {
                // A bounded right value with zero sign gives NaN.
                if (rsign == 0)
                {
                    extraSign = false;
                }

                else
                {
                    if (NumberOps.isZero(lnum))
                    {
                        return LimitValue.ofSign(
                            left.getSignum()
                            * rsign);
                    }

                    else
                    {
                        // A nonzero number over a bounded range gives the range from dividing by
                        // each end; for example, 6 over [2, 3] gives bounds 2 and 3.
                        BinaryOperation multiply = multiplier;

                        return new LimitValue(
                            multiply.combine(lnum, right.getUpperLimit()),
                            multiply.combine(lnum, right.getLowerLimit())
                        );
                    }
                }
            }

            else
            {
                extraSign = false;
            }
        }

        else
        if (left.isInfinite())
        {
            // Infinite over zero uses growth descriptors; without them it falls through with
            // extraSign set and diverges with the product of the signs.
            if (right.isFinite())
            {
                if (right.isZero())
                {
                    app.limit.Expression lexpr = left.getGrowth();
                    app.limit.Expression rexpr = right.getGrowth();

                    if (lexpr != null
                        && rexpr != null)
                    {
                        app.limit.Expression expr = lexpr.divide(rexpr);

                        if (expr != null)
                        {
                            if (expr.order() != lexpr.order())
                            {
                                return LimitValue.ofSignedInfinity(
                                    -lexpr.order(), expr);
                            }

                            else
                            {
                                return LimitValue.ofSignedInfinity(
                                    lexpr.order(), expr);
                            }
                        }
                    }
                }

                else
                {
                    // Infinite over a nonzero finite number scales the growth descriptor by that
                    // number; without a descriptor, extraSign gives a signed infinity.
                    app.limit.Expression lexpr = left.getGrowth();

                    if (lexpr != null)
                    {
                        app.limit.Expression expr = lexpr.scale(rnum);

                        if (expr != null)
                        {
                            if (expr.order() != lexpr.order())
                            {
                                return LimitValue.ofSignedInfinity(
                                    -lexpr.order(), expr);
                            }

                            else
                            {
                                return LimitValue.ofSignedInfinity(
                                    lexpr.order(), expr);
                            }
                        }
                    }
                }
            }

            else
            if (right.isInfinite())
            {
                // Infinite over infinite tries an ordered growth comparison first: a positive
                // difference yields a signed infinity and a negative one a signed zero.
                app.limit.Expression lexpr = left.getGrowth();
                app.limit.Expression rexpr = right.getGrowth();

                if (lexpr != null
                    && rexpr != null)
                {
                    int diff = lexpr.compare(rexpr);

                    if (diff > 0)
                    {
                        app.limit.Expression expr = lexpr.multiply(rexpr);

                        if (expr != null)
                        {
                            if (expr.order() != lexpr.order())
                            {
                                return LimitValue.ofSignedInfinity(
                                    -lexpr.order(), expr);
                            }

                            else
                            {
                                return LimitValue.ofSignedInfinity(
                                    lexpr.order(), expr);
                            }
                        }
                    }

                    else
                    if (diff < 0)
                    {
                        app.limit.Expression expr = lexpr.multiply(rexpr);

                        if (expr != null)
                        {
                            if (expr.order() != rexpr.order())
                            {
                                return LimitValue.ofSignedZero(
                                    -rexpr.order(), expr);
                            }

                            else
                            {
                                return LimitValue.ofSignedZero(
                                    rexpr.order(), expr);
                            }
                        }
                    }

                    else
                    {
                        algebra.Expression expr = lexpr.toSeries(rexpr);

                        if (expr != null)
                        {
                            return new LimitValue(expr);
                        }
                    }
                }

                if (limit.getLevel() < 5)
                {
                    LimitPoint deeper = limit.deeper();

                    LimitValue value = LimitValue.NOT_A_NUMBER;

                    if (value.isNaN())
                    {
                        // Compare the logarithms of both operands
                        Expression lterm = null;

                        // For powers and exponentials the logarithms are compared: ln(a^b) is
                        // written as b * ln(a), and ln(e^u) is u. The quotient's limit is then exp
                        // of the limit of their difference.
                        if (this.left instanceof PowExpr)
                        {
                            PowExpr pow = (PowExpr)this.left;

                            Expression ll = new LnFunction(
                                pow.getLeft());

                            lterm  = new Product(ll, pow.getRight());
                        }

                        else
                        if (this.left instanceof Exp)
                        {
                            Exp exp = (Exp)this.left;

                            lterm = exp.getOperand();
                        }

                        Expression rterm = null;

                        if (this.right instanceof PowExpr)
                        {
                            PowExpr pow = (PowExpr)this.right;

                            Expression ll = new LnFunction(
                                pow.getLeft());

                            rterm = new Product(ll, pow.getRight());
                        }

                        else
                        if (this.right instanceof Exp)
                        {
                            Exp exp = (Exp)this.right;

                            rterm = exp.getOperand();
                        }

                        if (lterm != null && rterm != null)
                        {
                            Expression diff = new SubExpr(lterm, rterm);

                            value = diff.render(deeper);

                            // A finite difference d gives exp(d), and a bounded one gives the
                            // range from exp(lower) to exp(upper). A difference tending to minus
                            // infinity gives zero, and any other outcome leaves NaN for the next
                            // step.
                            if (value.isFinite())
                            {
                                AbstractNumber result = value.getValue();

                                result = Exp.expFunction
                                    .simplifyItem(result);

                                value = new LimitValue(result);
                            }

                            else
                            if (value.isLimited())
                            {
                                RealNumber lower = value.getLowerLimit();
                                RealNumber upper = value.getUpperLimit();

                                AbstractNumber lowerResult = Exp.expFunction
                                    .simplifyItem(lower);

                                AbstractNumber upperResult = Exp.expFunction
                                    .simplifyItem(upper);

                                value = new LimitValue(lowerResult, upperResult);
                            }

                            else
                            if (value.isInfinite()
                                && value.getSignum() < 0)
                            {
                                value = LimitValue.ZERO;
                            }
                        }
                    }

                    // If the logarithms did not settle the case, the ratio of derivatives is tried
                    // at the next level.
                    if (value.isNaN())
                    {
                        Expression lterm;

                        Expression rterm;

                        lterm = this.left.differentiate(
                            limit.getVariable())
                            .simplify2();

                        rterm = this.right.differentiate(
                            limit.getVariable())
                            .simplify2();

                        Expression prod = new ProductExpression(lterm,
                            rterm);

                        prod = prod.simplify2();

                        value = prod.render(deeper);
                    }

                    return value;
                }

                // At the depth cap, infinite over infinite is NaN.
                extraSign = false;
            }

            else
            if (right.isLimited())
            {
                // Infinite over a bounded value with a nonzero sign diverges through extraSign.
                if (rsign == 0)
                {
                    extraSign = false;
                }
            }

            else
            {
                extraSign = false;
            }
        }

        else
        if (left.isLimited())
        {
            if (right.isFinite())
            {
                if (right.isZero())
                {
                    // Bounded over zero diverges only when both signs are nonzero; otherwise it is
                    // NaN.
                    if (left.getSignum() == 0
                        || rsign == 0)
                    {
                        extraSign = false;
                    }
                }

                else
                {
                    // Bounded over a nonzero number divides each end by that number.
                    BinaryOperation multiply = multiplier;

                    return new LimitValue(
                        multiply.combine(left.getLowerLimit(), rnum),
                        multiply.combine(left.getUpperLimit(), rnum)
                    );
                }
            }

            else
            if (right.isInfinite())
            {
                // Bounded over infinite gives a zero signed by the product of the signs.
                return LimitValue.ofSign(
                    left.getSignum() * rsign
                );
            }

            else
            if (right.isLimited())
            {
                if (rsign == 0)
                {
                    extraSign = false;
                }

                else
                {
                    BinaryOperation multiply = multiplier;

                    AbstractNumber result1, result2;

                    // Ends are paired by sign so that the two quotients bound the result. Equal
                    // signs pair lower with the other upper, opposite signs pair like ends, and a
                    // zero-signed left uses a single right end chosen by the right's sign. For
                    // example, [2, 4] over [1, 2] gives 2/2 = 1 and 4/1 = 4.
                    if (left.getSignum() == rsign)
                    {
                        result1 = multiply.combine(left.getLowerLimit(),
                            right.getUpperLimit());

                        result2 = multiply.combine(left.getUpperLimit(),
                            right.getLowerLimit());
                    }

                    else
                    if (left.getSignum() == -rsign)
                    {
                        result1 = multiply.combine(left.getLowerLimit(),
                            right.getLowerLimit());

                        result2 = multiply.combine(left.getUpperLimit(),
                            right.getUpperLimit());
                    }

                    else if (rsign > 0)
                    {
                        result1 = multiply.combine(left.getLowerLimit(),
                            right.getLowerLimit());

                        result2 = multiply.combine(left.getUpperLimit(),
                            right.getLowerLimit());
                    }

                    else
                    {
                        result1 = multiply.combine(left.getLowerLimit(),
                            right.getUpperLimit());

                        result2 = multiply.combine(left.getUpperLimit(),
                            right.getUpperLimit());
                    }

                    return new LimitValue(result1, result2);
                }
            }

            else
            {
                extraSign = false;
            }
        }

        else
        {
            extraSign = false;
        }

        // A zero right sign is replaced by the sign exponentOf finds for the right operand, and
        // when that is also zero the result is NaN.
        if (extraSign)
        {
            if (rsign == 0)
            {
                rsign = exponentOf(limit, this.right);

                if (rsign == 0)
                {
                    return LimitValue.NOT_A_NUMBER;
                }
            }

            int sign = left.getSignum() * rsign;

            // A sign product of zero counts as positive infinity.
            if (sign >= 0)
            {
                return LimitValue.POSITIVE_INFINITY;
            }

            else
            {
                return LimitValue.NEGATIVE_INFINITY;
            }
        }

        return LimitValue.NOT_A_NUMBER;
    }

    @Override
    public app.expression.Expression simplify()
        throws ExpressionException
    {
        return simplify2();
    }

    @Override
    public Expression simplify2()
        throws ExpressionException
    {
        // The flag picks which shared rule simplifies the operands; the two rules differ only in
        // the flag they give any quotient they build.
        if (multiply)
        {
            return productRule.apply(left, right);
        }

        else
        {
            return quotientRule.apply(left, right);
        }
    }

    @Override
    public AbstractNumber evaluate(CalcContext ctxt)
        throws ExpressionException
    {
        // Numeric evaluation is delegated to the multiplier operation's create, together with the
        // context.
        BinaryOperation mul = multiplier;

        return mul.create(left, right, ctxt);
    }

    /**
     * Represents a rule for the product expression.
     */

    public final static class ProductRule
        extends BinaryRule
    {
        /**
         * Flag copied into any quotient this rule cannot reduce further.
         */
        boolean multiply;

        /**
         * Create a product rule.
         *
         * @param multiply  operator form flag of the created expressions
         */

        public ProductRule(boolean multiply)
        {
            super(multiplier);

            this.multiply = multiply;
        }

        @Override
        public Expression combine(Expression left, Expression right)
            throws ExpressionException
        {
            if (right instanceof AbstractNumber)
            {
                AbstractNumber rv = (AbstractNumber)right;

                // Dividing by one returns the left operand unchanged.
                if (NumberOps.isOne(rv))
                {
                    return left;
                }

                else

                if (left instanceof Radical
                    && rv instanceof RealNumber)
                {
                    // A radical over a real number divides the radical's coefficient by that
                    // number.
                    Radical r1 = (Radical)left;

                    return r1.divideByCoefficient((RealNumber)rv).simplify2();
                }

                else
                if (left instanceof Sum)
                {
                    // A sum over a number is distributed, so (a + b) / n becomes a / n + b / n,
                    // and the parts are simplified again; the new parts use the flag-set
                    // constructor.
                    Sum sum = (Sum)left;

                    Expression a = sum.getLeft();
                    Expression b = sum.getRight();

                    a = new ProductExpression(a, right);
                    b = new ProductExpression(b, right);

                    return new Sum(a, b).simplify2();
                }

                else
                if (left instanceof SubExpr)
                {
                    SubExpr difference = (SubExpr)left;

                    Expression a = difference.getLeft();
                    Expression b = difference.getRight();

                    a = new ProductExpression(a, right);
                    b = new ProductExpression(b, right);

                    return new SubExpr(a, b).simplify2();
                }

                else
                if (right instanceof IntNum)
                {
                    // Any other expression over an integer n becomes a Product of the expression
                    // with the rational 1/n.
                    return new Product(left,
                        new RationalNum(IntNum.ONE, (IntNum)right)
                    ).simplify2();
                }
            }

            // A Radical on the right is replaced by its reciprocal; with a real on the left, that
            // reciprocal is multiplied by the real.
            if (left instanceof RealNumber
                && right instanceof Radical)
            {
                Radical rad = (Radical)right;

                return rad.reciprocal().multiplyByValue((RealNumber)left)
                    .simplify2();
            }

            else
            if (right instanceof Radical)
            {
                Radical rad = (Radical)right;

                return new Product(left, rad.reciprocal()).simplify2();
            }

            else
            if (PolyGcdUtil.isSimple(left)
                && PolyGcdUtil.isSimple(right))
            {
                // Two simple operands are divided as powerables.
                return PolyGcdUtil.toPowerable(left)
                    .divide(PolyGcdUtil.toPowerable(right)).simplify2();
            }

            else
            {
                // Anything else is kept as a quotient carrying this rule's flag.
                return new ProductExpression(left, right, multiply);
            }
        }

        /**
         * Works like the inherited apply, except that the numeric path first converts an exact
         * decimal right operand to a fraction; inexact decimals are left as they are.
         */
        @Override
        public Expression apply(Expression left, Expression right)
            throws ExpressionException
        {
            left = left.simplify2();
            right = right.simplify2();

            if (left instanceof AbstractNumber
                && right instanceof AbstractNumber)
            {
                if (right instanceof DecimalNumber)
                {
                    DecimalNumber dn = (DecimalNumber)right;

                    if (!dn.isInexact())
                    {
                        right = NumberOps.decimalToFraction(dn);
                    }
                }

                AbstractNumber rv = (AbstractNumber)right;

                rv = rv.coerce((AbstractNumber)left);

                Expression result = ProductExpression.multiplier.combine(rv,
                    (AbstractNumber)right);

                return result.simplify2();
            }

            return combine(left, right);
        }
    }

    /**
     * Create a product expression.
     *
     * @param left     left operand
     * @param right    right operand
     */

    public ProductExpression(Expression left, Expression right)
    {
        super(left, right);

        multiply = true;
    }

    /**
     * Create a product or quotient.
     *
     * @param left     left operand
     * @param right    right operand
     * @param sign     operator form flag
     */

    public ProductExpression(Expression left, Expression right, boolean sign)
    {
        super(left, right);
        this.multiply = sign;
    }

    /**
     * Create a product expression.
     *
     * @param left    left term
     * @param right   right term
     * @param table   symbol table
     */

    public ProductExpression(Expression left, Expression right,
        ParseRange table)
    {
        super(left, right, table);

        multiply = true;

        // The flag is taken from the table's marked setting.
        multiply = table.marked;
    }

    @Override
    protected Expression create(Expression left, Expression right)
    {
        // Rebuilt copies keep this node's flag.
        return new ProductExpression(left, right, multiply);
    }

    @Override
    public String getOperator()
    {
        // The flag-set form prints the DIVIDE symbol, and the cleared form prints the OBELUS
        // symbol.
        if (multiply)
        {
            return SymbolTable.DIVIDE.getText();
        }

        else
        {
            return SymbolTable.OBELUS.getText();
        }
    }

    @Override
    public int precedence()
    {
        // The flag-set form binds tighter, 140 against 130.
        if (multiply)
        {
            return 140;
        }

        else
        {
            return 130;
        }
    }
}
