/*
 * Base for operators that fold a sequence of elements into one result. Subclasses supply the start
 * value, the element at the cursor, the test for more elements, the fold step and the advance.
 * Both simplify2 and evaluate run the same loop: read the element, fold it in, then advance the
 * CalcContext cursor. Element methods must therefore read the current position before advance
 * moves it.
 */
package expr;

import app.expression.CalcContext;
import app.expression.ExpressionException;
import app.parser.ParseOperation;
import calc.numeric.AbstractNumber;
import functions.Evaluator;

public abstract class IteratedFunction extends UnaryOp
{
	public IteratedFunction(String name, Expression arg)
	{
		super(name, arg);
	}

	@Override
	public app.expression.Expression simplify() throws ExpressionException
	{
		return simplify2();
	}

	public IteratedFunction(String name, Expression arg, ParseOperation paren)
	{
		super(name, arg, paren);
	}

	@Override
	public Expression simplify2() throws ExpressionException
	{
		CalcContext iterator = new CalcContext();
		Expression initial = initial(iterator);
		int limit = 0;
		while (hasNext(iterator))
		{
			initial = foldStep(initial, elementExpression(iterator));
			advance(iterator);
			// The check follows the fold and the advance, so the 100th element throws; at most 99
			// elements simplify.
			if (++limit >= 100)
			{
				throw new ExpressionException("Too many elements");
			}
		}
		return initial;
	}

	@Override
	public AbstractNumber evaluate(CalcContext context) throws ExpressionException
	{
		Evaluator iterator = new Evaluator(context);
		AbstractNumber agg = initial(iterator);
		// Numeric evaluation stops after five seconds of wall-clock time, or as soon as
		// context.isEnabled() reports true.
		long timeLimit = System.currentTimeMillis() + 5000;
		while (hasNext(iterator))
		{
			agg = combine(agg, element(iterator));
			advance(iterator);
			if (context.isEnabled() || System.currentTimeMillis() > timeLimit)
			{
				throw new ExpressionException("Interrupted");
			}
		}
		return agg;
	}

	protected abstract AbstractNumber initial(CalcContext context) throws ExpressionException;

	protected abstract Expression elementExpression(CalcContext context) throws ExpressionException;

	protected abstract boolean hasNext(CalcContext context) throws ExpressionException;

	protected abstract Expression foldStep(Expression running, Expression element) throws ExpressionException;

	protected abstract AbstractNumber element(CalcContext context) throws ExpressionException;

	protected abstract AbstractNumber combine(AbstractNumber running, AbstractNumber element);

	protected abstract void advance(CalcContext context);
}
