/*
 * Parse node for content between an opening and a closing token, with public flags describing the
 * delimiters. The four-argument constructor copies the text of both tokens, while the two-argument
 * one leaves both texts null.
 */
package app.parser;

public class ParseDelimited extends ParseInfo {
	public ParseInfo content;
	public boolean hasClose;
	public boolean hasOpen;
	public boolean isSymmetric;
	public boolean isStretchy;
	public boolean isImplicit;
	public boolean isFunction;
	public boolean isEmpty;
	public boolean isLimit;
	public boolean isLarge;
	
	public String openText;
	public String closeText;
	
	public int priority;
	
	public ParseDelimited(int start, int end) {
		super(start, end);
	}
	
	public ParseDelimited(int start, int end, Token begin, Token close) {
		super(start, end);
		openText = begin.getText();
		closeText = close.getText();
	}
}
