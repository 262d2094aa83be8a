/*
 * Attaches a subscript and a superscript at the right edge of a base. prepareRender gives both
 * scripts a compact style one level smaller; layout lays out base, subscript and superscript in
 * that order, computes vertical offsets from getMinusCenterOffset values and the base's edges, and
 * unions all three bounds. Index lookups encode this box's span into a single int, unless
 * span.bypass selects the inherited behaviour.
 */
package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

public class SubSupBox extends MathBox
{
    private MathBox base;
    private MathBox subscript;
    private MathBox superscript;
    private SubSupStyle style;
    private float gap;

    public SubSupBox(SubSupStyle style)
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
        // Reads the subscript's paint, which is only assigned by its layout, so this line must
        // stay after subscript.layout.
        float subLineHeight = metrics.getMinusCenterOffset(subscript.paint);

        superscript.layout(metrics, this);
        float superLineHeight = metrics.getMinusCenterOffset(superscript.paint);

        RectF subBounds = new RectF(subscript.getBounds());
        
        float dxs = right;
        // Puts the subscript's top at lineHeight, then lowers it if needed: with lineHeight -4 and
        // subscript top -8, dys is 4; with base bottom 5 and subLineHeight -3 the second bound is
        // 8, so dys becomes 8.
        float dys = lineHeight - subBounds.top;
        dys = Math.max(dys, baseBounds.bottom - subLineHeight);
        
        if (style.subShift != null)
        {
            // A style shift can only push the subscript lower, never raise it above the computed
            // position.
            float shift = metrics.toPixels(style.subShift, paint);
            if (shift > dys)
                dys = shift;
        }
        
        subscript.offsetX = dxs;
        subscript.offsetY = dys;
        subBounds.offset(dxs, dys);

        float dxsup = right;
        RectF superBounds = new RectF(superscript.getBounds());
        // Mirrors the subscript rule with min, so the superscript can only go higher: lineHeight
        // -4 and superscript bottom 3 give -7, while base top -12, superscript top -8 and
        // superLineHeight -4 give -8, so dysup is -8.
        float dysup = lineHeight - superBounds.bottom;

        dysup = Math.min(dysup, baseBounds.top - superBounds.top + superLineHeight);

        if (style.supShift != null)
        {
            // supShift is a positive raise; negate it to compare with the upward (negative) offset.
            float shift = -metrics.toPixels(style.supShift, paint);
            if (shift < dysup)
                dysup = shift;
        }

        superscript.offsetX = dxsup;
        superscript.offsetY = dysup;
        superBounds.offset(dxsup, dysup);

        // Unlike OverBox, no expandBounds call is made on the result.
        bounds = new RectF(baseBounds);
        bounds.union(subBounds);
        bounds.union(superBounds);
    }

    @Override
    public void prepareRender(MathStyleState parentStyle)
    {
        super.prepareRender(parentStyle);
        base.prepareRender(parentStyle);
        
        MathStyleState style = parentStyle.derive(false, 1);
        style.compact = true;

        subscript.prepareRender(style);
        superscript.prepareRender(style);
    }

    @Override
    public void collectBoxes(List<MathBox> boxes)
    {
        // Null entries separate base, subscript and superscript, and the box itself closes the
        // list; without a span nothing is added.
        if (span != null)
        {
            base.collectBoxes(boxes);
            boxes.add(null);

            subscript.collectBoxes(boxes);
            boxes.add(null);

            superscript.collectBoxes(boxes);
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

        canvas.translate(superscript.offsetX, superscript.offsetY);
        superscript.drawBackground(canvas);
        canvas.translate(-superscript.offsetX, -superscript.offsetY);
    }

    @Override
    public float getXForIndex(int index)
    {
        if (span.bypass)
            return super.getXForIndex(index);
        
        // The low 12 bits hold the span end, so an index at or past the end maps to the right edge
        // and every other index to x 0.
        if (span != null && (index & 0xFFF) >= span.end)
            return bounds.right;

        return 0.0f;
    }

    @Override
    public int getIndexForX(float x)
    {
        if (span.bypass)
            return super.getIndexForX(x);
        
        // span start in the upper bits, span end in the low 12 bits, plus position flags
        if (span != null &&
            x > (bounds.right - gap))
        {
            // With start 3 and end 5 this is 12288 | 5 = 12293 plus both flag bits; an end of 4096
            // or more would spill into the start bits.
            return (span.start << 12) | span.end | 0x8000000 | 0x2000000;
        }
        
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
    public SubSupStyle getStyle()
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

    public MathBox getSuperscript()
    {
        return superscript;
    }

    public void setBase(MathBox base)
    {
        this.base = base;
    }

    public void setSubscript(MathBox subscript)
    {
        this.subscript = subscript;
    }

    public void setSuperscript(MathBox superscript)
    {
        this.superscript = superscript;
    }

    @Override
    public String toString()
    {
        return "MSubSup [base=" + base + ", subscript=" + subscript + ", superscript=" + superscript + "]";
    }
}
