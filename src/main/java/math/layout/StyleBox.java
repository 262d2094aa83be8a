/*
 * Wraps a single enclosed box and takes its size unchanged. layout puts the enclosed box at offset
 * zero and copies its bounds, and collectBoxes and drawBackground pass straight through to it, so
 * the wrapper adds no space or selectable entries of its own.
 */
package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

public class StyleBox extends MathBox
{
    protected MathStyleState style;
    protected MathBox enclosed;
    
    public StyleBox(MathStyleState style)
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
    
    /**
     * The enclosed box receives parentStyle as given; this box's own style field is not passed on
     * here.
     */
    @Override
    public void prepareRender(MathStyleState parentStyle)
    {
        super.prepareRender(parentStyle);
        enclosed.prepareRender(parentStyle);
    }
    
    @Override
    public boolean isBlank()
    {
        return enclosed.isBlank();
    }

    @Override
    public MathStyleState getStyle()
    {
        return style;
    }
    
    public MathBox getEnclosed()
    {
        return enclosed;
    }
    
    public void setEnclosed(MathBox enclosed)
    {
        this.enclosed = enclosed; 
    }

    @Override
    public void collectBoxes(List<MathBox> boxes)
    {
        enclosed.collectBoxes(boxes);
    }

    @Override
    public void drawBackground(Canvas canvas)
    {
        super.drawBackground(canvas);
        
        // The translate is undone afterwards so later drawing keeps this box's coordinate origin.
        canvas.translate(enclosed.offsetX, enclosed.offsetY);
        enclosed.drawBackground(canvas);
        canvas.translate(-enclosed.offsetX, -enclosed.offsetY);
    }
    
    @Override
    public String toString()
    {
        return "MStyle [enclosed=" + enclosed + "]";
    }
}
