/*
 * Shows one math expression inside a LineContainer that wraps an Equation. It lets the user tap to
 * place a selection, drag a caret hint, and copy an annotated item's notation from a popup
 * toolbar. It also drags or flings the whole view sideways by changing its translationX.
 * setExpression builds the container and lays it out through ensureLayout and layoutMath, and
 * onSizeChanged lays it out again when the padded width changes. Each touch goes first to a
 * GestureDetector for down and tap handling, then to onTouchEvent for dragging. Results go to an
 * optional ExpressionViewListener, and the handlers share expression, scale, width, scrolling and
 * lastX/lastY.
 */
package us.evveno.android.arithm.math;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;
import android.widget.PopupWindow;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.flow.Equation;
import app.flow.ExpressionStyle;
import app.flow.LineContainer;
import app.flow.MathViewSavedState;

import app.license.AppState;
import app.license.DisplayUtils;
import app.license.StyleReader;

import app.mathml2.MathColor;

import app.layout.LayoutUtil;

import math.layout.Attributes;
import math.layout.DataRow;
import math.layout.Layouter;
import math.layout.MathBox;
import math.layout.MathStyleState;
import math.layout.NumberNode;
import math.layout.PaintMetrics;
import math.layout.PhantomBox;
import math.layout.TextOptions;

import us.evveno.android.arithm.R;

public class ExpressionView extends View {
    private static final String TAG = "ExpressionView";
    /**
     * A private copy of the resource display metrics, adjusted by DisplayUtils; every layout pass
     * wraps it in a fresh PaintMetrics so the copy itself stays unchanged.
     */
    private final DisplayMetrics metrics;
    /**
     * Set by applyStyle; it supplies the background, cursor colour, handle drawables, font size,
     * bounds and padding used by layout and drawing.
     */
    private ExpressionStyle style;

    /**
     * Null until setExpression runs; drawing, measuring, size changes and most touch paths check
     * for null before using it.
     */
    private LineContainer expression;
    private final GestureDetector gestureDetector;
    private final OverScroller scroller;

    /**
     * Obtained on the first touch event and recycled and cleared on ACTION_UP or ACTION_CANCEL, so
     * each gesture gets a new tracker.
     */
    private VelocityTracker velocityTracker;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    private final Handles handles;
    private final int touchSlop;
    /**
     * Becomes true once a horizontal move passes the touch slop; cleared when a second finger goes
     * down and when the gesture ends.
     */
    private boolean scrolling;

    private final PopupWindow copyPopup;

    /**
     * Last touch position in view coordinates; during a drag scroll lastX is adjusted so deltas
     * follow the finger rather than the moving view.
     */
    private int lastX;
    private int lastY;

    /**
     * Zoom factor from content units to pixels; set by setExpression and kept across
     * instance-state save and restore.
     */
    private float scale = 1f;
    /**
     * When false, handles are not drawn, hint taps are ignored, and selectNode does not mark
     * focusable targets.
     */
    private boolean visualEditing;

    public ExpressionView(Context context, AttributeSet attrs) {
        // Used for XML inflation, with R.attr.mathStyle as the default style attribute.
        this(context, attrs, R.attr.mathStyle);
    }

    public ExpressionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


        // load metrics
        Resources res = getResources();
        // Copied rather than shared, so applyConfiguration can change these metrics without
        // touching the Resources object.
        metrics = new DisplayMetrics();
        metrics.setTo(res.getDisplayMetrics());
        DisplayUtils.applyConfiguration(metrics, res.getConfiguration());

        // read handles;
        Drawable textCursor = ResourcesCompat.getDrawable(res, R.drawable.text_cursor, null);
        Drawable handleCursor = ResourcesCompat.getDrawable(res, R.drawable.text_select_handle_middle, null);
        // Must be built before applyStyle below, because applyStyle tints handles.cursor and
        // handles.hint.
        handles = new Handles(textCursor, handleCursor);

        // read style from context
        ExpressionStyle styleCompat = StyleReader.readStyle(context, attrs);

        applyStyle(styleCompat);

        // create gesture detector
        gestureDetector = new GestureDetector(context, new GestureListener());
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // These limits are applied in ACTION_UP to cap the measured velocity and to decide whether
        // the release starts a fling.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();


        // create copy popup
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the layout params are set explicitly a few lines below.
        ViewGroup copyToolbar = (ViewGroup) inflater.inflate(R.layout.copy_toolbar, null);

        copyPopup = new PopupWindow(copyToolbar);
        copyPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        copyPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Gives the popup a background drawable that has no bitmap and so draws nothing.
        copyPopup.setBackgroundDrawable(new BitmapDrawable(res, (Bitmap) null));
        copyPopup.setOutsideTouchable(true);
        copyPopup.setTouchInterceptor(null);
        // However the popup closes, the focused item is cleared so its highlight does not outlive
        // the popup.
        copyPopup.setOnDismissListener(() -> clearSelection());

        copyToolbar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Toolbar toolbar = copyToolbar.findViewById(R.id.copy_toolbar);
        // The copy action is added in code with the platform copy id and label; onCopyItem matches
        // on that same id.
        MenuItem item = toolbar.getMenu().add(Menu.NONE, android.R.id.copy, 0, android.R.string.copy);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        toolbar.setOnMenuItemClickListener(item1 -> onCopyItem(context, item1));
    }

    private void applyStyle(ExpressionStyle style) {
        this.style = style;

        // Also sets the view background, whose padding drawMath uses as its clip rectangle.
        setBackground(style.body);
        DrawableCompat.setTint(handles.cursor, style.cursorColor);
        // Keeps the RGB of the cursor colour and forces alpha to 0xb0 (176 of 255); for example
        // 0xff112233 becomes 0xb0112233.
        handles.paint.setColor((style.cursorColor & 0x00ffffff) | 0xb0000000);
        DrawableCompat.setTint(handles.hint.drawable, style.cursorColor);
    }

    /**
     * Builds a placeholder render tree: a DataRow holding a PhantomBox around a NumberNode with
     * the text "0". It is prepared with the given style state and laid out before being returned,
     * and ensureLayout uses it when the Equation has no render style yet.
     */
    private DataRow buildLayoutTree(PaintMetrics metrics, MathStyleState state) {
        NumberNode number = new NumberNode(new TextOptions());
        number.setText("0");

        PhantomBox box = new PhantomBox(new Attributes());
        box.setEnclosed(number);

        DataRow row = new DataRow(new Layouter());
        row.setChild(box);

        row.prepareRender(state);
        row.layout(metrics, null);

        return row;
    }

    private void drawHandles(Canvas canvas) {
        // Handles are drawn only in visual editing mode, on top of the math drawn just before.
        if (visualEditing && expression != null) {
            handles.draw(canvas, expression);
        }
    }

    private void drawMath(Canvas canvas) {
        if (expression != null) {
            // The save here pairs with the restore below, so the clip, rotation, translation and
            // scale do not leak into drawHandles.
            canvas.save();

            // clip drawing to the area inside the background padding
            Drawable bck = getBackground();
            if (bck != null) {
                // Turns the background padding insets into an inner rectangle; for example width
                // 300 with 10 px side padding gives left 10 and right 290. The offset is needed
                // because the canvas in onDraw is already shifted by the scroll position.
                Rect clipRect = new Rect();
                bck.getPadding(clipRect);
                clipRect.right = getWidth() - clipRect.right;
                clipRect.bottom = getHeight() - clipRect.bottom;
                clipRect.offset(getScrollX(), getScrollY());
                canvas.clipRect(clipRect);
            }

            // The rotation is applied before the translate and scale, so the whole laid-out
            // expression turns about the view centre as one piece.
            if (AppState.flipped) {
                // Rotate 180 degrees around the view center
                float centerX = getWidth() / 2f;
                float centerY = getHeight() / 2f;
                canvas.rotate(180, centerX, centerY);
            }

            // The container offset is in content units, so it is multiplied by scale here, because
            // this translate happens before canvas.scale. The padding is already in pixels.
            canvas.translate(getPaddingLeft() + expression.getOffsetX() * scale, getPaddingTop() + expression.getOffsetY() * scale);
            canvas.scale(scale, scale);

            expression.drawBackground(canvas);

            canvas.restore();
        } else {
            Log.e(TAG, "drawMath: " + "null");
        }
    }

    /**
     * Flings the view's own X position inside its parent, not its content. Leftward (velocityX <
     * 0): if X is positive it stops at 0, otherwise it may go to -width + 2*paddingLeft. For
     * example, width 500, paddingLeft 20 and X -100 give a range of -460..-100. Rightward: the
     * limit is parentWidth - width while the view is left of that, otherwise parentWidth -
     * 2*paddingRight.
     */
    private void fling(int velocityX) {
        int currentX = (int) getX();

        int minX;
        int maxX;
        if (velocityX < 0) {
            minX = currentX > 0 ? 0 : -getWidth() + getPaddingLeft() * 2;
            maxX = currentX;
        } else {
            View parent = (View) getParent();
            int pw = parent.getWidth() - getWidth();
            minX = currentX;
            maxX = currentX < pw ? pw : parent.getWidth() - getPaddingRight() * 2;
        }
        scroller.fling(currentX, 0, velocityX, 0,
                minX, maxX, 0, 0, 0, 0);

        // Starts the animation loop; computeScroll then moves the view on each frame.
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        // Converts the scroller's X in the parent into translationX by subtracting getLeft(). The
        // frame loop continues only while the scroller reports progress.
        boolean animating = false;
        if (scroller.computeScrollOffset() && expression != null) {
            float newX = scroller.getCurrX() - getLeft();
            setTranslationX(newX);
            animating = true;
            // When the scroller reports it has finished, the listener gets the resting translation
            // once, so it can store the position.
            if (scroller.isFinished() && listener != null) {
                listener.onScroll(newX);
            }
        }
        if (animating) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawMath(canvas);
        drawHandles(canvas);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        // Only gaining focus is reported, and only while the container is inactive.
        if (gainFocus && listener != null && !expression.isActive()) {
            listener.onFocusChange(true);
        }
    }

    /**
     * Copies the focused item's notation, if there is one, as plain text. The popup is dismissed
     * either way, which also clears the selection through the dismiss listener. It returns true
     * only for the copy item, so other menu items are left unhandled.
     */
    private boolean onCopyItem(Context context, MenuItem item) {
        if (item.getItemId() == android.R.id.copy) {
            String str = null;
            if (expression != null) {
                MathBox focusedItem = expression.getFocusedItem();
                if (focusedItem != null) {
                    str = focusedItem.getNotation();
                }
            }

            if (str != null) {
                ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData data = ClipData.newPlainText(null, str);
                manager.setPrimaryClip(data);
            }
            copyPopup.dismiss();
            return true;
        }
        return false;
    }

    private void clearSelection() {
        if (expression != null) {
            expression.setFocusedItem(null);
        }
    }

    /**
     * Lays out the container with a max width given in unscaled units,
     * then records or extends the content bounds of the expression.
     */
    private void layoutMath(LineContainer container, PaintMetrics metrics) {
        Equation expr = container.selectionHandler;
        // The check uses reference identity and runs before setItems, so it is true only when the
        // Equation now holds a different children list object than the container.
        boolean updateSel = container.getItems() != expr.getChildren();
        // The pixel width is turned into content units; for example a 600 px padded width at scale
        // 1.5 gives a maxWidth of 400. It is 0 before the first onSizeChanged.
        container.maxWidth = (int) (width / scale);
        container.setFocusDrawable(style.middleHandle, false);
        container.setStartHandleDrawable(style.startHandle);
        container.setEndHandleDrawable(style.endHandle);
        container.layoutLines(expr.getRenderStyle(), metrics);
        container.setItems(expr.getChildren());
        // Order matters: lines are laid out with the render style, items are assigned, and only
        // then is the container laid out to get its bounds.
        container.layout(metrics, null);

        RectF bounds = container.getBounds();
        // Shifts the content so the top of its bounds lands at y = 0.
        container.setOffsetY(-bounds.top);
        if (updateSel) {
            // recalculate selection box
            container.setSelection(null, -1, -1);
            container.updateSelection(expr.getSelectionStart(), expr.getSelectionEnd());
        }

        // In wrap mode the stored ascent and descent act as a minimum height and width for the
        // bounds; for example, a stored ascent of 40 with a bounds height of 30 adds 10 to bottom.
        // Otherwise the current height and width are stored into them.
        if (expr.isWrap()) {
            float ref = expr.getAscent();
            if (ref > bounds.height()) {
                bounds.bottom += ref - bounds.height();
            }

            float right = expr.getDescent();
            if (right > bounds.width()) {
                bounds.right += right - bounds.width();
            }
        } else {
            expr.setAscent(bounds.height());
            expr.setDescent(bounds.width());
        }
    }

    /**
     * Creates the placeholder render tree only when the Equation has none, stores it on the
     * Equation for later calls, then runs layoutMath.
     */
    private void ensureLayout(LineContainer container, PaintMetrics metrics) {
        Equation expression = container.selectionHandler;
        // build the layout for the containing vbox
        DataRow row = expression.getRenderStyle();
        if (row == null) {
            row = buildLayoutTree(metrics, container.getState());
            expression.setRenderStyle(row);
        }

        layoutMath(container, metrics);
    }

    /**
     * With EXACTLY the spec size is used. Otherwise the size is content height * scale + vertical
     * padding, capped by the spec under AT_MOST. For example, height 40, scale 1.5 and padding 8+8
     * give 76, which AT_MOST 60 trims to 60.
     */
    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        int result = specSize;
        // The expected size is the drawn size of the math, plus padding
        if (specMode != MeasureSpec.EXACTLY) {
            int minheight;
            if (expression != null) {
                minheight = (int) (expression.getLayoutHeight() * scale + getPaddingTop() + getPaddingBottom());
            } else {
                minheight = getSuggestedMinimumHeight();
            }

            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(minheight, specSize);
            } else {
                result = minheight;
            }
        }

        return result;
    }

    /**
     * Works like measureHeight on the horizontal axis: scaled content width plus left and right
     * padding, or the suggested minimum width when no expression is set.
     */
    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        int result = specSize;

        // The expected size is the drawn size of the math, plus padding
        if (specMode != MeasureSpec.EXACTLY) {
            int minwidth;
            if (expression != null) {
                minwidth = (int) (expression.getLayoutWidth() * scale + getPaddingLeft() + getPaddingRight());
            } else {
                minwidth = getSuggestedMinimumWidth();
            }

            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(minwidth, specSize);
            } else {
                result = minwidth;
            }
        }

        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // State not written by this view is handed straight to the superclass.
        if (!(state instanceof MathViewSavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        MathViewSavedState mathViewState = (MathViewSavedState) state;
        super.onRestoreInstanceState(mathViewState.getSuperState());
        // Only the zoom is restored here; the expression itself must be supplied again through
        // setExpression.
        scale = mathViewState.zoom;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Force our ancestor class to save its state
        Parcelable superState = super.onSaveInstanceState();
        // The superclass state is wrapped so the zoom can travel with it.
        MathViewSavedState mathViewState = new MathViewSavedState(superState);
        mathViewState.zoom = scale;
        return mathViewState;
    }

    /**
     * Drawable width in pixels, excluding horizontal padding; layoutMath divides it by scale to
     * get the line width.
     */
    private int width;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        width = getWidth() - getPaddingLeft() - getPaddingRight();
        // A layout pass runs only once there is content and a positive usable width.
        if (expression != null && width > 0) {
            // recalculate
            relayout();
        }
    }

    /**
     * Converts a drag point into content units and moves the selection to the item under it. The y
     * is raised first by the hint's height, since getHintOffset is negative, so the selection
     * follows the point above the finger.
     */
    private void selectAt(int x1, int y1, LineContainer container) {
        // select at the point above the dragged hint
        Handles handles = this.handles;
        y1 += handles.getHintOffset();
        float x = (x1 - getPaddingLeft()) / scale;
        float y = (y1 - getPaddingTop()) / scale;

        MathBox node = container.findItemAt(x, y, null);
        if (node == null) {
            return;
        }

        selectNode(container, node, x, y, false);
    }

    /**
     * Places the caret or a span selection at content point (x, y) inside node and returns true
     * when a selection was set. Taps pass selectSpan true; handle drags pass false and select a
     * single index.
     */
    private boolean selectNode(
            LineContainer container,
            MathBox node,
            float x,
            float y,
            boolean selectSpan
    ) {
        if (!node.hasSpan()) {
            return false;
        }

        // we got a real hit, do selection
        int start;
        int end;

        // Indices are asked for relative to the node's left edge, so x is made relative to the
        // node first.
        float dx = x - node.getAbsoluteOffsetX();
        if (selectSpan && node.isSpanEnclosed()) {
            // we select enclosing nodes by default
            start = node.getStartIndexAt(dx);
            end = node.getEndIndexAt(dx);
        } else {
            end = node.getIndexForX(dx);
            start = end;
            // The index from getIndexForX can carry the 0x1000000 or 0x2000000 flag bit. When the
            // node is not itself a span start, the first moves the selection to the previous item
            // and the second to the next item, but only if that neighbour is a span start.
            if (!node.isSpanStart() && end != -1) {

                if ((end & 0x1000000) != 0) {
                    MathBox prev = container.getPreviousItem(node);
                    if (prev != null && prev.isSpanStart()) {
                        node = prev;
                        // adjust start, end
                        float x2 = node.getAbsoluteOffsetX();
                        start = node.getIndexForX(x - x2);
                        end = start;
                    }
                } else if ((end & 0x2000000) != 0) {
                    MathBox next = container.getNextItem(node);
                    if (next != null && next.isSpanStart()) {
                        node = next;
                        // adjust start, end
                        float x2 = node.getAbsoluteOffsetX();
                        start = node.getIndexForX(x - x2);
                        end = start;
                    }
                }
            }
        }

        // An index of -1 means the point mapped to no position, so nothing is selected and false
        // is returned.
        if (end != -1) {
            // If the same node and start are already selected, only the caret moves; otherwise a
            // new selection is set. Both branches then mark a focusable target in the same way.
            if (container.getSelected() == node && container.getStartIndex() == start) {
                // update caret only
                container.updateHighlight(end & 0xfff);
                if (visualEditing) {
                    MathBox node2 = container.findFocusableTarget();
                    if (node2 != null) {
                        // When a focusable target exists, bit 0x20000000 is added to both indices,
                        // and these flagged values are also the ones passed to onInsert below.
                        start = (start | 0x20000000);
                        end = (end | 0x20000000);
                        container.setSelectionStart(start);
                        container.setSelectionEnd(end);
                    }
                    container.setHovered(node2);
                }
                invalidate();
            } else {
                container.setSelection(node, start, end);
                container.updateHighlight(end & 0xfff);
                if (visualEditing) {
                    MathBox node2 = container.findFocusableTarget();
                    if (node2 != null) {
                        start = (start | 0x20000000);
                        end = (end | 0x20000000);
                        container.setSelectionStart(start);
                        container.setSelectionEnd(end);
                    }
                    container.setHovered(node2);
                }
                invalidate();
            }

            // A new caret or selection clears any annotation focus so both are not shown at once.
            if (container.getFocusedItem() != null) {
                container.setFocusedItem(null);
                invalidate();
            }

            // The listener receives the node's label with the possibly flagged start and end.
            if (listener != null) {
                listener.onInsert(node.getLabel(), start, end);
            }
            return true;
        }

        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        final int x = (int) event.getX();
        final int y = (int) event.getY();

        // offset the event by the amount we are scrolled
        MotionEvent vtev = MotionEvent.obtain(event);
        vtev.offsetLocation(getTranslationX(), 0);

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        // A consumed event returns here before the switch and before the tracker records it.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }

        boolean handled = false;
        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger ends drag scrolling, and it does not restart until a move passes
                // the slop again.
                scrolling = false;
                break;

            case MotionEvent.ACTION_DOWN:
                lastY = y;
                lastX = x;
                // A new touch stops any running fling so the view stays where the finger landed.
                if (!scroller.isFinished())
                    scroller.forceFinished(true);
                break;

            case MotionEvent.ACTION_MOVE:
                int dy = y - lastY;
                int dx = x - lastX;

                if (dx == 0 && dy == 0) {
                    handled = true;
                    break;
                }

                if (expression == null) {
                    handled = true;
                    break;
                }

                // While the caret hint is being dragged, moves update the selection and never
                // scroll the view.
                if (handles.isDragging()) {
                    selectAt(x, y, expression);
                    lastY = y;
                    lastX = x;
                    handled = true;
                    break;
                }

                // Scrolling starts once the horizontal delta passes the touch slop, and the slop
                // is subtracted. For example, slop 16 and dx 25 give a first step of 9, so the
                // view does not jump.
                if (dx != 0 && !scrolling) {
                    if (Math.abs(dx) > touchSlop) {
                        scrolling = true;
                        if (listener != null) {
                            listener.onScrollStart();
                        }

                        dx = (int) (dx - Math.signum(dx) * touchSlop);
                    }
                }

                if (scrolling) {
                    if (dx != 0) {
                        int delta;
                        // Clamps the step so the view keeps a strip of its padding inside the
                        // parent. Moving right, with parent 1000, X 900 and padding 20+20, delta
                        // is 60, so dx 100 becomes 60. Moving left, with width 500, X -400 and the
                        // same padding, delta is -60.
                        if (dx > 0) {
                            int pw = ((View) getParent()).getWidth();
                            delta = (int) (pw - getX()) - getPaddingLeft() - getPaddingRight();
                            dx = dx <= delta ? dx : delta;
                        } else {
                            int height = getWidth();
                            delta = -(int) (height + getX() - getPaddingLeft() - getPaddingRight());
                            dx = dx >= delta ? dx : delta;
                        }

                        float newX = getTranslationX() + dx;
                        // Since the view moves by dx, the next event's local x already reflects
                        // the move. Keeping lastX at x - dx (unchanged unless the slop or the
                        // clamp trimmed dx) makes the next delta measure only new finger travel.
                        lastX = x - dx;

                        setTranslationX((int) newX);
                        handled = true;
                    }
                    invalidate();
                    handled = true;
                }
                handled = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // hide visual feedback of cursor
                if (handles.isDragActive()) {
                    handles.scheduleHint();
                }

                if (expression != null) {
                    VelocityTracker velocityTracker = this.velocityTracker;
                    // Velocity is in pixels per second (1000 ms units), capped at the platform
                    // maximum.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);

                    if (scrolling) {
                        int xVelocity = (int) velocityTracker.getXVelocity();
                        // A cancelled gesture or a slow release does not fling; the listener gets
                        // the current translation at once instead.
                        if (Math.abs(xVelocity) > minFlingVelocity && action != MotionEvent.ACTION_CANCEL) {
                            fling(xVelocity);
                        } else {
                            if (listener != null) {
                                listener.onScroll(getTranslationX());
                            }
                        }
                        scrolling = false;
                    }
                }

                // This is the field, not the local copy above, so the tracker is recycled even
                // when there is no expression.
                velocityTracker.recycle();
                velocityTracker = null;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                if (event.getPointerCount() != 2) {
                    break;
                }
                // With two pointers, tracking switches to the finger that stays down (index 0
                // becomes 1 and 1 becomes 0), so the next delta does not jump.
                int index = (event.getActionIndex() + 1) % 2;
                lastX = (int) event.getX(index);
                lastY = (int) event.getY(index);
                break;

        }

        // After ACTION_UP or ACTION_CANCEL the tracker is already null, so the release event is
        // not recorded.
        if (velocityTracker != null) {
            velocityTracker.addMovement(vtev);
        }
        vtev.recycle();

        return handled || super.onTouchEvent(event);
    }

    private void relayout() {
        // Uses fresh metrics with the current style bounds and padding, applies them to the stored
        // render tree, and then lays the container out again.
        PaintMetrics layoutMetrics = new PaintMetrics(metrics);
        layoutMetrics.setBounds(style.bounds);
        layoutMetrics.setPadding(style.padding);
        // apply settings
        DataRow row = expression.selectionHandler.getRenderStyle();
        if (row != null) {
            LayoutUtil.applyMetrics(row, layoutMetrics);
        }

        ensureLayout(expression, layoutMetrics);
    }


    /**
     * The hint drawable shows a little drawable under the cursor, if the user
     * wants to drag it
     */
    private class HintDrawable implements Drawable.Callback {
        /**
         * shown follows the direction of the transition. hinting decides whether Handles.draw
         * paints the hint at all, and fadeOut clears it.
         */
        boolean shown = false;
        boolean hinting = false;
        TransitionDrawable transition;
        Rect bounds;
        Drawable drawable;

        /**
         * speed splits the intrinsic width around the caret x; for example width 40 at 0.5 gives
         * left 20 and right 20. The tap bounds are wider (divided by 0.75, so -27..27) and taller
         * (height * 1.5) than the drawn area, which is easier to hit.
         */
        HintDrawable(TransitionDrawable drawable, float speed) {
            this.transition = drawable;
            int iWidth = drawable.getIntrinsicWidth();
            int iHeight = drawable.getIntrinsicHeight();
            int left = Math.round(iWidth * speed);
            int right = iWidth - left;
            bounds = new Rect(
                    Math.round(-left / 0.75f),
                    0,
                    Math.round(right / 0.75f),
                    Math.round(iHeight * 1.5f)
            );

            // Wrapped so it can be tinted. With this object as its callback, the drawable's redraw
            // requests become invalidations of the whole view.
            this.drawable = DrawableCompat.wrap(drawable);
            this.drawable.setBounds(-left, 0, right, iHeight);
            this.drawable.setCallback(this);
        }

        /**
         * Runs the 400 ms transition only when it is not already shown, and always cancels any
         * pending hide or fade.
         */
        void startHint() {
            if (!shown) {
                transition.startTransition(400);
                shown = true;
                hinting = true;
            }
            // reset hide properties
            removeCallbacks(hideRunnable);
            removeCallbacks(fadeRunnable);
        }

        /**
         * The reverse transition takes 800 ms, twice as long as showing, and pending hide or fade
         * callbacks are cancelled.
         */
        void stopHint() {
            if (shown) {
                transition.reverseTransition(800);
                shown = false;
            }
            // reset hide properties
            removeCallbacks(hideRunnable);
            removeCallbacks(fadeRunnable);
        }

        /**
         * Any earlier hide is replaced, so the hint hides 2000 ms after the last call.
         */
        void scheduleHint() {
            removeCallbacks(hideRunnable);
            postDelayed(hideRunnable, 2000);
        }

        /**
         * Animates alpha from 255 to 0 over 400 ms. When it ends, alpha is restored and the
         * transition reset so the next show starts from the beginning. With hinting cleared,
         * Handles.draw stops painting the hint.
         */
        void fadeOut() {
            if (!hinting) {
                return;
            }

            hinting = false;
            shown = false;

            removeCallbacks(hideRunnable);
            removeCallbacks(fadeRunnable);

            // do a nice fade out, from current alpha to 0
            ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(drawable,
                    PropertyValuesHolder.ofInt("alpha", 255, 0));
            anim.setDuration(400);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    drawable.setAlpha(255);
                    transition.resetTransition();
                }
            });
            anim.start();
        }

        /**
         * Created once per hint, so removeCallbacks can match the same Runnable instances that
         * were posted.
         */
        private final Runnable hideRunnable = this::stopHint;
        private final Runnable fadeRunnable = this::fadeOut;

        @Override
        public void invalidateDrawable(final Drawable who) {
            ExpressionView.this.invalidate();
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            // The handler is null while the view is detached; the drawable is passed as the token
            // so unscheduleDrawable removes only its callbacks.
            Handler handler = getHandler();
            if (handler != null) {
                handler.postAtTime(what, who, when);
            }
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            Handler handler = getHandler();
            if (handler != null) {
                handler.removeCallbacks(what, who);
            }
        }

        boolean isShown() {
            return shown;
        }

        boolean isHinting() {
            return hinting;
        }
    }

    /**
     * Holds the cursor drawable, the caret hint and a paint, plus whether the hint is being
     * dragged; ACTION_UP reads that flag through isDragActive.
     */
    private class Handles {
        Drawable cursor;
        HintDrawable hint;
        Paint paint;

        // state
        boolean dragging;

        Handles(Drawable cursor, Drawable hint) {
            this.cursor = DrawableCompat.wrap(cursor);
            this.hint = new HintDrawable((TransitionDrawable) hint, 0.5f);
            // Hinting starts true, so the hint is drawn as soon as a caret is shown.
            this.hint.hinting = true;

            paint = new Paint();
            paint.setAntiAlias(true);
        }

        /**
         * Draws at the caret, whose position is in content units plus the container offset and is
         * converted to pixels with scale and padding. The hint grows when zoomed in but is never
         * shrunk; the cursor is scaled in both directions.
         */
        void draw(Canvas canvas, LineContainer node) {
            boolean hasCursor = node.hasCaretShown();
            if (hasCursor && hint.isHinting()) {
                // read x,y
                float x = (node.getCaretX() + node.getAbsoluteOffsetX()) * scale + getPaddingLeft();
                float y = (node.getCaretY() + node.getAbsoluteOffsetY()) * scale + getPaddingTop();

                canvas.save();
                canvas.translate(x, y);
                if (scale > 1) {
                    canvas.scale(scale, scale);
                }

                // hint
                hint.drawable.draw(canvas);

                // draw handles
                if (hint.isShown()) {

                    if (scale < 1) {
                        canvas.scale(scale, scale);
                    }

                    // Places the cursor above the caret point, centred horizontally. For example,
                    // intrinsic width 20 and getSelectedX 30.4 give bounds (-10, -30, 10, -10).
                    int left = cursor.getIntrinsicWidth() / 2;
                    int top = (int) (node.getSelectedX() + 0.5f);
                    cursor.setBounds(-left, -top, left, -left);
                    cursor.draw(canvas);
                }

                canvas.restore();
            }
        }

        /**
         * Takes content-unit coordinates and tests them, relative to the caret, against the
         * enlarged hint bounds. A hit starts a drag, shows the hint and returns true; the test
         * runs only while the hint is shown and a caret is visible.
         */
        boolean tryHintTap(float x, float y, LineContainer container) {
            boolean result = false;
            if (hint.isShown() && container.hasCaretShown()) {
                // calculate the relative position from the caret
                int x2 = (int) (x - container.getCaretX() - container.getAbsoluteOffsetX());
                int y2 = (int) (y - container.getCaretY() - container.getAbsoluteOffsetY());
                dragging = hint.bounds.contains(x2, y2);
                if (dragging) {
                    // assume user tapped the hint drawable
                    result = true;

                    hint.startHint();
                    invalidate();
                }
            }
            return result;
        }

        /**
         * Ends a drag and sets the hint to hide after a delay; it does nothing if no drag was
         * active.
         */
        void scheduleHint() {
            if (dragging) {
                hint.scheduleHint();
                dragging = false;
            }
        }

        /**
         * Shows the hint and sets it to hide after a delay, as happens after a tap selection.
         */
        void resetHint() {
            hint.startHint();
            hint.scheduleHint();
        }

        float getHintOffset() {
            // Negative, so adding it to a y coordinate moves the point up by the hint's full
            // height.
            return -hint.bounds.height();
        }

        boolean isDragging() {
            return dragging;
        }

        boolean isDragActive() {
            return dragging;
        }
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            if (expression != null) {
                if (listener != null && !expression.isActive()) {
                    listener.onFocusChange(true);
                    requestFocus();
                }

                int x = (int) e.getX();
                int y = (int) e.getY();
                float x1 = (x - getPaddingLeft()) / scale;
                float y1 = (y - getPaddingTop()) / scale;

                // 1. test if the event is on the cursor handler
                if (visualEditing && handles.tryHintTap(x1, y1, expression)) {
                    // tap absorbed
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }

            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            LineContainer container = expression;
            if (container != null) {
                int x = (int) e.getX();
                int y = (int) e.getY();
                float x1 = (x - getPaddingLeft()) / scale;
                float y1 = (y - getPaddingTop()) / scale;

                MathBox node = container.findItemAt(x1, y1, null);
                if (node != null) {
                    if (node.isAnnotated()) {
                        if (node != container.getFocusedItem()) {
                            container.setFocusedItem(node);
                            invalidate();
                        }

                        if (listener != null) {
                            String annotation = node.getNotation();
                            if (annotation != null) {
                                // show copy dialog
                                int[] loc = new int[2];
                                getLocationInWindow(loc);
                                // The popup appears at the tap point in window coordinates, which
                                // are the local tap plus the view's position in the window.
                                copyPopup.showAtLocation(ExpressionView.this, Gravity.NO_GRAVITY, x + loc[0], y + loc[1]);
                            }
                        }
                    } else {
                        if (selectNode(container, node, x1, y1, true)) {
                            // After a tap selection the hint is shown again and then hides after a
                            // delay.
                            handles.resetHint();
                        } else if (node.getLabel() != null && listener != null) {
                            listener.onInsert(node.getLabel(), 0, 0);
                        }
                    }
                }
            }

            return false;
        }
    }


    /**
     * Replaces the container on every call, so any earlier selection and focus are dropped. The
     * new container is laid out at once, which lets the requestLayout below measure the new size.
     * The Equation's stored shift becomes the view's translation.
     */
    public void setExpression(Equation expr, float scale, boolean active) {
        MathStyleState state = new MathStyleState();
        state.fontSize = style.fontSize;
        state.textColor = new MathColor(style.textColor);
        // state.maxDepth is taken from style.highlightColor as written.
        state.maxDepth = style.highlightColor;

        PaintMetrics metrics = new PaintMetrics(this.metrics);
        metrics.setBounds(style.bounds);
        metrics.setPadding(style.padding);

        LineContainer container = new LineContainer();
        container.setActive(active);
        container.prepareRender(state);
        container.selectionHandler = expr;

        this.expression = container;
        this.scale = scale;

        // Before the first onSizeChanged, width is 0, so this pass uses a maxWidth of 0;
        // onSizeChanged runs relayout once a real width is known.
        ensureLayout(container, metrics);

        float x = expr.getShiftX();
        Log.i(TAG, "updateView:" + x + ":" + hashCode());
        setTranslationX(x);
        setSelected(active);
        requestLayout();
        if (active && !isFocused()) {
            requestFocus();
        }

        // request redraw
        invalidate();
    }


    /**
     * Optional; every caller checks it for null before use.
     */
    private ExpressionViewListener listener;

    public void setExpressionViewListener(ExpressionViewListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the container's active flag in step with the view's selected state.
     */
    @Override
    public void setSelected(boolean selected) {
        if (expression != null) {
            expression.setActive(selected);
        }
        super.setSelected(selected);
    }

    /**
     * Takes effect on the next draw or touch; it does not redraw by itself.
     */
    public void setVisualEditing(boolean isVisualEditing) {
        this.visualEditing = isVisualEditing;
    }

    /**
     * onFocusChange is sent only with true and only while the container is inactive. onScrollStart
     * is sent once a drag passes the slop, and onScroll gives the final translationX after a drag
     * or fling.
     */
    public interface ExpressionViewListener {
        void onFocusChange(boolean focused);

        void onInsert(String label, int start, int end);

        void onScrollStart();

        void onScroll(float newX);
    }

}
