/*
 * Represents a summation over an index that steps by one, evaluated term by term. The constructor
 * splits its first argument into index and start. initial binds the index to the start value in
 * the context, and hasNext re-evaluates the end bound against the current index. element evaluates
 * the operand with the index bound, and advance adds one. These methods read the index from the
 * context, so initial must run before the others. Symbolic parts are joined through foldStep, and
 * format2 renders the bounds.
 */
package expr;

import app.expression.CalcContext;
import app.expression.ExpressionException;
import app.limit.LimitPoint;
import app.limit.LimitValue;
import app.matrix.MatrixOps;
import app.parser.ParseOperation;
import calc.numeric.AbstractNumber;
import calc.numeric.IntNum;
import calc.numeric.RealNumber;

public class SumExpression
    extends IteratedFunction
{
    /**
     * Summation index.
     */

    private VariableRef index;

    /**
     * The start value.
     */

    private Expression start;

    /**
     * The original index argument.
     */

    private app.expression.Expression source;

    /**
     * The end value.
     */

    private Expression end;

    /**
     * Create a sum expression.
     *
     * @param  start        iteration start
     * @param  end          iteration end
     * @param  operand      operand expression
     */

    public SumExpression(app.expression.Expression start, Expression end, Expression operand)
    {
        // This form passes no symbol table.
        this(start, end, operand, null);
    }

    @Override
    protected Expression elementExpression(CalcContext ctxt)
        throws ExpressionException
    {
        Expression e = operand;

        VariableRef var = index;

        // The index is replaced by its current value from the context before simplifying, so the
        // element is the term for this iteration.
        e = e.substitute(var, ctxt.getVariable(index));

        return e.simplify2();
    }

    @Override
    protected void advance(CalcContext ctxt)
    {
        // The cast relies on initial having stored a real value, which initial checks.
        RealNumber real = (RealNumber)ctxt.getVariable(index);

        real = real.plusReal(IntNum.ONE);

        ctxt.setVariable(index, real);
    }

    @Override
    protected boolean hasNext(CalcContext ctxt)
        throws ExpressionException
    {
        Expression ee = end;

        if (ee == null)
        {
            throw new ExpressionException("Postcondition is missing");
        }

        // The end bound is evaluated on every check, against the context as it stands at that
        // moment.
        AbstractNumber limit = ee.evaluate(ctxt);

        if (!(limit instanceof RealNumber))
        {
            throw new ExpressionException("Expected real value");
        }

        RealNumber rv = (RealNumber)ctxt.getVariable(index);

        // The bound is inclusive: start 1 and end 3 take the index through 1, 2 and 3.
        return rv.compareTo((RealNumber)limit) <= 0;
    }

    @Override
    protected AbstractNumber initial(CalcContext ctxt)
        throws ExpressionException
    {
        Expression es = start;

        // Both an index and a start value are required; a bare variable argument gives an index
        // with no start and so fails here.
        if (index != null 
            && es != null)
        {
            AbstractNumber number = es.evaluate(ctxt);

            if (!(number instanceof RealNumber))
            {
                throw new ExpressionException("Expected real value");
            }

            ctxt.setVariable(index, number);

            // Returns zero after binding the index to the start value.
            return IntNum.ZERO;
        }

        throw new ExpressionException("Precondition is missing");
    }
    
    @Override
    public String format2(boolean unicode)
    { 
        StringBuilder sb = new StringBuilder();

        if (unicode)
        {
            sb.append("\u03A3");
        }

        else
        {
            sb.append("sum");
        }

        sb.append("[");

        if (index != null)
        {
            sb.append(index.format2(unicode));
        }

        else
        {
            sb.append("?");
        }

        sb.append("=");

        if (start != null)
        {
            sb.append(start.format2(unicode));
        }

        else
        {
            sb.append("?");
        }

        sb.append(", ");

        if (end != null)
        {
            sb.append(end.format2(unicode));
        }

        else
        {
            sb.append("?");
        }

        sb.append("]");

        String string = operand.format2(unicode);

        // An operand that already begins with a parenthesis is appended as it is; otherwise it is
        // wrapped, so a plain-form sum prints like sum[k=1, n](k^2).
        if (string.charAt(0) == '(')
        {
            sb.append(string);
        }

        else
        {
            sb.append("(").append(string).append(")");
        }

        return sb.toString();
    }

    /**
     * Create a sum expression.
     *
     * @param  a            start expression or range
     * @param  b            end expression
     * @param  operand      operand expression
     * @param  table        symbol table
     */

    public SumExpression(app.expression.Expression a, Expression b, Expression operand,
        ParseOperation table)
    {
        super("sum", operand, table);

        // An equation argument such as k = 1 supplies both index and start; the index is set only
        // when its left side is a variable reference.
        if (a instanceof app.expression.EqualsOperator)
        {
            app.expression.EqualsOperator op =
                (app.expression.EqualsOperator)a;

            Expression left = op.getLeft();

            if (left instanceof VariableRef)
            {
                index = (VariableRef)left;
            }

            start = op.getRight();
        }

        else
        if (a instanceof VariableRef)
        {
            index = (VariableRef)a;
        }

        else
        {
            // Any other argument is taken as the start with no index, converted through MatrixOps.
            start = MatrixOps.toExpression(a);
        }

        // The raw argument is kept so that wrapOperand can rebuild the sum with the same parsing
        // of index and start.
        source = a;
        end = b;
    }

    @Override
    protected LimitValue transformTex(LimitValue value,
        LimitPoint limit)
        throws ExpressionException
    {
        // Limits of a sum are not supported; this throws unconditionally.
        throw new ExpressionException();
    }

    @Override
    protected Expression simplifyOperand(Expression op)
    {
        return op;
    }

    @Override
    protected Expression wrapOperand(Expression operand)
    {
        // Rebuilds from the stored raw argument and end bound, without a symbol table.
        return new SumExpression(source, end, operand);
    }

    @Override
    protected AbstractNumber combine(AbstractNumber left, AbstractNumber right)
    {
        return right.coerce(left).add2(right);
    }

    @Override
    protected Expression foldStep(Expression left, Expression right)
        throws ExpressionException
    {
        // Symbolic partial results are joined into a Sum and simplified.
        return new Sum(left, right).simplify2();
    }

    @Override
    protected AbstractNumber element(CalcContext ctxt)
        throws ExpressionException
    {
        return operand.evaluate(ctxt);
    }

    @Override
    protected AbstractNumber applyNumeric(AbstractNumber value)
    {
        return value;
    }

    @Override
    protected Expression rebuild(Expression operand)
        throws ExpressionException
    {
        throw new ExpressionException();
    }
}
