/*
 * Builds an n-by-n identity matrix from an integer operand, accepting only orders from 1 up to
 * MAX_ORDER. simplify folds the call into a concrete matrix when the simplified operand is already
 * such an integer, and otherwise keeps the call symbolic. evaluateWith evaluates the operand and
 * throws on anything non-integer or out of range.
 */
package app.matrix;

import app.expression.CalcContext;
import app.expression.Callable2;
import app.expression.Expression;
import app.expression.ExpressionException;
import app.expression.Variable;
import app.parser.ParseOperation;
import calc.numeric.AbstractNumber;
import calc.numeric.IntNum;
import calc.numeric.NumberOps;
import expr2.FunctionCall;

public class IdentityExpr extends FunctionCall<expr.Expression, AbstractMatrix> implements MatrixExpr
{
	/**
	 * Upper bound on the order: identity(20) is built, identity(21) is rejected.
	 */
	private static final IntNum MAX_ORDER = new IntNum(20L);

	public IdentityExpr(expr.Expression n)
	{
		super("identity", n);
	}

	@Override
	public Callable2 evaluate(CalcContext context)
			throws ExpressionException
	{
		return evaluateWith(context);
	}

	public IdentityExpr(expr.Expression n,
			ParseOperation op)
	{
		super("identity", n, op);
	}

	@Override
	public MatrixExpr substitute(Variable var,
			Expression value) throws ExpressionException
	{
		expr.Expression sub = this.operand.substitute(var, value);
		// Reference comparison: an unchanged operand returns this node and keeps its parse
		// operation, while a changed one builds a new node without it.
		if(sub == this.operand)
			return this;
		return new IdentityExpr(sub);
	}

	@Override
	public MatrixExpr simplify() throws ExpressionException
	{
		if(this.operand == null)
			throw new ExpressionException();
		expr.Expression arg = this.operand.simplify2();
		if(NumberOps.isInteger(arg))
		{
			IntNum num = NumberOps.toIntegerValue(arg);
			// Example: an operand simplifying to 3 yields the 3-by-3 identity, while 0, 25 or a
			// symbol leave an IdentityExpr around the simplified operand instead of failing.
			if(num.signum2() > 0 && num.compareTo(MAX_ORDER) <= 0)
				return MatrixOps.identity(num.getValue().intValue());
		}
		return new IdentityExpr(arg);
	}
	
	@Override
	public AbstractMatrix evaluateWith(CalcContext context)
			throws ExpressionException
	{
		if(this.operand == null)
			throw new ExpressionException();
		AbstractNumber value = this.operand.evaluate(context);
		if(!NumberOps.isInteger(value))
			throw new ExpressionException("Not integer");
		IntNum num = NumberOps.toIntegerValue(value);
		if(num.signum2() <= 0 || num.compareTo(MAX_ORDER) > 0)
			throw new ExpressionException("Out of range");
		// intValue cannot overflow here because the range check above caps the order at 20.
		return MatrixOps.identity(num.getValue().intValue());
	}

	@Override
	public AbstractMatrix evaluateDefault() throws ExpressionException
	{
		return evaluateWith(new CalcContext());
	}

	@Override
	public ValueType type()
	{
		return Expression.ValueType.Matrix;
	}
}
