/*
 * Attaches a subscript at the right edge of a base. prepareRender gives the subscript a compact
 * style one script level smaller, layout places it relative to lineHeight and unions its bounds
 * with the base's, and drawBackground draws base then subscript, each under its own translation.
 * Index lookups encode the span into a single int unless span.bypass selects the inherited
 * behaviour.
 */
package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

public class SubscriptBox extends MathBox
{
    private MathBox base;
    private MathBox subscript;
    private SubscriptStyle style;
    private float gap;

    public SubscriptBox(SubscriptStyle style)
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
        RectF baseBounds = base.getBounds();
        
        float right = baseBounds.right;

        subscript.layout(metrics, this);
        RectF subBounds = new RectF(subscript.getBounds());
        
        float dx = right;
        // Places the subscript's top on lineHeight: with lineHeight -4 and a subscript top of -8,
        // dy is 4; unlike SubSupBox the base's bottom is not considered.
        float dy = lineHeight - subBounds.top;
        
        if (style.shift != null)
        {
            // The style shift acts as a minimum: a shift of 6 replaces dy 4, while a shift of 2
            // leaves it.
            float shift = metrics.toPixels(style.shift, paint);
            if (shift > dy)
                dy = shift;
        }
        
        subscript.offsetX = dx;
        subscript.offsetY = dy;
        subBounds.offset(dx, dy);
        
        bounds = new RectF(baseBounds);
        bounds.union(subBounds);
    }

    @Override
    public void prepareRender(MathStyleState parentStyle)
    {
        super.prepareRender(parentStyle);
        base.prepareRender(parentStyle);
        
        // Unlike OverBox, the subscript always goes one level deeper, whatever the style holds.
        MathStyleState style = parentStyle.derive(false, 1);
        style.compact = true;

        subscript.prepareRender(style);
    }

    @Override
    public void collectBoxes(List<MathBox> boxes)
    {
        // Null separates base boxes from subscript boxes, and the box itself is appended last.
        if (span != null)
        {
            base.collectBoxes(boxes);
            boxes.add(null);

            subscript.collectBoxes(boxes);
            boxes.add(this);
        }
    }

    @Override
    public void drawBackground(Canvas canvas)
    {
        super.drawBackground(canvas);

        canvas.translate(base.offsetX, base.offsetY);
        base.drawBackground(canvas);
        canvas.translate(-base.offsetX, -base.offsetY);

        canvas.translate(subscript.offsetX, subscript.offsetY);
        subscript.drawBackground(canvas);
        canvas.translate(-subscript.offsetX, -subscript.offsetY);
    }

    @Override
    public float getXForIndex(int index)
    {
        if (span.bypass)
            return super.getXForIndex(index);

        // Only the low 12 bits, the span end, are compared: indexes at or past it map to the right
        // edge, others to x 0.
        if (span != null && (index & 0xFFF) >= span.end)
            return bounds.right;

        return 0.0f;
    }

    @Override
    public int getIndexForX(float x)
    {
        if ( span.bypass )
            return super.getIndexForX(x);
        
        // span start in the upper bits, span end in the low 12 bits, plus position flags
        if (span != null && x > (bounds.right - gap))
            return (span.start << 12) | span.end | 0x8000000 | 0x2000000;
            
        // Any x left of the right-edge zone gives -1.
        return -1;
    }
    
    @Override
    public int getEndIndexAt(float x)
    {
        if (span.bypass)
            return super.getEndIndexAt(x);
        
        return getIndexForX(x);
    }
    
    @Override
    public int getStartIndexAt(float x)
    {
        if (span.bypass)
            return super.getStartIndexAt(x);
        
        return getIndexForX(x);
    }
    
    @Override
    public SubscriptStyle getStyle()
    {
        return style;
    }

    public MathBox getBase()
    {
        return base;
    }

    public MathBox getSubscript()
    {
        return subscript;
    }

    public void setBase(MathBox base)
    {
        this.base = base;
    }

    public void setSubscript(MathBox subscript)
    {
        this.subscript = subscript;
    }

    @Override
    public String toString()
    {
        return "MSub [base=" + base + ", subscript=" + subscript + "]";
    }
}
