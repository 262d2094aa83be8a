/*
 * Fraction parse node with a stacked flag and a denominator span. Example: stacked false, begin 2,
 * end 7 and token length 1 give super index 7 and denominator ParseInfo(2, 6).
 */
package app.parser;

public class FractionNode extends ParseInfo {

    public boolean stacked;
    public ParseInfo denominator;

    public FractionNode(Token t, int index) {
        super(t, index);
    }

    public FractionNode(int begin, int end) {
        super(begin, end);
    }

    public FractionNode(Token tk, boolean stacked, int begin, int end) {
        super(tk, stacked ? begin : end);
        this.stacked = stacked;
        denominator = new ParseInfo(begin, !stacked ? end - tk.length() : end);
    }
}
