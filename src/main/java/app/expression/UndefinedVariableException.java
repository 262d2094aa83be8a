/*
 * Thrown when a variable has no binding; the message includes the variable's formatted text.
 */
package app.expression;

public class UndefinedVariableException extends ExpressionException {

	private Variable variable;

	public UndefinedVariableException(Variable variable) {
		super("Undefined variable: " + variable);
		this.variable = variable;
	}

}
