/*
 * Parse node spanning start to end with a list of item nodes.
 */
package app.parser;

import java.util.List;

public class ParseList extends ParseInfo {
	public List<ParseInfo> items;
	
	public ParseList(int start, int end) {
		super(start, end);
	}
}
