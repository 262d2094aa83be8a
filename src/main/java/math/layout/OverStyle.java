/*
 * Chooses accent sizing and horizontal alignment for OverBox, centred by default.
 */
package math.layout;

public class OverStyle extends Attributes
{
    public boolean accent;
    public Alignment align;
    
    public OverStyle()
    {
        align = Alignment.Center;
    }
}
