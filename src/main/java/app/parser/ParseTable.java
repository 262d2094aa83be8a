/*
 * Table parse node built from a token, with a column count, an optional header range and row
 * ranges.
 */
package app.parser;

import java.util.List;

public class ParseTable extends FractionNode {
	public int columnCount;
	public boolean hasHeader;
	public ParseRange header;
	public List<ParseRange> rows;
	
	public ParseTable(Token token, int end) {
		super(token, end);
	}
}
