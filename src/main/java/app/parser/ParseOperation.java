/*
 * Operation node built from a token, with leading and trailing operands and optional bracketed
 * sides.
 */
package app.parser;

public class ParseOperation extends ParseInfo {
	public ParseInfo leading;
	public ParseInfo trailing;
	public ParseBracketed left;
	public ParseBracketed right;
	public boolean isInfix;
	
	public ParseOperation(Token token, int end) {
		super(token, end);
	}
}
