/*
 * Parse node that splits a span into a first and a second part. With a token, the node ends at
 * index and first stops before the token: start 0, index 5 and a token of length 2 give first
 * 0..3. Without a token, the split falls exactly at index and the node is marked synthetic.
 */
package app.parser;

public class ParseRange extends ParseInfo {
	public boolean marked;
	public boolean synthetic;
	public boolean closed;
	public ParseInfo first;
	public ParseInfo second;
	
	public ParseRange(int index) {
		super(index);
	}
	
	public ParseRange(Token token, int end) {
		super(token, end);
	}
	
	public ParseRange(Token token, int start, int index, int end) {
		super(token, index);
		first = new ParseInfo(start, index-token.length());
		second = new ParseInfo(index, end);
	}
	
	public ParseRange(int start, int index, int end) {
		super(index, index);
		first = new ParseInfo(start, index);
		second = new ParseInfo(index, end);
		synthetic = true;
	}
}
