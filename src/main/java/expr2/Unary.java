/*
 * Contract for one-operand nodes: the operator text, whether it comes before the operand, and the
 * operand itself.
 */
package expr2;

import app.expression.Callable2;
import app.expression.Expression;
import app.parser.HasParseInfo;

public interface Unary<E extends Expression, V extends Callable2> extends Expression, HasParseInfo
{
	String getOperator();

	boolean isPrefix();

	E getOperand();
}
