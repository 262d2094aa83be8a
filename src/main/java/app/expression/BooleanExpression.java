package app.expression;

/**
 * Interface to be implemented by logical/boolean expressions, variables
 * or constants.
 * 
 */
public interface BooleanExpression 
extends Expression {
	// no operations
}
