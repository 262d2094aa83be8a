/*
 * Text options plus alignment, indent and line break; unset dimension lengths stay null, which
 * SpaceBox reads as 0.
 */
package math.layout;

import app.mathml2.Length;

public class TextBox2 extends TextOptions {
	public LayoutAttributes.Alignment align = LayoutAttributes.Alignment.Center;
	public Length indent = Length.ZERO;
	/** Line break at this space (mspace linebreak). */
	public LayoutAttributes.LineBreak spaceLineBreak = LayoutAttributes.LineBreak.Auto;

	public Length rightDim;
	public Length topDim;
	public Length bottomDim;
}
