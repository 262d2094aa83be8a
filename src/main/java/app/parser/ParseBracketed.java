/*
 * Delimited parse node that always marks itself as large and can hold a list of child nodes.
 */
package app.parser;

import java.util.List;

public class ParseBracketed extends ParseDelimited {
	public List<ParseInfo> children;
	
	public ParseBracketed(int start, int end, Token begin, Token close) {
		super(start, end, begin, close);
		isLarge = true;
	}
}
