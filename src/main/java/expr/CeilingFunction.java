/*
 * Rounds its operand up to an integer, both as a plain number and as the limit of an expression.
 * The numeric work goes through the shared ceilOps rounding mode, which applyNumeric calls and
 * simplifyOperand relies on to fold a numeric operand. transformTex adjusts a limit that lands
 * exactly on an integer, using the side of approach and the direction the operand moves.
 */
package expr;

import app.expression.ExpressionException;
import app.limit.LimitPoint;
import app.limit.LimitValue;
import app.parser.ParseOperation;
import calc.numeric.AbstractNumber;
import calc.numeric.IntNum;
import calc.numeric.NumberOps;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

public class CeilingFunction
    extends UnaryOp
{
    /**
     * Ceiling function arithmetic.
     */

    public static final RoundFunction.RoundMode ceilOps
        = new RoundFunction.RoundMode()
    {
        @Override
        public BigInteger roundToInteger(BigDecimal value)
        {
            return value.setScale(0, RoundingMode.CEILING).toBigInteger();
        }

        @Override
        public BigInteger divideRound(BigInteger a, BigInteger b)
        {
            // divideAndRemainder truncates toward zero, so a positive remainder means the exact
            // quotient lies above the truncated one.
            BigInteger[] result = a.divideAndRemainder(b);

            // Example: 7 / 2 gives quotient 3 and remainder 1, so the result is raised to 4.
            if (result[1].signum() > 0)
            {
                result[0] = result[0].add(BigInteger.ONE);
            }

            return result[0];
        }
    };

    /**
     * Create a ceiling function.
     *
     * @param  op  operand
     */

    public CeilingFunction(Expression op)
    {
        super("ceil", op);
    }

    @Override
    protected LimitValue transformTex(LimitValue value,
        LimitPoint limit)
        throws ExpressionException
    {
        AbstractNumber num = value.getValue();

        // Only an integer limit is ambiguous; away from integers the ceiling is locally constant,
        // and the plain rounding at the end applies.
        if (NumberOps.isInteger(num))
        {
            // The sign of the operand's derivative at the point tells whether the operand rises or
            // falls as the variable approaches.
            LimitValue deriv = operand.differentiate(limit.getVariable())
                .render(limit);

            // From the right with a rising operand, or from the left with a falling one, the
            // operand stays just above n, so the result is n + 1. For example, x tending to 2 from
            // the right takes values like 2.1, whose ceiling is 3.
            if (limit.isRight())
            {
                if (deriv.getSignum() > 0)
                {
                    num = num.add2(IntNum.ONE);

                    num = applyNumeric(num);

                    return new LimitValue(num);
                }
            }

            else
            {
                if (deriv.getSignum() < 0)
                {
                    num = num.add2(IntNum.ONE);

                    num = applyNumeric(num);

                    return new LimitValue(num);
                }
            }
        }

        num = applyNumeric(num);

        return new LimitValue(num);
    }

    @Override
    protected Expression simplifyOperand(Expression op)
        throws ExpressionException
    {
        if (op instanceof AbstractNumber)
        {
            return applyNumeric((AbstractNumber)op);
        }

        return new CeilingFunction(op);
    }

    @Override
    protected Expression rebuild(Expression operand)
        throws ExpressionException
    {
        // Yields zero only for a zero operand; any other operand is rejected with an exception.
        if (NumberOps.isZero(operand))
        {
            return IntNum.ZERO;
        }

        throw new ExpressionException("Cannot derive");
    }

    /**
     * Create a ceiling function.
     *
     * @param  op     operand
     * @param  table  symbol table
     */

    public CeilingFunction(Expression op, ParseOperation table)
    {
        super("ceil", op, table);
    }

    @Override
    protected Expression wrapOperand(Expression operand)
    {
        return new CeilingFunction(operand);
    }

    @Override
    protected AbstractNumber applyNumeric(AbstractNumber value)
        throws ExpressionException
    {
        return ceilOps.simplifyItem(value);
    }
}
