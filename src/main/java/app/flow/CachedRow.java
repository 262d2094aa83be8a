/*
 * Lays out child boxes left to right as one row and caches their drawing in a bitmap. append
 * places each child at the row's current right edge, grows the row bounds, and gathers the child's
 * boxes into chain. drawBackground repaints the children into the bitmap only when it has just
 * been obtained or markDirty was called, then draws the bitmap at the row's bounds. If the pool
 * gives no bitmap, the children are drawn straight onto the canvas instead.
 */
package app.flow;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import app.license.BitmapPool;
import math.layout.Attributes;
import math.layout.MathBox;
import math.layout.PaintMetrics;

import java.util.ArrayList;
import java.util.List;

public class CachedRow extends MathBox {

    private Bitmap cache;
    private boolean dirty;
    public List<MathBox> children = new ArrayList<>();
    public List<MathBox> chain = new ArrayList<>();

    public CachedRow(String name) {
        super(new Attributes());
        this.label = name;
        bounds = new RectF();
    }

    public void append(MathBox child, PaintMetrics metrics) {
        RectF charBounds = child.getBounds();
        // The child's own left edge lands on the current right edge. For example, with
        // bounds.right 40 and a child left of -2, the offset is 42. The child's left edge then
        // sits at x = 40, so children never overlap.
        child.setOffsetX(bounds.right - charBounds.left);
        child.setOffsetY(0);
        child.setParent(this);
        // The row's own collectBoxes is empty, so each child's boxes are gathered here, at append
        // time.
        child.collectBoxes(chain);

        RectF offsetBounds = new RectF(charBounds);
        offsetBounds.offset(child.getOffsetX(), 0);
        bounds.union(offsetBounds);
        children.add(child);
    }

    protected void drawChildren(Canvas c) {
        for (int i = 0; i < children.size(); i++) {
            MathBox box = children.get(i);
            // Translating before the draw and undoing it after lets each child draw in its own
            // coordinates. The canvas is back in row space before the next child.
            c.translate(box.getOffsetX(), box.getOffsetY());
            box.drawBackground(c);
            c.translate(-box.getOffsetX(), -box.getOffsetY());
        }
    }

    @Override
    public void drawBackground(Canvas c) {
        // The field is read once into a local, so the size check and the erase branch agree even
        // if markDirty runs mid-draw.
        boolean dirty = this.dirty;
        boolean repaint = false;
        // Both sides are at least 1, because a bitmap cannot be created with zero width or height.
        // An empty row gets a 1x1 bitmap.
        int width = Math.max(1, Math.round(bounds.width()));
        int height = Math.max(1, Math.round(bounds.height()));
        // A size change alone does not force a new bitmap. Only a dirty row with a new size does,
        // so without markDirty the old image is kept.
        if (cache == null || cache.isRecycled()
                || (dirty && (cache.getWidth() != width || cache.getHeight() != height))) {
            this.cache = BitmapPool.obtain(width, height, Bitmap.Config.ARGB_8888);
            if (cache != null) {
                // Density 0 means no density, so drawBitmap copies the pixels 1:1 without scaling.
                cache.setDensity(0);
                repaint = true;
            }
        } else if (dirty) {
            // A same-size dirty bitmap is reused and cleared to transparent before the children
            // are redrawn over it.
            cache.eraseColor(0);
            repaint = true;
        }
        if (repaint) {
            Canvas c2 = new Canvas(this.cache);
            // Shifts the row's top-left corner to the bitmap origin. For example, with bounds.top
            // -12 (content above the baseline), content at y = -12 is drawn at bitmap row 0.
            c2.translate(-bounds.left, -bounds.top);
            drawChildren(c2);
            // The flag is cleared only after a repaint. If the pool returned null, the row stays
            // dirty and the next draw tries again.
            this.dirty = false;
        }
        if (cache != null) {
            c.drawBitmap(this.cache, bounds.left, bounds.top, null);
        } else {
            // no bitmap available, draw directly
            c.save();
            drawChildren(c);
            c.restore();
        }
    }

    @Override
    public void layout(PaintMetrics metrics, MathBox parent) {
    }

    @Override
    public void collectBoxes(List<MathBox> hits) {
    }

    @Override
    public Attributes getStyle() {
        return null;
    }

    /**
     * Must be called after appending or changing children. Otherwise drawBackground keeps showing
     * the existing cached bitmap.
     */
    public void markDirty() {
        this.dirty = true;
    }
}
