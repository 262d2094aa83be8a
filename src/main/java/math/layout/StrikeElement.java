package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * Element that can be struck through with lines.
 */
public class StrikeElement extends MathBox {
    protected Attributes attributes;
    private float contentWidth;
    /**
     * When set, the enclosed element itself is not painted.
     */
    protected boolean hidden;
    private MathBox element;
    /**
     * Strike lines to draw over the element, taken from the carry cell.
     */
    private EnumSet<ScriptAttributes.StrikeStyle> strikeTypes;
    protected TextStyle.HorizontalAlign strikeAlignment;

    public StrikeElement(Attributes style) {
        super(style);
        this.attributes = style;
    }

    /**
     * Only the first entry of widths is used. Right alignment moves the element so its right edge
     * meets contentWidth, center moves it half that distance, and any other value leaves it at 0.
     * For example, contentWidth 30 with the child's right edge at 20 gives offset 10 (right) or 5
     * (center).
     */
    public void alignWidths(List<Float> widths, float gap, TextStyle.HorizontalAlign align) {
        this.contentWidth = widths.get(0);
        this.strikeAlignment = align;

        bounds = new RectF();
        // With no element the bounds stay an empty rectangle at the origin.
        if (element != null) {
            RectF childBox = element.getBounds();
            float offset = 0;
            switch (align) {
                case right:
                    offset = (contentWidth - childBox.right);
                    break;

                case center:
                    offset = (contentWidth - childBox.right) / 2;
                    break;
                default:
                    break;
            }
            element.offsetX = offset;
            element.offsetY = 0;
            element.parent = this;
            bounds = new RectF(childBox);
            bounds.offset(element.offsetX, 0);
        }
    }

    @Override
    public void layout(PaintMetrics metrics, MathBox parent) {
        super.layout(metrics, parent);
        paint = new Paint(metrics.getPaint());
        paint.setTextSize(state.fontSize);

        if (element != null) {
            // drawBackground draws the strike lines with this paint, so the 1-pixel stroke set
            // here is the width they get.
            paint.setStrokeWidth(1);
            lineHeight = metrics.getMinusCenterOffset(paint);
            element.layout(metrics, this);
            bounds = new RectF(element.getBounds());
        } else {
            bounds = new RectF();
        }
        expandBounds(metrics, bounds, state.compact);
    }

    @Override
    public void prepareRender(MathStyleState parent) {
        super.prepareRender(parent);
        if (element != null)
            element.prepareRender(parent);
    }

    @Override
    public void collectBoxes(List<MathBox> out) {
        if (element != null)
            element.collectBoxes(out);
    }

    /**
     * Switch and paint for debug drawing.
     */
    protected static boolean debugDraw;
    protected static Paint debugPaint;

    @Override
    public void drawBackground(Canvas c) {
        super.drawBackground(c);

        // Returns before the translate below, so the canvas is only ever shifted when it is also
        // shifted back. The strike lines are drawn after that, as the bounds already hold the
        // element's offset.
        if (element == null)
            return;

        if (debugDraw && debugPaint == null) {
            debugPaint = new Paint();
            debugPaint.setStyle(Paint.Style.STROKE);
            debugPaint.setStrokeWidth(1);
            debugPaint.setColor(0xff8080ff);
        }

        // draw the background
        c.translate(element.offsetX, element.offsetY);

        if (!hidden)
            element.drawBackground(c);
        c.translate(-element.offsetX, -element.offsetY);

        if (strikeTypes != null) {
            // The strike lines take the style's text colour, so textColor must be
            // non-null when strikes are set.
            paint.setColor(attributes.textColor.getArgb());
            for (ScriptAttributes.StrikeStyle strikeStyle : strikeTypes) {
                switch (strikeStyle) {
                    case DownDiagonalStrike:
                        // from upper left to lower right corner
                        c.drawLine(bounds.left, bounds.top, bounds.right, bounds.bottom, paint);
                        break;
                    case UpDiagonalStrike:
                        // from lower left to upper right corner
                        c.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.top, paint);
                        break;
                    case HorizontalStrike:
                        // horizontal strike in the middle of the height
                        c.drawLine(bounds.left, bounds.centerY(), bounds.right, bounds.centerY(), paint);
                        break;
                    case VerticalStrike:
                        // vertical strike in the middle of the width
                        c.drawLine(bounds.centerX(), bounds.top, bounds.centerX(), bounds.bottom, paint);
                        break;
                }
            }
        }
    }

    @Override
    public boolean isBlank() {
        // A missing element counts as blank.
        return element == null ? true : element.isBlank();
    }

    public void applyAttributes(CarryCell carry, int span) {
        // A null carry leaves any earlier strikes in place. The set is held by reference, so it is
        // shared with the carry cell's attributes.
        if (carry != null) {
            this.strikeTypes = carry.attributes.strikes;
        }
    }

    public int getColumnSpan() {
        return 1;
    }

    public List<Float> getWidths() {
        // One width, matching getColumnSpan() of 1.
        return Collections.singletonList(bounds.width());
    }

    public MathBox getElement() {
        return element;
    }

    public void setElement(MathBox element) {
        this.element = element;
    }

    @Override
    public Attributes getStyle() {
        return attributes;
    }

    @Override
    public String toString() {
        return "MSData [element=" + element + "]";
    }

}
