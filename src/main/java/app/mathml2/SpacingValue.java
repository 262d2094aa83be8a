/*
 * Holds either a named spacing preset or an explicit length, never both: each constructor sets one
 * field and leaves the other null. DEFAULT_SPACE is a parsed length of 0.4 em.
 */
package app.mathml2;

public class SpacingValue {
	public static final Length DEFAULT_SPACE = new Length("0.4em");
	public static final SpacingValue LOOSE = new SpacingValue(Spacing.Loose);
	public static final SpacingValue MEDIUM = new SpacingValue(Spacing.Medium);
	public static final SpacingValue TIGHT = new SpacingValue(Spacing.Tight);
	public final Length length;
	
	public final Spacing spacing;
	
	public enum Spacing {
		Loose, Medium, Tight
	}
	
	public SpacingValue(Spacing spacing) {
		this.spacing = spacing;
		this.length = null;
	}
	
	public SpacingValue(Length length) {
		this.spacing = null;
		this.length = length;
	}
}
