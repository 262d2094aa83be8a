/*
 * Evaluates a matrix expression in a context through evaluateWith and hands the AbstractMatrix
 * result back under the Callable2 type.
 */
package app.matrix;

import app.expression.Callable2;
import app.expression.CalcContext;
import app.expression.ExpressionException;

public final class ExprEvaluator
{
	public static Callable2 evaluate(MatrixExpr expr,
			CalcContext context) throws ExpressionException
	{
		return expr.evaluateWith(context);
	}
}
