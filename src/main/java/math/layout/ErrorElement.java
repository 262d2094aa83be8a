/*
 * Wraps one enclosed box as an error element. Layout places the enclosed box at this box's origin
 * and copies its bounds before expanding them. Render preparation hands it a style copy that
 * carries this element's attributes, and drawing and box collection delegate to it. setEnclosed
 * has to be called before layout, prepareRender, drawing or isBlank, since these use the enclosed
 * box without a null check.
 */
package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

/**
 * Represents {@code <merror>} elements.
 */
public class ErrorElement extends MathBox {
    protected MathBox enclosed;

    protected Attributes attributes;

    public ErrorElement(Attributes style) {
        super(style);
        // This changes the passed style object itself: a missing text colour becomes the error
        // colour.
        if (style.textColor == null)
            style.textColor = MathStyleState.errorColor;
        this.attributes = style;
    }

    @Override
    public void layout(PaintMetrics metrics, MathBox parent) {
        super.layout(metrics, parent);
        paint = new Paint(metrics.getPaint());
        enclosed.layout(metrics, this);
        // The child is pinned to offset 0, so its origin coincides with this box's and the copied
        // bounds below need no shift.
        enclosed.offsetX = 0;
        enclosed.offsetY = 0;
        // A copy, so expanding this box's bounds leaves the enclosed box's rectangle unchanged.
        this.bounds = new RectF(enclosed.getBounds());
        expandBounds(metrics, this.bounds, state.compact);
    }

    @Override
    public void prepareRender(MathStyleState parent) {
        super.prepareRender(parent);
        // The enclosed content is prepared with this element's attributes, so it inherits the
        // error colour.
        enclosed.prepareRender(parent.copyWithStyle(attributes));
    }

    @Override
    public void drawBackground(Canvas c) {
        super.drawBackground(c);
        c.translate(enclosed.offsetX, enclosed.offsetY);
        enclosed.drawBackground(c);
        c.translate(-enclosed.offsetX, -enclosed.offsetY);
    }

    @Override
    public boolean isBlank() {
        return enclosed.isBlank();
    }

    protected void setEnclosed(MathBox enclosed) {
        this.enclosed = enclosed;
    }

    @Override
    public void collectBoxes(List<MathBox> out) {
        enclosed.collectBoxes(out);
    }

    @Override
    public Attributes getStyle() {
        return attributes;
    }

    @Override
    public String toString() {
        return "MError [enclosed=" + enclosed + "]";
    }

}
