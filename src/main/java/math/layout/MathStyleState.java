/*
 * Carries the inherited rendering state for a box tree: display mode, script depth, font size and
 * colours. derive clones the state and shrinks the font for a nested script level, while
 * copyWithStyle shares this instance unless a text colour has to be overridden.
 */
package math.layout;

import app.mathml2.MathColor;

public class MathStyleState extends Attributes
{
    public final static MathColor fallbackColor = MathColor.MAROON;
    
    public static final MathColor defaultColor = new MathColor(0xFFA8A8A8);

    public static final MathColor errorColor = MathColor.RED;

    public boolean compact;
    public boolean displayMode;
    public float fontSize;
    public float minFontSize;
    public int maxDepth;
    public int color;
    public float shrinkFactor;
    public int scriptDepth;

    public MathStyleState()
    {
        super();
        displayMode = true;
        scriptDepth = 0;
        // Each script level multiplies the font size by this factor, bounded below by minFontSize.
        shrinkFactor = 0.71f;
        minFontSize = 8;
        fontSize = 16;
        color = defaultColor.getArgb();
    }

    public MathStyleState copyWithStyle(Attributes attributes)
    {
        // Without a colour override this returns this itself, so the result must not be
        // modified as if it were a copy.
        MathStyleState copy = this;

        if (attributes.textColor != null)
        {
            copy = this.copy2();
            copy.textColor = attributes.textColor;
        }

        return copy;
    }
    
    /**
     * Works from this instance's fontSize, so scriptInc is relative to the caller: from 16 with
     * factor 0.71, one level gives 11.36, two give about 8.07, and three would give 5.73, which is
     * clamped to 8.
     */
    public MathStyleState derive(boolean displayMode, int scriptInc)
    {
        MathStyleState style = this.copy2();
        style.displayMode = displayMode;
        style.scriptDepth += scriptInc;
        
        style.fontSize = (float) Math.max(minFontSize,
                fontSize * Math.pow(shrinkFactor, scriptInc));
        style.textColor = this.textColor;
        
        return style;
    }

    /**
     * Object.clone is shallow, so the copy shares textColor and any other object fields with this
     * one; null is returned if cloning is refused.
     */
    public MathStyleState copy2()
    {
        try
        {
            return (MathStyleState) this.clone();
        }
        catch (CloneNotSupportedException e)
        {
            return null;
        }
    }
}
