/*
 * Operation node that adds numerator and denominator child slots.
 */
package app.parser;

public class ParseFraction extends ParseOperation {
	public ParseInfo numerator;
	public ParseInfo denominator;
	
	public ParseFraction(Token token, int end) {
		super(token, end);
	}
}
