/*
 * Picks a concrete node for an addition from the kinds of its two operands. Two scalar expressions
 * give a Sum; when either side is a MatrixExpr, a scalar on the other side is first turned into a
 * matrix with MatrixOps.toMatrix and an app.matrix.Addition is built.
 */
package expr2;

import app.expression.Callable2;
import app.expression.Expression;
import app.matrix.MatrixExpr;
import app.matrix.MatrixOps;
import app.parser.ParseRange;
import expr.Sum;
import operators.AddOperator;

public interface Addition<E extends Expression, V extends Callable2> extends Binary<E, V>
{
	class AdditionFactory
	{
		public static Addition<?, ?> create(Expression left, Expression right, ParseRange info)
		{
			if (left instanceof expr.Expression)
			{
				if (right instanceof expr.Expression)
					return new Sum((expr.Expression) left, (expr.Expression) right, info);

				else if (right instanceof MatrixExpr)
					return new app.matrix.Addition(MatrixOps.toMatrix(left), (MatrixExpr) right, info);
			}
			else if (left instanceof MatrixExpr)
			{
				if (right instanceof expr.Expression)
					return new app.matrix.Addition(
							(MatrixExpr) left, MatrixOps.toMatrix(right), info
					);
				else if (right instanceof MatrixExpr)
					return new app.matrix.Addition(
							(MatrixExpr) left, (MatrixExpr) right, info
					);
			}

			// Reached for any other pairing, including a scalar left with a right of neither kind.
			return new AddOperator(left, right, info);
		}
	}
}
