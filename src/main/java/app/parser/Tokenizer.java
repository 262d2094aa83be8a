package app.parser;

public class Tokenizer {
	private String input;
	private int position;
	/**
	 * Starts at 0, so reset() before any mark() rewinds to the start of the input.
	 */
	private int mark;
	
	private Token pushedBack;
	
	private int length;
	private SymbolTable lookup;
	
	public Tokenizer(String input, SymbolTable lookup) {
		this.input = input;
		this.position = 0;
		this.length = input.length();
		this.lookup = lookup;
	}
	
	/**
	 * Reads digits with at most one period. "1.2.3" yields "1.2", and a lone "." yields ".".
	 */
	private Token readNumber() {
		int end;
		boolean period = false;
		for (end = 0; position+end<length; end++) {
			char c = input.charAt(position+end);
			if (isDigit(c)) {
				continue;
			}
			if (c!='.') {
				break;
			}
			if (!period) {
				period = true;
			} else {
				break;
			}
		}
		Token token = new Token(input.substring(position, position+end));
		position += end;
		return token;
	}
	
	/**
	 * Returns an empty token and leaves position unchanged when no hex digit is at the position.
	 * readBinary and readOctal behave the same way.
	 */
	public Token readHex() {
		int end;
		for (end = 0; position+end<length; end++) {
			char c = input.charAt(position+end);
			if (!isHexDigit(c)) {
				break;
			}
		}
		Token token = new Token(input.substring(position, position+end));
		position += end;
		return token;
	}
	
	public Token readBinary() {
		int end;
		for (end = 0; position+end<length; end++) {
			char c = input.charAt(position+end);
			if (!isBinaryDigit(c)) {
				break;
			}
		}
		Token token = new Token(input.substring(position, position+end));
		position += end;
		return token;
	}
	
	public Token readOctal() {
		int end;
		for (end = 0; position+end<length; end++) {
			char c = input.charAt(position+end);
			if (!isOctalDigit(c)) {
				break;
			}
		}
		Token token = new Token(input.substring(position, position+end));
		position += end;
		return token;
	}
	
	/**
	 * Returns the token pushed back with {@link #pushBack(Token)} if there is one. Otherwise reads a number,
	 * the longest symbol known to the lookup table, or a single character.
	 *
	 * @return the next token, or null at the end of the input.
	 */
	public Token nextToken() {
		if (pushedBack!=null) {
			// pushBack moved position back by this length, so adding it restores the position
			// after the token.
			position += pushedBack.text.length();
			Token value = pushedBack;
			pushedBack = null;
			return value;
		}
		
		if (position>=length) {
			return null;
		}
		
		char firstCharacter = input.charAt(position);
		if (isDigit(firstCharacter) || firstCharacter=='.') {
			return readNumber();
		}
		
		Token bestMatch = null;
		
		int end = 1;
		
		// The scan stops at the first prefix not in lookup. A longer symbol is therefore found
		// only if the lookup contains every shorter prefix of it.
		while (position+end<=length) {
			// Generate the next String to be tested:
			String testInput = input.substring(position, position+end);
			Token match = lookup.get(testInput);
			
			if (match==null) {
				// Value is not found in lookup map, we need to stop searching.
				break;
			}
			// A prefix may map to a token of different length. It then keeps the scan going but is
			// not itself a match.
			String token = match.getText();
			
			// A valid token at this point, we save the token for later:
			if (token.length()==end) {
				bestMatch = match;
			}
			
			// Increment for the next loop:
			end++;
		}
		
		if (bestMatch==null) {
			// No symbol found, return the first character as a Token:
			bestMatch = new Token(input.substring(position, position+1));
		}
		
		position += bestMatch.text.length();
		return bestMatch;
	}
	
	/**
	 * Only one token can be pushed back; a second call throws until nextToken consumes it. The
	 * token should be the last one read, since position moves back by its length. Returns null
	 * always.
	 */
	public Token pushBack(Token token) {
		if (pushedBack!=null) {
			throw new IllegalStateException();
		}
		pushedBack = token;
		if (token!=null) {
			position -= token.text.length();
		}
		return null;
	}
	
	/**
	 * Also drops any pushed-back token, since its length no longer applies to the restored
	 * position.
	 */
	public void reset() {
		position = mark;
		pushedBack = null;
	}
	
	public void seek(int pos) {
		position = pos;
		pushedBack = null;
	}
	
	public String readRest() {
		// At the end of the input this returns an empty string and does not move.
		if (position>=length) {
			return "";
		}
		String rest = input.substring(position);
		position = length;
		return rest;
	}
	
	public int getLength() {
		return length;
	}
	
	public int getPosition() {
		return position;
	}
	
	public boolean isDigit(char c) {
		return c>='0' && c<='9';
	}
	
	public boolean isHexDigit(char c) {
		return c>='0' && c<='9' || c>='a' && c<='f' || c>='A' && c<='F';
	}
	
	public boolean isBinaryDigit(char c) {
		return c>='0' && c<='1';
	}
	
	public boolean isOctalDigit(char c) {
		return c>='0' && c<='7';
	}
	
	public void mark() {
		mark = position;
	}
}
