/*
 * Operation node with one child slot for the argument.
 */
package app.parser;

public class ParseFunctionCall extends ParseOperation {
	public ParseInfo argument;
	
	public ParseFunctionCall(Token token, int end) {
		super(token, end);
	}
}
