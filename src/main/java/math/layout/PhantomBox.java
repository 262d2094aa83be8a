/*
 * Reserves the space of its enclosed box without showing it. layout sizes the enclosed box at
 * offset zero and copies its bounds, and prepareRender passes the parent style through, but
 * collectBoxes adds nothing and drawBackground draws only this box's own background, never the
 * enclosed one.
 */
package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

public class PhantomBox extends MathBox
{
    protected Attributes style;
    protected MathBox enclosed;
    
    public PhantomBox(Attributes style)
    {
        super(style);
        this.style = style;
    }

    @Override
    public void layout(PaintMetrics metrics, MathBox parent)
    {
        super.layout(metrics, parent);

        paint = new Paint(metrics.getPaint());
        enclosed.layout(metrics, this);
        enclosed.offsetX = 0.0f;
        enclosed.offsetY = 0.0f;
        
        bounds = new RectF(enclosed.getBounds());
        expandBounds(metrics, bounds, state.compact);
    }
    
    @Override
    public void prepareRender(MathStyleState parentStyle)
    {
        super.prepareRender(parentStyle);
        enclosed.prepareRender(parentStyle);
    }
    
    /**
     * Blank exactly when the enclosed box is blank, even though none of it is drawn.
     */
    @Override
    public boolean isBlank()
    {
        return enclosed.isBlank();
    }

    @Override
    public Attributes getStyle()
    {
        return style;
    }
    
    public MathBox getEnclosed()
    {
        return enclosed;
    }
    
    public void setEnclosed(MathBox phantomed)
    {
        this.enclosed = phantomed; 
    }

    /**
     * Leaves the list unchanged, so the enclosed content cannot be picked through the collected
     * boxes.
     */
    @Override
    public void collectBoxes(List<MathBox> boxes)
    {
    }

    @Override
    public void drawBackground(Canvas canvas)
    {
        super.drawBackground(canvas);
    }
    
    @Override
    public String toString()
    {
        return "MPhantom [enclosed=" + enclosed + "]";
    }
}
