/*
 * Base parse node recording its text and the start and end offsets it covers. The token and string
 * constructors take the end offset and derive start by subtracting the text length; for example,
 * text "sin" ending at 7 starts at 4.
 */
package app.parser;

public class ParseInfo {
	public String text;
	public int start;
	public int end;
	
	public int weight = 1;
	public boolean flagged;
	
	public ParseInfo(int start) {
		this.start = start;
		this.end = start;
	}
	
	public ParseInfo(int start, int end) {
		this.start = start;
		this.end = end;
	}
	
	public ParseInfo(Token token, int end) {
		this.text = token.getText();
		this.start = end-text.length();
		this.end = end;
	}
	
	public ParseInfo(String token, int end) {
		this.text = token;
		this.start = end-text.length();
		this.end = end;
	}
	
	@Override
	public String toString() {
		return "ParseInfo [text="+text+", start="+start+", end="+end+"]";
	}
}
