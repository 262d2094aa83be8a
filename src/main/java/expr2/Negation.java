/*
 * Picks a negation node by operand kind: an expr.Expression gives expr.Negation, a MatrixExpr
 * gives NegateExpr, and anything else gives a NegateOperator.
 */
package expr2;

import app.expression.Callable2;
import app.expression.Expression;
import app.matrix.MatrixExpr;
import app.matrix.NegateExpr;
import app.parser.FractionNode;
import operators.NegateOperator;

public interface Negation<E extends Expression, V extends Callable2> extends Unary<E, V>
{
	class NegationFactory
	{
		public static Negation<?, ?> create(Expression operand, FractionNode info)
		{
			if (operand instanceof expr.Expression)
				return new expr.Negation((expr.Expression) operand, info);

			else if (operand instanceof MatrixExpr)
				return new NegateExpr((MatrixExpr) operand, info);

			return new NegateOperator(operand, info);
		}
	}
}
