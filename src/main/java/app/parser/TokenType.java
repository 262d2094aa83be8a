/*
 * Categories a token can carry; Token's one-argument constructor assigns GENERIC.
 */
package app.parser;

public enum TokenType {
	GENERIC, FUNCTION, RELATION, VARIABLE
}
