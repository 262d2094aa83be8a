/*
 * Zero-width parse node at an index with slots for a group, an operand and a base.
 */
package app.parser;

public class ParseSequence extends ParseInfo {
	public ParseRange group;
	public ParseInfo operand;
	public ParseInfo base;
	public FractionNode node;
	
	public ParseSequence(int index) {
		super(index);
	}
}
