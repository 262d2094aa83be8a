/*
 * Implemented by wrappers that expose the expression they hold through getInner.
 */
package expr2;

import app.expression.Expression;

public interface Delegating<T extends Expression>
{
	T getInner();
}
