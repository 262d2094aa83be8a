/*
 * Settings read by LineBox: a start index offset, a column count where 0 defers to layout, padding
 * lengths and a thickness style, which default to medium.
 */
package math.layout;

import app.mathml2.Length;
import app.mathml2.Thickness;

public class LineOptions extends Attributes {
	
	public int startIndex;
	public int count;
	public Length leftPadding;
	public Length rightPadding;
	public Thickness style;
	
	public LineOptions() {
		this.startIndex = 0;
		this.count = 0;
		this.leftPadding = Length.ZERO;
		this.rightPadding = Length.ZERO;
		this.style = Thickness.MEDIUM;
	}
}
