/*
 * Operation node that adds an exponent child slot.
 */
package app.parser;

public class ParsePower extends ParseOperation {
	public ParseInfo exponent;
	
	public ParsePower(Token token, int end) {
		super(token, end);
	}
}
