/*
 * Holds the settings FractionBox reads: child alignments, rule thickness and script level; the
 * defaults are medium thickness, centred children, level 0 and no line.
 */
package math.layout;

import app.mathml2.Thickness;

public class FractionOptions extends Attributes {
	
	public Attributes.Alignment numeratorAlign;
	public Attributes.Alignment denominatorAlign;
	public Thickness style;
	
	public boolean hasLine;
	public int scriptLevel;
	
	
	

	public FractionOptions() {
		this.style = Thickness.MEDIUM;
		this.numeratorAlign = Alignment.Center;
		this.denominatorAlign = Alignment.Center;
		this.hasLine = false;
		this.scriptLevel = 0;
	}
}
