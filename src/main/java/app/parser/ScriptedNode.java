/*
 * ParseInfo node that also carries a ParseDelimited in decorations.
 */
package app.parser;

public class ScriptedNode extends ParseInfo {

    public ParseDelimited decorations;

    public ScriptedNode(Token t, int index) {
        super(t, index);
    }
}
