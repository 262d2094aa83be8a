package app.mathml;

import app.expression.Expression;

/**
 * Writes the typeset form of an expression as MathML events.
 */
public interface ExpressionRenderer {
	void render(Expression expression, MathWriter writer);
}
