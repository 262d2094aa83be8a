/*
 * Rounds its operand toward zero, both for plain numbers and for limits. The truncOps rounding
 * mode supplies the arithmetic that applyNumeric uses, and simplifyOperand uses it in turn to fold
 * numeric operands. transformTex corrects a limit that lands on a nonzero integer when the operand
 * approaches that integer from the side nearer zero.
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

public class TruncateFunction
    extends UnaryOp
{
    /**
     * Truncate function arithmetic.
     */

    public static final RoundFunction.RoundMode truncOps
        = new RoundFunction.RoundMode()
    {
        @Override
        public BigInteger roundToInteger(BigDecimal value)
        {
            return value.setScale(0, RoundingMode.DOWN).toBigInteger();
        }

        @Override
        public BigInteger divideRound(BigInteger a, BigInteger b)
        {
            // divideAndRemainder already truncates toward zero, so its quotient is the result; for
            // example, -7 / 2 gives -3.
            a = a.divideAndRemainder(b)[0];

            return a;
        }
    };

    /**
     * Create a truncate function.
     *
     * @param  op  operand
     */

    public TruncateFunction(Expression op)
    {
        super("trunc", op);
    }

    @Override
    protected LimitValue transformTex(LimitValue value,
        LimitPoint limit)
        throws ExpressionException
    {
        AbstractNumber num = value.getValue();

        // Non-integer limits fall straight through to plain truncation at the end.
        if (NumberOps.isInteger(num))
        {
            // The integer's sign decides which approach matters: for a positive integer only
            // approach from below changes the result, and for a negative one only approach from
            // above. Zero needs no change.
            int s = num.signum2();
            // Positive when the operand rises toward the integer, negative when it falls toward it.
            int toward = operand.differentiate(limit.getVariable()).render(limit).getSignum() * (limit.isRight() ? -1 : 1);

            if (s > 0)
            {
                // A positive integer approached from below yields one less; for example, operand
                // values like 1.9 rising toward 2 truncate to 1.
                if (toward > 0)
                {
                    num = num.subtract2(IntNum.ONE);

                    num = applyNumeric(num);

                    return new LimitValue(num);
                }
            }

            else
            if (s < 0)
            {
                // For a negative integer approached from above the result is one more, e.g. -2
                // gives -1, as trunc(-1.9) is -1.
                if (toward < 0)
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

        return new TruncateFunction(op);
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
     * Create a truncate function.
     *
     * @param  op    operand
     * @param  table symbol table
     */

    public TruncateFunction(Expression op, ParseOperation table)
    {
        super("trunc", op, table);
    }

    @Override
    protected Expression wrapOperand(Expression operand)
    {
        return new TruncateFunction(operand);
    }

    @Override
    protected AbstractNumber applyNumeric(AbstractNumber value)
        throws ExpressionException
    {
        return truncOps.simplifyItem(value);
    }
}
