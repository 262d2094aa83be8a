/*
 * Immutable pair of matched text and token type. The one-argument constructor defaults the type to
 * GENERIC, and length returns the character count of the text.
 */
package app.parser;

public class Token {
	protected final String text;
	protected final TokenType type;
	
	public Token(String match) {
		this.text = match;
		this.type = TokenType.GENERIC;
		
	}
	
	public Token(String text, TokenType type) {
		this.text = text;
		this.type = type;
	}
	
	public int length() {
		return text.length();
	}
	
	public String getText() {
		return text;
	}
	
	public TokenType getType() {
		return type;
	}

	@Override
	public String toString() {
		return "Token [text="+text+"]";
	}
}
