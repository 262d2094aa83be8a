/*
 * Placeholder box that only keeps its text and NameMapper for later reading; layout, collectBoxes
 * and drawBackground do nothing, so its bounds are not set here.
 */
package math.layout;

import android.graphics.Canvas;

import java.util.List;

class StubBox extends MathBox
{
    private String text;
    private LayoutBuilder.NameMapper attrs;
    
    public StubBox(Attributes style, String text, LayoutBuilder.NameMapper attrs)
    {
        super(style);
        this.text = text;
        this.attrs = attrs;
    }
    
    @Override
    public void layout(PaintMetrics metrics, MathBox parent)
    {
    }

    @Override
    public void collectBoxes(List<MathBox> boxes)
    {
    }

    @Override
    public void drawBackground(Canvas canvas)
    {
    }

    /**
     * Returns null rather than the style given to the constructor, so callers must handle a
     * missing style.
     */
    @Override
    public Attributes getStyle()
    {
        return null;
    }

    public LayoutBuilder.NameMapper getAttrs()
    {
        return attrs;
    }
    
    public String getText()
    {
        return text;
    }
    
    @Override
    public String toString()
    {
        return "MStub [text=" + text + ", attrs=" + attrs + "]";
    }
}
