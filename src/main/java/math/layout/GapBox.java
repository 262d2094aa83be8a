package math.layout;

/**
 * Extension of {@link Attributes} with a gap value.
 */
public class GapBox extends Attributes {
	/**
	 * Defaults to zero until a caller sets it.
	 */
	public int gap = 0;
}
