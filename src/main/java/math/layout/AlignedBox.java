package math.layout;

/**
 * Extension of {@link Attributes} with an alignment and two stretch flags.
 */
public class AlignedBox extends Attributes {
    /**
     * Centered by default. Both stretch flags start false.
     */
    public Alignment alignment = Alignment.Center;
    public boolean stretchWidth;
    public boolean stretchHeight;
}
