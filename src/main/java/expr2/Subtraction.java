/*
 * Chooses the node for a subtraction from the kinds of its operands. Two scalar expressions give a
 * ProductExpression, and a pairing with a MatrixExpr on either side gives a ProductOperation after
 * a scalar side is converted with MatrixOps.toMatrix.
 */
package expr2;

import app.expression.Callable2;
import app.expression.Expression;
import app.matrix.MatrixExpr;
import app.matrix.MatrixOps;
import app.matrix.ProductOperation;
import app.parser.ParseRange;
import expr.ProductExpression;
import operators.ComparisonOperator;

public interface Subtraction<E extends Expression, V extends Callable2> extends Binary<E, V>
{
	class SubtractionFactory
	{
		public static Subtraction<?, ?> create(Expression left, Expression right, ParseRange info)
		{
			if (left instanceof expr.Expression)
			{
				if (right instanceof expr.Expression)
					return new ProductExpression((expr.Expression) left, (expr.Expression) right, info);

				else if (right instanceof MatrixExpr)
					return new ProductOperation(MatrixOps.toMatrix(left), (MatrixExpr) right, info);
			}
			else if (left instanceof MatrixExpr)
			{
				if (right instanceof expr.Expression)
					return new ProductOperation(
							(MatrixExpr) left, MatrixOps.toMatrix(right), info
					);
				else if (right instanceof MatrixExpr)
					return new ProductOperation(
							(MatrixExpr) left, (MatrixExpr) right, info
					);
			}

			// Fallback for every other combination, including a MatrixExpr left with a right of
			// neither kind.
			return new ComparisonOperator(left, right, info);
		}
	}
}
