/*
 * Gives an mspace a blank box sized from the node's dimension lengths and maps caret indices to
 * its edges through the span.
 */
package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

/**
 * Renders MSpace as empty box with independent width and height
 *
 */
public class SpaceBox extends MathBox {
    protected static Paint debugPaint;
    protected static boolean debugEnabled = false;

    protected TextBox2 node;

    public SpaceBox(TextBox2 mspace) {
        super(mspace);
        node = mspace;
    }

    @Override
    public void layout(PaintMetrics metrics, MathBox parent) {
        super.layout(metrics, parent);

        // This is a copy, so setting the text size leaves the shared metrics paint untouched. em
        // and ex resolve against state.fontSize.
        paint = new Paint(metrics.getPaint());
        paint.setTextSize(state.fontSize);

        bounds = new RectF();

        // A missing length leaves that side 0; top is negated to rise above the baseline, so
        // rightDim 2em at font size 20 gives right = 40.
        if (node.rightDim != null) bounds.right = metrics.toPixels(node.rightDim, paint);
        if (node.topDim != null) bounds.top = -metrics.toPixels(node.topDim, paint);
        if (node.bottomDim != null) bounds.bottom = metrics.toPixels(node.bottomDim, paint);

        // A box with width but no height gets top -1, staying one pixel tall.
        if (bounds.right > 0 && bounds.height() == 0) {
            bounds.top = -1;
        }

        expandBounds(metrics, bounds, state.compact);
    }

    @Override
    public void collectBoxes(List<MathBox> boxes) {
        // Only a box with a span contributes, adding a null entry rather than itself.
        if (span != null) {
            boxes.add(null);
        }
    }

    @Override
    public void drawBackground(Canvas canvas) {
        super.drawBackground(canvas);

        if (debugEnabled && debugPaint == null) {
            debugPaint = new Paint();
            debugPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            debugPaint.setStrokeWidth(1);
            debugPaint.setColor(0xFFFFFF80);
        }
    }

    @Override
    public float getXForIndex(int index) {
        if (span == null) {
            return Float.MIN_VALUE;
        }

        // An empty span gives the right edge when it ends at 0, else the left edge.
        if (span.start == span.end) {
            if (span.end == 0) return bounds.right;
            else return bounds.left;
        }

        // Only the low 12 bits count, so 0x1000005 gives 5; indices up to span.start map to the
        // left edge.
        int i = index & 0xFFF;
        if (i <= span.start) {
            return bounds.left;
        } else {
            return bounds.right;
        }
    }

    @Override
    public int getIndexForX(float x) {
        if (span == null) {
            return -1;
        }

        if (span.start == span.end) {
            if (span.end == 0) return 0x2000000 | (span.end);
            else return 0x1000000 | (span.end);
        }

        // Left of centre returns span.start tagged 0x1000000, otherwise span.end tagged 0x2000000.
        if (x < bounds.centerX()) {
            return 0x1000000 | span.start;
        } else {
            return 0x2000000 | span.end;
        }
    }

    @Override
    public boolean isBlank() {
        return true;
    }

    @Override
    public TextBox2 getStyle() {
        return node;
    }

    @Override
    public String toString() {
        return "MSpace []";
    }
}
