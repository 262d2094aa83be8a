/*
 * Places an overscript above a base. prepareRender hands the base the parent style and the
 * overscript a compact style one script level deeper unless the style is an accent; layout lays
 * both out, offsets the overscript so its bottom meets the base's top, aligns it horizontally and
 * unions the two bounds. drawBackground translates the canvas by each child's offset around its
 * drawing and then restores it.
 */
package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

public class OverBox extends MathBox
{
    private MathBox base;
    private MathBox overscript;
    private OverStyle style;
    
    public OverBox(OverStyle style)
    {
        super(style);
        this.style = style;
    }

    @Override
    public void layout(PaintMetrics metrics, MathBox parent)
    {
        super.layout(metrics, parent);

        paint = new Paint(metrics.getPaint());
        paint.setTextSize(state.fontSize);
        lineHeight = metrics.getMinusCenterOffset(paint);

        base.layout(metrics, this);
        overscript.layout(metrics, this);
        
        RectF baseBounds = base.getBounds();
        RectF overBounds = new RectF(overscript.getBounds());
        
        float dx = 0.0f;
        // Negative when the overscript must move up: base top -10 and overscript bottom 4 give dy
        // -14, putting its bottom on the base's top.
        float dy = baseBounds.top - overBounds.bottom;

        switch (style.align)
        {
        case Left:
            dx = baseBounds.left - overBounds.left;
            break;

        // Any alignment other than Left, Center or Right leaves the overscript at dx 0.
        default:
            break;
            
        case Center:
            dx = baseBounds.centerX() - overBounds.centerX();
            break;
            
        case Right:
            dx = baseBounds.right - overBounds.right;
            break;
        }

        overscript.offsetX = dx;
        overscript.offsetY = dy;
        
        // overBounds is a copy, so offsetting it moves only the local rectangle used for the
        // union.
        overBounds.offset(dx, dy);
        bounds = new RectF(baseBounds);
        this.bounds.union(overBounds);
        
        expandBounds(metrics, bounds, state.compact);
    }
    
        
    @Override
    public void prepareRender(MathStyleState parentStyle)
    {
        super.prepareRender(parentStyle);
        base.prepareRender(parentStyle);
        
        // Accents keep the parent's font size; other overscripts shrink one level.
        int scriptInc = style.accent ? 0 : 1;
        MathStyleState style = parentStyle.derive(false, scriptInc);
        style.compact = true;

        overscript.prepareRender(style);
    }
    
    
    @Override
    public void collectBoxes(List<MathBox> boxes)
    {
        // Null entries separate the base's boxes from the overscript's; nothing is added without a
        // span.
        if (span != null)
        {
            base.collectBoxes(boxes);
            boxes.add(null);
            
            overscript.collectBoxes(boxes);
            boxes.add(null);
        }
    }
    
    @Override
    public void drawBackground(Canvas canvas)
    {
        super.drawBackground(canvas);
        
        canvas.translate(base.offsetX, base.offsetY);
        base.drawBackground(canvas);
        canvas.translate(-base.offsetX, -base.offsetY);
        
        canvas.translate(overscript.offsetX, overscript.offsetY);
        overscript.drawBackground(canvas);
        canvas.translate(-overscript.offsetX, -overscript.offsetY);
    }
    
    
    @Override
    public OverStyle getStyle()
    {
        return style;
    }
    
    public MathBox getBase()
    {
        return base;
    }
    
    public MathBox getOverscript()
    {
        return overscript;
    }
    
    public void setBase(MathBox base)
    {
        this.base = base;
    }
    
    public void setOverscript(MathBox superscript)
    {
        this.overscript = superscript;
    }
    
    @Override
    public String toString()
    {
        return "MOver [base=" + base + ", overscript=" + overscript + "]";
    }
}
