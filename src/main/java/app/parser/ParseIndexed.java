/*
 * Parse node holding a base with optional subscript and superscript children.
 */
package app.parser;

public class ParseIndexed extends ParseInfo {
	public ParseInfo subscript;
	public ParseInfo superscript;
	public ParseInfo base;
	
	public ParseIndexed(Token token, int end) {
		super(token, end);
	}
}
