/*
 * Contract for two-operand expression nodes: the operator text, both operands and the parse range
 * they came from.
 */
package expr2;

import app.expression.Callable2;
import app.expression.Expression;
import app.parser.HasParseInfo;
import app.parser.ParseRange;

public interface Binary<E extends Expression, V extends Callable2> extends Expression, HasParseInfo
{
	E getRight();

	String getOperator();

	@Override ParseRange getParseInfo();

	E getLeft();
}
