/*
 * Zero-width parse node at one index that can also carry a name.
 */
package app.parser;

public class ParseIdentifier extends ParseInfo {
	public String name;
	
	public ParseIdentifier(int index) {
		super(index);
	}
	
	public ParseIdentifier(String name, int index) {
		super(index);
		this.name = name;
	}
}
