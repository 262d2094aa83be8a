/*
 * Lays out and draws an operator's text, or an arrow built from lines for the right-arrow
 * character. The constructor picks the glyph painter; layout sizes the paint, adds left and right
 * spacing and may centre the ink vertically; fitToHeight can later enlarge a stretchy operator to
 * cover a vertical range. Padding and shift fields written in layout and fitToHeight are read by
 * the inner glyph classes when drawing, and the shared LayoutAttributes can be changed in place.
 */
package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.List;

public class OperatorBox extends MathBox
{
    public enum OperatorForm
    {
        Prefix,
        Infix,
        Postfix
    }
    
    private String text;
    private OperatorForm form;
    protected LayoutAttributes attributes;
    private Rect textBounds;
    
    private float leftPad;
    private float rightPad;
    private float topShift;
	private float yShift;
    private float xShift;
    private TextBox glyph;


    /**
     * Null text becomes the empty string; whitespace is trimmed before the arrow check.
     */
    public OperatorBox(LayoutAttributes attrs, String text, OperatorForm form)
    {
        super(attrs);
        attributes = attrs;
        
        if (text != null)
            this.text = text.trim();
        else
            this.text = "";
        
        this.form = form;
        
        if ("\u2192" .equals(this.text))
        {
            this.glyph = new ArrowBox();
        }
        else
        {
            this.glyph = new TextBox();
        }
        
        // For an empty or fenced span, a missing textColor is filled in on the shared attributes
        // so the Normal case in drawBackground has a colour to read.
        if (span != null && (span.start == span.end || span.fenced || span.hasFence))
        {
            if (attributes.textColor == null)
                attributes.textColor = MathStyleState.defaultColor;
        }
    }

    /**
     * Only grows the operator: when the current height already reaches bottom minus top, nothing
     * changes. Reads paint and bounds, so layout must have run first.
     */
    public void fitToHeight(float top, float bottom, float baseline)
    {
        if ( !attributes.stretchy )
            return;
        if ( attributes.hidden )
            return;
        
        // Makes the range symmetric about the baseline: top -20, bottom 4 and baseline 0 give h
        // 20, so the range becomes -20 to 20.
        if ( attributes.movableLimits )
        {
            float h = Math.max(baseline - top, bottom - baseline);
            top = baseline - h;
            bottom = baseline + h;
        }
        
        float height = bounds.height();
        float targetHeight = (bottom - top);
        
        if (height < targetHeight)
        {
            // With bounds height 20 and target 40 the growth is 2: text size doubles and
            // horizontal scale becomes 0.2 + 0.8 / 2 = 0.6, so width grows less than height.
            float growth = textBounds != null ? targetHeight / textBounds.height() 
                    : targetHeight / height;
            paint.setTextSize(paint.getTextSize() * growth);
            paint.setTextScaleX(0.2f + 0.8f / growth);
            
            yShift *= growth;
            
            bounds = new RectF();
            // textBounds exists only when layout centred the glyph; then the box spans exactly top
            // to bottom and yShift centres the enlarged ink between them.
            if (textBounds != null)
            {
                paint.getTextBounds(text, 0, text.length(), textBounds);
                bounds.top = top;
                bounds.bottom = bottom;
                bounds.right = textBounds.right;

                xShift = (int)(-textBounds.left / 2.0f);
                yShift = (bottom + top - textBounds.bottom - textBounds.top) / 2.0f;
            }
            else
            {
                bounds.top = paint.ascent();
                bounds.bottom = paint.descent();
                bounds.right = paint.measureText(text);
                
                // Without ink bounds the font's ascent and descent are used, and the glyph is
                // pushed down when its top would sit above the requested top.
                if (bounds.top < top)
                {
                    topShift = top - bounds.top;
                    bounds.offset(0, topShift);
                }
            }
            
            // The new RectF lost the padding that layout added, so it is restored here.
            bounds.right += leftPad + rightPad;
        }
    }

    @Override
    public void layout(PaintMetrics metrics, MathBox parent)
    {
        super.layout(metrics, parent);
        
        paint = new Paint(metrics.getPaint());
        
        if (attributes.largeText )
            paint.setTextSize(state.fontSize * 1.6f);
        else
            paint.setTextSize(state.fontSize);
        
        metrics.applyFont( attributes.variant, paint );
            
        leftPad = metrics.toPixels(attributes.leftSpace, paint);
        rightPad = metrics.toPixels(attributes.rightSpace, paint);
        
        // Compact styles halve both paddings and switch stretching off on the shared attributes,
        // which later fitToHeight calls then see.
        if (state.compact)
        {
            attributes.stretchy = false;
            leftPad /= 2;
            rightPad /=2;     
        }

        bounds = glyph.measure(metrics);
        bounds.right += leftPad + rightPad;
        
        expandBounds(metrics, bounds, state.compact);
        
        // yShift moves the centre of the ink to the offset from getMinusCenterOffset; with
        // largeText that offset is divided by the same 1.6 factor applied to the text size.
        if (attributes.movableLimits && (attributes.symmetric || attributes.largeText ))
        {
            textBounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), textBounds);
            
            float topMinus = metrics.getMinusCenterOffset(paint);

            if (attributes.largeText)
                topMinus /= 1.6f;
            
            yShift = topMinus - textBounds.exactCenterY();
            bounds.offset(0, yShift);
        }
    }
    

    @Override
    public void collectBoxes(List<MathBox> boxes)
    {
        if (span != null)
            boxes.add(this);
    }

    @Override
    public void drawBackground(Canvas canvas)
    {
        super.drawBackground(canvas);
        
        // Invisible returns without drawing the glyph. Any other unlisted state draws with the
        // paint's current color. Normal needs attributes.textColor to be set.
        switch (selection)
        {
        case Active:
            paint.setColor(state.maxDepth);
            break;
            
        case Inactive:
            paint.setColor(state.color);
            break;
            
        case Normal:
            paint.setColor(attributes.textColor.getArgb());
            break;
            
        default:
            break;

        case Invisible:
            return;
        }
        
        this.glyph.draw(canvas);
    }

    @Override
    public LayoutAttributes getStyle()
    {
        return attributes;
    }

    public String getText()
    {
        return text;
    }
    
    public boolean isStretchy()
    {
        return attributes.stretchy;
    }
    
    /**
     * Start and end lookups give the same result, taken from the inherited getIndexForX.
     */
    @Override
    public int getEndIndexAt(float x)
    {
        return getIndexForX(x);
    }
    
    @Override
    public int getStartIndexAt(float x)
    {
        return getIndexForX(x);
    }
    
    @Override
    public String toString()
    {
        return "MOperator [text=" + text + ", form=" + form + "]";
    }
    
    private class TextBox
    {
        private float width;
        private float[] widths;

        /**
         * The total width is summed from per-character widths on the first call only and reused
         * later; ascent and descent are read from the paint on every call.
         */
        RectF measure(PaintMetrics metrics)
        {
            if (widths == null)
            {
                int length = text.length();
                widths = new float[length];
                paint.getTextWidths(text, widths);

                width = 0.0f;
                for (int i = 0; i < length; ++i)
                    width += widths[i];
            }

            RectF bounds = new RectF();
            bounds.top = paint.ascent();
            bounds.bottom = paint.descent();
            bounds.right = width;

            return bounds;
        }

        /**
         * Draws at leftPad plus xShift horizontally, with topShift plus yShift as the baseline.
         */
        void draw(Canvas canvas)
        {
            canvas.drawText(text, leftPad + xShift, topShift + yShift, paint);
        }
    }
    
    private class ArrowBox extends TextBox
    {
        private float centerY;
        private float arrowLength;
        private float headLength;
        private float headSpread;
		private float strokeWidth;
        
        /**
         * Sizes the arrow from the width of "X": with fontSize 15 and an X width of 10 the stroke
         * is 1, the arrow 12, the head 3 long and 2.25 wide. The stroke width is set on the paint
         * here, so measure must run before draw.
         */
        @Override
        RectF measure(PaintMetrics metrics)
        {
            float[] width = new float[1];
            paint.getTextWidths("X", width);
            
            strokeWidth = state.fontSize / 15.0f;
            arrowLength = width[0] * 1.2f;
            headLength = arrowLength / 4.0f;
            headSpread = headLength * 0.75f;
            
            centerY = metrics.getMinusCenterOffset(paint);
            paint.setStrokeWidth(strokeWidth);
            
            RectF bounds = new RectF();
            bounds.top = paint.ascent();
            bounds.bottom = paint.descent();
            bounds.right = arrowLength;
            
            return bounds;
        }
        
        /**
         * Draws the shaft from leftPad and two head strokes that meet at its right tip.
         */
        @Override
        void draw(Canvas canvas)
        {
            float right = leftPad + arrowLength;
            
            canvas.drawLine(leftPad, centerY, right, centerY, paint);

            canvas.drawLine(
                    right - headLength, centerY + headSpread, 
                    right, centerY, paint);
            canvas.drawLine(
                    right - headLength, centerY - headSpread,
                    right, centerY, paint);
        }
    }
}
