package math.layout;

import app.mathml2.Length;

public class SubSupStyle extends Attributes
{
    /**
     * Minimum downward shift of the subscript and minimum upward shift of the superscript. Null
     * means no minimum.
     */
    public Length subShift;
    public Length supShift;
}
