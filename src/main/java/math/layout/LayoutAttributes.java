/*
 * Holds an operator's layout flags, spacing and size limits, filled either with fixed defaults or
 * from an Android TypedArray of MathOperator attributes. Length values come through parseLength,
 * which hands out one Length object per distinct string to every instance through a static cache,
 * so these Length fields are shared and should not be mutated. OperatorBox reads these fields
 * during layout, stretching and drawing, and may change textColor and stretchy in place.
 */
package math.layout;

import android.content.res.TypedArray;

import app.mathml2.Length;
import us.evveno.android.arithm.R;

import java.util.HashMap;
import java.util.Map;

public class LayoutAttributes extends TextOptions
{
    /**
     * Keyed by the exact string passed to parseLength; entries are never removed.
     */
    private final static Map<String, Length> lengthCache
            = new HashMap<String, Length>();
    
    public enum LineBreak
    {
        Auto,
        NewLine,
        NoBreak,
        GoodBreak,
        BadBreak
    }

    public enum LineBreakStyle
    {
        Before,
        After,
        Duplicate,
        InfixLineBreakStyle
    }

    public boolean symmetric;
    public boolean largeOp;
    public Length leftSpace;
    public Length rightSpace;
    public boolean stretchy;
    public boolean movableLimits;
    public Length maxSize;
    public Length minSize;
    public Length defaultLength;
    public boolean largeText;
    public boolean accent;
    public boolean hidden;
    public LineBreakStyle lineBreakStyle;
    public LineBreak lineBreak;

    public LayoutAttributes()
    {
        super();

        defaultLength = Length.ZERO;

        symmetric = false;
        largeOp = false;
        leftSpace = parseLength("thickmathspace");
        rightSpace = parseLength("thickmathspace");
        stretchy = false;
        movableLimits = false;
        maxSize = parseLength("infinity");
        minSize = parseLength("1em");
        largeText = false;
        accent = false;
        hidden = false;
        lineBreakStyle = LineBreakStyle.Before;
        lineBreak = LineBreak.Auto;
    }
    
    /**
     * Returns the cached Length for str, or builds one and stores it, so two calls with "1em" give
     * the same object.
     */
    protected Length parseLength(String str)
    {
        Length length = lengthCache.get(str);
        
        if (length == null)
        {
            length = new Length(str);
            lengthCache.put(str, length);
        }
        
        return length;
    }
    
    public LayoutAttributes(TypedArray atts)
    {
        super();

        defaultLength = Length.ZERO;

        // Boolean flags default to false when the attribute is absent; minSize and maxSize stay
        // fixed whatever the attribute set holds.
        symmetric = atts.getBoolean(R.styleable.MathOperator_moSymmetric, false);
        largeOp = atts.getBoolean(R.styleable.MathOperator_moLargeop, false);
        leftSpace = parseLength(atts.getString(R.styleable.MathOperator_moLspace));
        rightSpace = parseLength(atts.getString(R.styleable.MathOperator_moRspace));
        stretchy = atts.getBoolean(R.styleable.MathOperator_moStretchy, false);
        movableLimits = atts.getBoolean(R.styleable.MathOperator_moMovablelimits, false);
        maxSize = parseLength("infinity");
        minSize = parseLength("1em");
        largeText = atts.getBoolean(R.styleable.MathOperator_moLargetext, false);
        accent = atts.getBoolean(R.styleable.MathOperator_moAccent, false);
        hidden = atts.getBoolean(R.styleable.MathOperator_moHidden, false);
        // The integer attribute is used directly as an ordinal: 0 gives Before and 3 gives
        // InfixLineBreakStyle, and any value outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        lineBreakStyle = LineBreakStyle.values()[atts.getInt(R.styleable.MathOperator_moLinebreakstyle, 0)];
        lineBreak = LineBreak.Auto;
    }
}
