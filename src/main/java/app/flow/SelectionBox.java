/*
 * Stacks LineContainer items vertically, each tied to an Equation through selectionHandler. layout
 * walks the items in order, giving equations without a render style a placeholder row, and
 * layoutItem places each item just below the bounds built up so far. layoutItem also widens those
 * bounds by an icon gap. hitTest and drawBackground read the flags it sets to treat the area right
 * of an item's content as part of it and to draw icons there. select moves the active state from
 * one item to another.
 */
package app.flow;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import math.layout.Attributes;
import math.layout.DataRow;
import math.layout.Layouter;
import math.layout.MathBox;
import math.layout.NumberNode;
import math.layout.PaintMetrics;
import math.layout.PhantomBox;
import math.layout.TextOptions;

import java.util.ArrayList;
import java.util.List;

public class SelectionBox extends MathBox {
    public List<LineContainer> items = new ArrayList<>();
    private int boxWidth;
    private int prefixGap;
    private int iconGap;
    private Drawable prefixIcon;
    private Drawable leftIcon;
    private Drawable rightIcon;
    private Drawable background;
    private Drawable highlight;
    private Drawable separator;
    private Drawable cursor;
    private Attributes.Alignment alignment;
    /**
     * -1 means no selection.
     */
    private int selectedIndex = -1;
    /**
     * Filled from the background drawable's padding and emptied when no background is set.
     */
    private Rect padding = new Rect();

    public SelectionBox(int width) {
        super(new Attributes());
        this.boxWidth = width;
    }

    /**
     * A row holding the digit "0" inside a PhantomBox. An equation with no render style still gets
     * a laid-out row.
     */
    protected DataRow newPlaceholder(PaintMetrics metrics) {
        NumberNode number = new NumberNode(new TextOptions());
        number.setText("0");

        PhantomBox phantom = new PhantomBox(new Attributes());
        phantom.setEnclosed(number);

        DataRow placeholder = new DataRow(new Layouter());
        placeholder.setChild(phantom);
        placeholder.prepareRender(state);
        placeholder.layout(metrics, this);
        return placeholder;
    }

    /**
     * Converts the point into each item's coordinates using its absolute offsets. The item's right
     * edge is stretched by the gap for its icon, and the first match wins. For example, with
     * cb.right 100, iconGap 24 and padding.right 8, x up to just below 132 still hits. Returns -1
     * when nothing matches.
     */
    public int hitTest(float px, float py) {
        for (int i = 0; i < items.size(); i++) {
            LineContainer box = items.get(i);
            float offsetX = box.getAbsoluteOffsetX();
            float offsetY = box.getAbsoluteOffsetY();
            RectF cb = box.getBounds();

            float x = px - offsetX;
            float y = py - offsetY;

            float x0 = cb.right;
            int pad;
            if (box.textStyle != null) {
                pad = prefixGap + padding.right;
            } else if (box.visible || box.highlighted) {
                pad = iconGap + padding.right;
            } else {
                pad = 0;
            }

            if (x >= cb.left && x < x0 + pad && y >= cb.top && y < cb.bottom) {
                return i;
            }
        }
        return -1;
    }

    public float firstOffset() {
        if (items.size() == 0) {
            return 0;
        }
        LineContainer first = items.get(0);
        // The height of the first item, or 0 with no items.
        return first.getLayoutHeight();
    }

    public LineContainer getSelectedItem() {
        LineContainer item;
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            item = items.get(selectedIndex);
        } else {
            item = null;
        }
        return item;
    }

    public LineContainer itemAt(int selectedIndex) {
        LineContainer item;
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            item = items.get(selectedIndex);
        } else {
            item = null;
        }
        return item;
    }

    public float lastItemBottom() {
        if (items.size() == 0) {
            return 0;
        }
        LineContainer last = items.get(items.size() - 1);
        // The last item's vertical offset, or 0 with no items.
        return last.getOffsetY();
    }

    protected LineContainer layoutItem(final PaintMetrics metrics, RectF levelBounds, LineContainer item) {
        final Equation entry = item.selectionHandler;
        // A reference comparison, made before setItems replaces the boxes. It is true when the
        // equation's children were rebuilt since the last layout.
        final boolean forceLayout = item.getItems() != entry.getChildren();
        int contentWidth = boxWidth - padding.left - padding.right;
        item.maxWidth = contentWidth;

        item.setBackground(background);
        item.setFocusDrawable(separator, false);
        item.setStartHandleDrawable(highlight);
        item.setEndHandleDrawable(getCursor());

        // The lines are laid out from the render style before the item's boxes are set and the
        // item itself is laid out.
        item.layoutLines(entry.getRenderStyle(), metrics);

        item.setItems(entry.getChildren());
        item.layout(metrics, this);

        RectF itemBounds = item.getBounds();
        float dx = entry.getShiftX();
        // With contentWidth 300, item width 100 and shift 10: Right gives 300 + 10 - 100 = 210,
        // Center gives 150 + 10 - 50 = 110, and Left gives 10. A null alignment acts like Left.
        if (alignment != null) {
            switch (alignment) {
                case Right:
                    item.setOffsetX(contentWidth + dx - itemBounds.width());
                    break;
                case Center:
                    item.setOffsetX(contentWidth / 2f + dx - itemBounds.width() / 2);
                    break;
                case Left:
                    item.setOffsetX(dx);
                    break;
            }
        } else {
            item.setOffsetX(dx);
        }
        entry.setShiftX(dx);

        // Puts the item's top edge at the current bottom. The first item uses empty bounds with
        // bottom 0, so a top of -20 gives an offset of 20.
        item.setOffsetY(levelBounds.bottom - itemBounds.top);
        item.textStyle = entry.getDecoration();
        item.setParent(this);

        // The selection is reset only when the content was replaced. It is then restored from the
        // equation's stored selection range.
        if (forceLayout) {
            // content was replaced, so reset the selection
            item.setSelection(null, -1, -1);
            item.updateSelection(entry.getSelectionStart(), entry.getSelectionEnd());
        }

        // For wrapped equations, the stored ascent and descent serve as a minimum height and
        // width. A stored 40 against a height of 30 adds 10 to the bottom. Other equations store
        // the current height and width instead.
        if (entry.isWrap()) {
            float ascent = entry.getAscent();
            if (ascent > itemBounds.height()) {
                itemBounds.bottom += ascent - itemBounds.height();
            }
            float descent = entry.getDescent();
            if (descent > itemBounds.width()) {
                itemBounds.right += descent - itemBounds.width();
            }
        } else {
            entry.setAscent(itemBounds.height());
            entry.setDescent(itemBounds.width());
        }

        RectF retval = new RectF(itemBounds);
        retval.offset(item.getOffsetX(), item.getOffsetY());
        // Only one gap is added. The prefix icon comes first, then the left icon for a labelled
        // equation with empty text, then the right icon. The visible and highlighted flags set
        // here are read by hitTest and drawBackground.
        if (prefixIcon != null && item.textStyle != null) {
            retval.right += prefixGap;
        } else if (leftIcon != null && entry.hasLabel() && TextUtils.isEmpty(entry.getExpression())) {
            item.visible = true;
            retval.right += iconGap;
        } else if (rightIcon != null) {
            item.highlighted = true;
            retval.right += iconGap;
        }
        // Growing the shared bounds moves the next item below this one.
        levelBounds.union(retval);
        return item;
    }

    /**
     * Selecting the current index does nothing. An out-of-range index is still stored, but no item
     * is then active.
     */
    public void select(int index) {
        if (selectedIndex != index) {
            LineContainer oldEntry = getSelectedItem();
            if (oldEntry != null) {
                oldEntry.setActive(false);
            }
            selectedIndex = index;
            LineContainer newEntry = getSelectedItem();
            if (newEntry != null) {
                newEntry.setActive(true);
            }
        }
    }

    @Override
    public void collectBoxes(List<MathBox> hits) {

    }

    @Override
    public void layout(final PaintMetrics metrics, MathBox parent) {
        // The bounds are rebuilt from empty on each pass and replace the field only after every
        // item is placed.
        final RectF bounds = new RectF();
        for (int k = 0; k < items.size(); k++) {
            LineContainer item = items.get(k);
            if (item.selectionHandler.getRenderStyle() == null) {
                DataRow branch = newPlaceholder(metrics);
                item.selectionHandler.setRenderStyle(branch);
            }
            layoutItem(metrics, bounds, item);
            // Marks the selected item active again after it has been laid out.
            if (selectedIndex == k) {
                item.setActive(true);
            }
        }
        this.bounds = bounds;
    }

    public void setBackground(Drawable background) {
        if (background != null) {
            // The drawable writes its padding into the shared rect, which layoutItem and hitTest
            // read. A null background means zero padding.
            background.getPadding(padding);
        } else {
            padding.setEmpty();
        }
        this.background = background;
    }

    @Override
    public void drawBackground(Canvas c) {
        // Items entirely above or below the clip's vertical range are skipped.
        Rect bounds = c.getClipBounds();
        float top = bounds.top;
        float bottom = bounds.bottom;
        c.save();
        List<LineContainer> items = this.items;
        for (int i = 0; i < items.size(); i++) {
            LineContainer box = items.get(i);
            if (box != null) {
                RectF cb = box.getBounds();
                // skip items outside the visible clip
                if (box.getOffsetY() + cb.bottom < top) {
                    continue;
                } else if (box.getOffsetY() + cb.top > bottom) {
                    continue;
                }

                c.translate(box.getOffsetX(), box.getOffsetY());
                box.drawBackground(c);
                if (this.prefixIcon != null && box.textStyle != null) {
                    // Icons sit right of the content at layoutWidth + padding.right and
                    // padding.top down. Each drawable draws within its own bounds, so those bounds
                    // must already be set.
                    float dx = box.getLayoutWidth() + padding.right;
                    float dy = padding.top;
                    c.translate(dx, dy);
                    prefixIcon.draw(c);
                    c.translate(-dx, -dy);
                } else {
                    // The left and right icons are drawn only for the active item. The prefix icon
                    // is drawn for any item with a text style.
                    if (box.visible && box.active) {
                        float dx = box.getLayoutWidth() + padding.right;
                        float dy = padding.top;
                        c.translate(dx, dy);
                        leftIcon.draw(c);
                        c.translate(-dx, -dy);
                    } else if (box.highlighted && box.active) {
                        float dx = box.getLayoutWidth() + padding.right;
                        float dy = padding.top;
                        c.translate(dx, dy);
                        rightIcon.draw(c);
                        c.translate(-dx, -dy);
                    }
                }
                c.translate(-box.getOffsetX(), -box.getOffsetY());
            }
        }
        c.restore();
    }

    @Override
    public Attributes getStyle() {
        return null;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public Drawable getCursor() {
        return cursor;
    }

    public List<LineContainer> getItems() {
        return items;
    }

    public Rect getPadding() {
        return padding;
    }

    public float getBoundsHeight() {
        return bounds.height();
    }

    public float getBoundsWidth() {
        return bounds.width();
    }

    public void setAlignment(Attributes.Alignment alignment) {
        this.alignment = alignment;
    }

    /**
     * Takes effect on the next layout.
     */
    public void setBoxWidth(int boxWidth) {
        this.boxWidth = boxWidth;
    }
}
