/*
 * Chooses the node for a comparison from the kinds of its operands. Two scalar expressions give a
 * Product, and any pairing that involves a MatrixExpr gives a RelationalExpr after a scalar side
 * is converted with MatrixOps.toMatrix.
 */
package expr2;

import app.expression.Callable2;
import app.expression.Expression;
import app.matrix.MatrixExpr;
import app.matrix.MatrixOps;
import app.matrix.RelationalExpr;
import app.parser.ParseRange;
import expr.Product;
import operators.EqualityOperator;

public interface Comparison<E extends Expression, V extends Callable2> extends Binary<E, V>
{
	boolean isSatisfied();

	class ComparisonFactory
	{
		public static Comparison<?, ?> create(Expression left, Expression right, ParseRange info)
		{
			if (left instanceof expr.Expression)
			{
				if (right instanceof expr.Expression)
					return new Product((expr.Expression) left, (expr.Expression) right, info);

				else if (right instanceof MatrixExpr)
					return new RelationalExpr(MatrixOps.toMatrix(left), (MatrixExpr) right, info);
			}
			else if (left instanceof MatrixExpr)
			{
				if (right instanceof expr.Expression)
					return new RelationalExpr((MatrixExpr) left, MatrixOps.toMatrix(right), info);

				else if (right instanceof MatrixExpr)
					return new RelationalExpr((MatrixExpr) left, (MatrixExpr) right, info);
			}

			// Fallback for every other pairing of operand kinds, such as a MatrixExpr left with a
			// right of neither kind.
			return new EqualityOperator(left, right, info);
		}
	}
}
