/*
 * Holds script alignment, centered by default, and a stretchy flag.
 */
package math.layout;

public class AlignedStyle extends Attributes {
	/**
	 * Alignment of attached scripts
	 */
	public Attributes.Alignment alignment = Attributes.Alignment.Center;

	public boolean stretchy;

	public AlignedStyle() {
	}
}
