package math.layout;

/**
 * A base with one script above it: an {@link OverBox} that the layout builder and the line
 * container treat as an under/over construct (base keeps the parent's operator form, the script
 * is postfix).
 */
public class UnderOverNode extends OverBox
{
    public UnderOverNode(OverStyle style)
    {
        super(style);
    }

    @Override
    public String toString()
    {
        return "MUnderOver [base=" + getBase() + ", overscript=" + getOverscript() + "]";
    }
}
