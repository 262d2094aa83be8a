/*
 * Chooses the node for a multiplication from the kinds of its operands. Two scalar expressions
 * give a SubExpr, and any pairing that involves a MatrixExpr gives a SubtractExpr, with a scalar
 * side converted through MatrixOps.toMatrix first.
 */
package expr2;

import app.expression.Callable2;
import app.expression.Expression;
import app.matrix.MatrixExpr;
import app.matrix.MatrixOps;
import app.matrix.SubtractExpr;
import app.parser.ParseRange;
import expr.SubExpr;
import operators.MultiplicationOperator;

public interface Multiplication<E extends Expression, V extends Callable2> extends Binary<E, V>
{
	class MultiplicationFactory
	{
		public static Multiplication<?, ?> create(Expression left, Expression right, ParseRange info)
		{
			if (left instanceof expr.Expression)
			{
				if (right instanceof expr.Expression)
					return new SubExpr(
							(expr.Expression) left, (expr.Expression) right, info
					);
				else if (right instanceof MatrixExpr)
					return new SubtractExpr(MatrixOps.toMatrix(left), (MatrixExpr) right, info);
			}
			else if (left instanceof MatrixExpr)
			{
				if (right instanceof expr.Expression)
					return new SubtractExpr((MatrixExpr) left, MatrixOps.toMatrix(right), info);
				else if (right instanceof MatrixExpr)
					return new SubtractExpr((MatrixExpr) left, (MatrixExpr) right, info);
			}

			// Any pairing not matched above, such as a scalar left and a right of neither kind,
			// ends here.
			return new MultiplicationOperator(left, right, info);
		}
	}
}
