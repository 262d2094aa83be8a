/*
 * Draws a document of math rows on a scaled grid and turns touch input into scrolling, zooming,
 * row dragging, row reordering and in-place selection editing. Each touch event goes first to a
 * GestureDetector, whose handler hit-tests rows and focuses or selects components on taps. The
 * rest of onTouchEvent then runs a small state machine for pinch, vertical scroll, horizontal row
 * drag, reorder and selection-handle drags. Flings run on two OverScrollers that computeScroll
 * advances. Positions live in unscaled math units and are converted to pixels using padding, scale
 * and offsetY. Results reach the host through MathViewListener callbacks, and the package-level
 * static accessors give the inner classes access to private state.
 */
package us.evveno.android.math;

import android.animation.Animator;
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
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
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
import android.widget.EdgeEffect;
import android.widget.OverScroller;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.EdgeEffectCompat;

import app.flow.ExpressionStyle;
import app.flow.LineContainer;
import app.flow.MathViewSavedState;
import app.flow.SelectionBox;

import app.license.AppState;
import app.license.DisplayUtils;
import app.license.ErrorInfo;
import app.license.Logger2;
import app.license.StyleReader;

import app.ui2.ErrorDialogFragment;

import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

import render.LayoutUtil;

import math.layout.DataRow;
import math.layout.MathBox;
import math.layout.OperatorBox;
import math.layout.PaintMetrics;
import math.layout.SeparatedRow;

import java.util.List;
import java.util.Objects;

public class MathView extends View
{
    /**
     * Set once by applyMathStyle in the constructor; it supplies the background, grid colour and
     * spacing, handle tints, text colours and the editable box background.
     */
    private ExpressionStyle mathStyle;
    /**
     * A private copy of the display metrics, adjusted by DisplayUtils for the current
     * configuration, used for dp conversion and to seed PaintMetrics on each layout.
     */
    private final DisplayMetrics metrics;
    private final Paint gridPaint;
    /**
     * Vertical scroll of the document in unscaled math units; a math y lands at view pixel (y +
     * offsetY) * scale + padding, so a larger offsetY moves content down.
     */
    private float offsetY;
    /**
     * Zoom factor applied to all math coordinates; pinch keeps it within 0.5 to 2, and a double
     * tap puts it back to 1.
     */
    private float scale = 1;
    /**
     * Root of the displayed rows; while it is null nothing is drawn and almost every gesture and
     * layout step returns early.
     */
    private SelectionBox document;
    /**
     * Inner margin in pixels, 12dp, applied on every side of the content.
     */
    private final int padding;
    /**
     * The two insets are subtracted from the padded height to give drawableHeight, which is the
     * visible band used for scroll limits, edge glows and keeping items in view.
     */
    private int topInset;
    private int bottomInset;
    /**
     * Width inside the padding, in pixels; divided by scale, it becomes the document's layout
     * width.
     */
    private int contentWidth;
    private int contentHeight;
    private int drawableHeight;
    // Index of the item which currently has the focus
    private int focusedIndex;
    /**
     * Row index under the current touch, found by hitTest in onDown, or -1 when no row was hit; it
     * is reset to -1 after a horizontal row drag ends.
     */
    private int selectedIndex = -1;
    /**
     * Tinted in applyMathStyle; the intrinsic height of the right one sets the vertical size of
     * the tap zone beside each row.
     */
    private final Drawable leftHandle;
    private final Drawable rightHandle;
    /**
     * Holds the caret handle and the two range-end handles, and records which one, if any, the
     * finger is dragging.
     */
    private final SelectionHandles handles;
    private final GestureDetector gestureDetector;
    /**
     * Scaled per device; at release, a velocity must exceed this value before a document or row
     * fling starts.
     */
    private final int minFlingVelocity;
    // Maximum velocity for fling
    private final int maxFlingVelocity;
    /**
     * Scaled per device; fractions of it (6/8, 8/8, 9/8, 3/8) are the thresholds that decide
     * between vertical scroll, row drag and reorder.
     */
    private final int touchSlop;
    /**
     * Vertical overscroll distance allowed to a document fling.
     */
    private final int overflingDistance;
    private final EdgeEffect topEdgeEffect;
    private final EdgeEffect bottomEdgeEffect;
    /**
     * Set when a glow has been pulled or absorbed in the current gesture or fling, so
     * computeScroll triggers each glow at most once until resetEdgeEffects clears the flags.
     */
    private boolean topEdgeActive;
    private boolean bottomEdgeActive;
    /**
     * Scroll positions in both scrollers are pixels, meaning math units times scale; computeScroll
     * divides by scale when it copies them back.
     */
    private final OverScroller verticalScroller;
    /**
     * Flings only the single row at flingIndex sideways.
     */
    private final OverScroller horizontalScroller;
    /**
     * Row that the horizontal scroller moves; on ACTION_DOWN the horizontal fling is stopped only
     * when the touched row is this one.
     */
    private int flingIndex = -1;
    /**
     * Obtained lazily on the first event of a gesture and recycled on up or cancel, so it is null
     * between gestures.
     */
    private VelocityTracker velocityTracker;
    /**
     * Floating toolbar with one copy action, shown at the tap point over an annotated component.
     */
    private final PopupWindow copyPopup;
    /**
     * Reference point for move deltas; it changes only when a move is consumed, so deltas keep
     * growing from the down point until a threshold is crossed.
     */
    private int lastTouchX;
    private int lastTouchY;
    /**
     * True between a two-finger start and the lifting of a finger; while it is set, moves change
     * the zoom instead of scrolling.
     */
    private boolean pinching;
    /**
     * The finger distance at pinch start divided by the scale at that moment, so the current
     * distance divided by it gives the new absolute scale.
     */
    private float pinchStartDistance;
    /**
     * Set during a horizontal row drag once a vertical move reaches the full touch slop; from then
     * on, moves reorder the row, and a pinch cannot start.
     */
    private boolean reorderPending;
    /**
     * True once a horizontal move on a hit row passed 9/8 of the touch slop; it blocks the switch
     * to vertical scrolling for the rest of the gesture.
     */
    private boolean itemDragStarted;
    /**
     * Locks the gesture into document scrolling once 6/8 of the slop is crossed vertically; it is
     * cleared at release or when a pinch starts.
     */
    private boolean scrollingVertically;
    /**
     * When set, selection handles are drawn and hit-tested, and selecting a component also looks
     * for a focusable target.
     */
    private boolean visualEditing;
    /**
     * When set, drawMath skips clipping to the background padding, and the document's box
     * background is removed.
     */
    private boolean readOnly;
    private MathViewListener listener;

    public MathView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * Steps run in a fixed order: handles must exist before applyMathStyle, because that method
     * tints the handle drawables. The copy popup is built last, and its toolbar handler captures
     * the context for clipboard access.
     */
    public MathView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        Resources resources = getResources();

        metrics = new DisplayMetrics();
        // Copies the values so that the configuration adjustment below does not change the metrics
        // held by Resources.
        metrics.setTo(resources.getDisplayMetrics());
        DisplayUtils.applyConfiguration(metrics, resources.getConfiguration());

        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setStrokeWidth(1);

        // Converts 12dp to pixels; at a density of 2 this gives 24, and the cast drops any
        // fraction.
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, metrics);

        Drawable leftDrawable = ResourcesCompat.getDrawable(resources, DrawableIds.leftHandle, null);
        // Fails at construction with a NullPointerException if the drawable resource cannot be
        // loaded, instead of failing later when it is tinted.
        Objects.requireNonNull(leftDrawable);
        leftHandle = DrawableCompat.wrap(leftDrawable);

        Drawable rightDrawable = ResourcesCompat.getDrawable(resources, DrawableIds.rightHandle, null);
        Objects.requireNonNull(rightDrawable);
        rightHandle = DrawableCompat.wrap(rightDrawable);

        // Create the selection handles (which implements Drawable.Callback for invalidation)
        Drawable handleDrawable = ResourcesCompat.getDrawable(resources, DrawableIds.selectionCaret, null);
        Drawable startHandleDrawable = ResourcesCompat.getDrawable(resources, DrawableIds.startHandle, null);
        Drawable midHandleDrawable = ResourcesCompat.getDrawable(resources, DrawableIds.midHandle, null);
        Drawable endHandleDrawable = ResourcesCompat.getDrawable(resources, DrawableIds.endHandle, null);
        // SelectionHandles casts the start, mid and end drawables to TransitionDrawable, so those
        // three resources must be transition drawables.
        handles = new SelectionHandles(handleDrawable, startHandleDrawable, midHandleDrawable, endHandleDrawable);

        // Must run after the handles are built, because it tints their drawables and sets the
        // colour of their paint.
        applyMathStyle(StyleReader.readStyle(context, attrs));

        gestureDetector = new GestureDetector(context, new GestureHandler());
        verticalScroller = new OverScroller(context);
        horizontalScroller = new OverScroller(context);

        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
        overflingDistance = configuration.getScaledOverflingDistance();

        topEdgeEffect = new EdgeEffect(context);
        bottomEdgeEffect = new EdgeEffect(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so its layout params are set explicitly further down.
        ViewGroup contentView = (ViewGroup) inflater.inflate(LayoutIds.copyPopup, null);

        copyPopup = new PopupWindow(contentView);
        copyPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        copyPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background is needed for outside touches to dismiss the popup; an empty
        // bitmap drawable provides one that draws nothing.
        copyPopup.setBackgroundDrawable(new BitmapDrawable(resources, (Bitmap) null));
        copyPopup.setOutsideTouchable(true);
        copyPopup.setTouchInterceptor(null);

        // Dismissing the popup, by an outside tap or after a copy, clears the focused annotation
        // in the selected row.
        copyPopup.setOnDismissListener(this::clearSelection);

        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Toolbar toolbar = contentView.findViewById(ViewIds.toolbar);
        // Uses the platform copy id and label, and forces the item onto the toolbar so it shows as
        // a button instead of in an overflow menu.
        MenuItem item = toolbar.getMenu().add(Menu.NONE, android.R.id.copy, Menu.NONE, android.R.string.copy);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        toolbar.setOnMenuItemClickListener((MenuItem menuItem) -> onCopyMenuItem(context, menuItem));
    }

    /**
     * Removes the focus mark from the selected row's focused component and redraws; it does
     * nothing when there is no document or no selected row.
     */
    private void clearSelection()
    {
        SelectionBox selectionBox = this.document;
        if (selectionBox != null)
        {
            LineContainer item = selectionBox.getSelectedItem();
            if (item != null)
            {
                item.setFocusedItem(null);
                invalidate();
            }
        }
    }

    /**
     * Handles the popup's copy action. It puts the focused component's annotation text on the
     * clipboard as plain text, and dismisses the popup even when there was no text. It returns
     * true for the copy id and false otherwise.
     */
    private boolean onCopyMenuItem(Context context, MenuItem item)
    {
        if (item.getItemId() == android.R.id.copy)
        {
            SelectionBox selectionBox = this.document;
            LineContainer selectedItem;
            MathBox focusedItem;
            String searchText;
            // The assignments inside the condition walk document, selected row and focused
            // component, and stop at the first null.
            if (selectionBox != null && (selectedItem = selectionBox.getSelectedItem()) != null
                    && (focusedItem = selectedItem.getFocusedItem()) != null)
                searchText = focusedItem.getAnnotationText();
            else
                searchText = null;

            if (searchText != null)
            {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(null, searchText);
                clipboard.setPrimaryClip(clip);
            }

            copyPopup.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Recomputes the padded sizes from the new view size; for example, a width of 1080 with 24px
     * padding gives a contentWidth of 1032. Layout and positioning run only when a document exists
     * and the width is positive, because the layout width is contentWidth / scale.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // Account for padding
        contentWidth = getWidth() - padding * 2;
        contentHeight = getHeight() - padding * 2;
        // drawableHeight depends on the insets as well, so it is recomputed whenever the size
        // changes.
        drawableHeight = contentHeight - topInset - bottomInset;

        if (document != null && contentWidth > 0)
        {
            // Layout and position the document
            layoutDocument();
            positionDocument(document);
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Dismisses the popup so that it does not outlive the view's window.
        copyPopup.dismiss();
        super.onDetachedFromWindow();
    }

    /**
     * The view has no content-driven size; each axis is resolved independently from its measure
     * spec.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int measuredWidth = measureWidth(widthMeasureSpec);
        int measuredHeight = measureHeight(heightMeasureSpec);

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * EXACTLY takes the given size. Otherwise the suggested minimum plus vertical padding is used,
     * capped by AT_MOST; with UNSPECIFIED it is returned uncapped.
     */
    private int measureHeight(int measureSpec)
    {
        int size;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY)
            /* We were told how big to be */
            size = specSize;
        else
        {
            size = getSuggestedMinimumHeight() + getPaddingTop() + getPaddingBottom();

            //  Respect AT_MOST value if that was what is called for by measureSpec
            if (specMode == MeasureSpec.AT_MOST)
                size = Math.min(size, specSize);
        }
        return size;
    }

    /**
     * Same rule as measureHeight, applied to the horizontal padding.
     */
    private int measureWidth(int measureSpec)
    {
        int size;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY)
            /* We were told how big to be */
            size = specSize;
        else
        {
            size = getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight();

            //  Respect AT_MOST value if that was what is called for by measureSpec
            if (specMode == MeasureSpec.AT_MOST)
                size = Math.min(size, specSize);
        }
        return size;
    }

    /**
     * A state of another type is passed straight to the superclass. Scale is assigned directly
     * rather than through applyScale, so no relayout happens here.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
        if (!(state instanceof MathViewSavedState))
        {
            super.onRestoreInstanceState(state);
            return;
        }

        MathViewSavedState savedState = (MathViewSavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        scale = savedState.zoom;

        // The two saved values are the view scroll X and Y written by onSaveInstanceState, passed
        // back to scrollTo in that order.
        scrollTo(savedState.selectedIndex, savedState.scrollPosition);
    }

    /**
     * Saves the view's scroll position and the zoom; the document's offsetY and per-row offsets
     * are not part of the saved state.
     */
    @Override
    protected Parcelable onSaveInstanceState()
    {
        Parcelable superState = super.onSaveInstanceState();
        MathViewSavedState savedState = new MathViewSavedState(superState);
        savedState.selectedIndex = getScrollX();
        savedState.scrollPosition = getScrollY();
        savedState.zoom = scale;
        return savedState;
    }

    /**
     * The GestureDetector sees every event first; only a double tap makes it return true, and that
     * ends processing here. Otherwise the action is handled below, the event is added to the
     * velocity tracker, and moves are reported as consumed.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        final int action_mask = event.getActionMasked();
        final int x = (int) event.getX();
        final int y = (int) event.getY();

        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();

        if (gestureDetector.onTouchEvent(event))
            return true;

        boolean eventConsumed = false;

        switch (action_mask)
        {
            // Stops any running vertical fling, and the horizontal fling only when it belongs to
            // the row being touched, so other rows keep gliding. Edge glows are released.
            case MotionEvent.ACTION_DOWN:

                lastTouchX = x;
                lastTouchY = y;

                if (!verticalScroller.isFinished())
                    verticalScroller.forceFinished(true);
                if (selectedIndex == flingIndex && !horizontalScroller.isFinished())
                    horizontalScroller.forceFinished(true);

                resetEdgeEffects();
                break;

            case MotionEvent.ACTION_MOVE:

                // For example, a pinchStartDistance of 300 and fingers now 450 apart give a scale
                // of 1.5. The result is clamped to the range 0.5 to 2, and it shadows the field
                // until applyScale stores it.
                if (pinching && event.getPointerCount() == 2)
                {
                    float x0 = event.getX(0);
                    float x1 = event.getX(1);
                    float y0 = event.getY(0);
                    float y1 = event.getY(1);
                    float distance = (float) Math.hypot(x1 - x0, y1 - y0);
                    float scale = distance / pinchStartDistance;
                    if (scale > 2)
                        scale = 2;
                    else if (scale < 0.5f)
                        scale = 0.5f;
                    applyScale(scale);
                    invalidate();
                } else if (event.getPointerCount() == 1)
                {
                    // Deltas are last minus current, so dx and dy are positive when the finger
                    // moves left or up.
                    int dx = lastTouchX - x;
                    int dy = lastTouchY - y;
                    if (dx != 0 || dy != 0)
                    {
                        SelectionBox selectionBox = document;
                        if (selectionBox != null)
                        {
                            // A handle drag takes priority and consumes the move, so a drag that
                            // starts on a handle never scrolls or moves the row.
                            if (!handleDragGesture(x, y, selectionBox))
                            {
                                if (dy != 0 && !scrollingVertically)
                                {
                                    // During a row drag, a vertical move of one full slop
                                    // (touchSlop * 8 / 8 in integer maths) arms reordering, but
                                    // only if a row is selected.
                                    if (itemDragStarted)
                                    {
                                        if (Math.abs(dy) >= touchSlop * 8 / 8 && selectedIndex != -1)
                                            reorderPending = true;
                                    }
                                    else if (Math.abs(dy) >= touchSlop * 6 / 8)
                                    {
                                        // With a slop of 16 the threshold is 12; a dy of 15
                                        // becomes 3, and lastTouchY moves by 12, so the content
                                        // starts from the finger's position without a jump.
                                        scrollingVertically = true;
                                        float slop = Math.signum(dy) * touchSlop * 6f / 8f;
                                        dy = (int) (dy - slop);
                                        lastTouchY = (int) (lastTouchY - slop);
                                    }
                                }

                                // The row drag needs 9/8 of the slop horizontally; with a slop of
                                // 16 that is 18, and a dx of 20 is then reduced by 6 to 14.
                                if (dx != 0 && !scrollingVertically && !itemDragStarted)
                                    if (selectedIndex != -1 && Math.abs(dx) >= touchSlop * 9 / 8)
                                    {
                                        itemDragStarted = true;
                                        dx = (int) (dx - Math.signum(dx) * touchSlop * 3f / 8f);
                                    }

                                // Only one of the two modes acts on a move: vertical scrolling
                                // wins, and a row drag applies the horizontal shift and, once
                                // armed, the reorder.
                                if (scrollingVertically)
                                    scrollWithEdgeEffect(x, y, dy);
                                else if (itemDragStarted)
                                {
                                    LineContainer item = selectionBox.itemAt(selectedIndex);
                                    if (item != null)
                                    {
                                        if (dx != 0)
                                            scrollRowHorizontally(x, dx, item);
                                        if (reorderPending)
                                            reorderItem(y, dy, item);
                                        invalidate();
                                    }
                                }
                            }
                        }
                    }
                }

                eventConsumed = true;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                // Lifting or cancelling ends the pinch and any handle drag before flings are
                // considered.
                if (pinching)
                    pinching = false;

                if (handles.isDragging())
                    handles.onHandleUp();

                if (document != null)
                {
                    // Units of 1000 give pixels per second, capped at the device maximum.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);

                    if (scrollingVertically)
                    {
                        // A vertical fling is only considered for a gesture that was scrolling;
                        // slower releases stop where they are.
                        int velocity = (int) velocityTracker.getYVelocity();
                        if (Math.abs(velocity) > minFlingVelocity)
                            flingDocument(document, velocity);

                        scrollingVertically = false;
                    }

                    if (itemDragStarted)
                    {
                        if (reorderPending)
                        {
                            LineContainer item = document.itemAt(selectedIndex);
                            if (item != null)
                            {
                                // Settles the dropped row into place: the first row goes to offset
                                // 0, and any other row sits directly below the bottom of the row
                                // before it.
                                if (selectedIndex == 0)
                                    item.setOffsetY(0);
                                else
                                {
                                    LineContainer prev = document.itemAt(selectedIndex - 1);
                                    if (prev != null)
                                        item.setOffsetY(prev.getOffsetY() + prev.getBounds().height());
                                }

                                if (listener != null)
                                    listener.onItemDragEnded(selectedIndex);
                                invalidate();
                            }
                            reorderPending = false;
                        }

                        // Releasing a row drag with enough horizontal speed flings that row
                        // sideways within the limits set by flingRow.
                        int velocity = (int) velocityTracker.getXVelocity();
                        if (Math.abs(velocity) > minFlingVelocity)
                            flingRow(document, velocity, selectedIndex);

                        itemDragStarted = false;
                        // selectedIndex is cleared only after a row drag; after a tap or scroll it
                        // keeps the hit row for the GestureDetector's tap callbacks.
                        selectedIndex = -1;
                    }
                }

                // Recycled here and set to null, so the up event itself is not added; the next
                // gesture obtains a new tracker.
                velocityTracker.recycle();
                velocityTracker = null;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A pinch starts only with exactly two pointers and no reorder in progress.
                // Dividing by the current scale makes pinching continue from the present zoom: at
                // scale 1.5 with fingers 300 apart, the start distance is 200.
                if (!pinching && !reorderPending && event.getPointerCount() == 2)
                {
                    float x0 = event.getX(0);
                    float x1 = event.getX(1);
                    float y0 = event.getY(0);
                    float y1 = event.getY(1);
                    float distance = (float) Math.hypot(x1 - x0, y1 - y0);

                    pinchStartDistance = distance / scale;

                    // A zero distance would divide by zero in the move branch, so two fingers at
                    // the same spot do not start a pinch.
                    if (pinchStartDistance != 0)
                    {
                        pinching = true;
                        scrollingVertically = false;
                        // Starting a pinch cancels scrolling and row dragging, so the fingers only
                        // zoom.
                        itemDragStarted = false;
                    }
                }

                break;

            case MotionEvent.ACTION_POINTER_UP:
                if (pinching)
                    pinching = false;

                // With two pointers, the one not lifting is the other index, (actionIndex + 1) %
                // 2; moving the reference point to it prevents a jump on the next single-finger
                // move.
                if (event.getPointerCount() == 2)
                {
                    int newPointerIndex = (event.getActionIndex() + 1) % 2;
                    lastTouchX = (int) event.getX(newPointerIndex);
                    lastTouchY = (int) event.getY(newPointerIndex);
                }
        }

        if (velocityTracker != null)
            velocityTracker.addMovement(event);

        // Moves are always consumed; other actions fall through to View's default handling.
        return eventConsumed ? true : super.onTouchEvent(event);
    }

    /**
     * Shifts a row by dx pixels while keeping at least 2 * padding of it on screen. With a
     * contentWidth of 1000, padding 24, scale 1 and offsetX 900, the limit for a rightward drag is
     * -52, so a dx of -80 becomes -52 and offsetX ends at 952.
     */
    private void scrollRowHorizontally(int x, int dx, LineContainer item)
    {
        float offsetX = item.getOffsetX();

        if (dx < 0)
        {
            int maxOffset = -(int) (contentWidth - offsetX * scale) + padding * 2;
            if (dx < maxOffset)
                dx = maxOffset;
        }
        else
        {
            // For a leftward drag, with layoutWidth 600 and offsetX -500, the limit is 100 - 48 =
            // 52, which leaves the row's right end 48 pixels inside the left edge.
            int maxOffset = (int) ((item.getLayoutWidth() + offsetX) * scale) - padding * 2;
            if (dx > maxOffset)
                dx = maxOffset;
        }

        // Scroll the row by the required amount
        item.setOffsetX(offsetX - dx / scale);

        lastTouchX = x;
    }

    /**
     * Moves the dragged row vertically and swaps it with a neighbour once it passes that
     * neighbour's centre or far edge. The neighbour snaps into the vacated slot, the list is
     * updated, and the listener hears onItemMoved then onItemFocused. A negative dy means the
     * finger is moving down.
     */
    private void reorderItem(int y, int dy, LineContainer item)
    {
        float offsetY = item.getOffsetY();
        float halfHeight = item.getLayoutHeight() / 2f;

        if (dy < 0)
        {
            // Limits the downward move so the row's centre cannot pass the document's bounds
            // height; Math.min with 0 keeps a limit that has already been passed from reversing
            // direction.
            int minOffset = (int) ((offsetY + halfHeight - document.getBoundsHeight()) * scale);

            if (dy < minOffset)
                dy = Math.min(minOffset, 0);
        }
        else if (dy > 0)
        {
            // Limits the upward move so the row's centre cannot go above math y 0.
            int maxOffset = (int) ((offsetY + halfHeight) * scale);

            if (dy > maxOffset)
                dy = Math.max(maxOffset, 0);
        }

        // Pixels are divided by scale to give math units; subtracting a negative dy moves the row
        // down.
        offsetY -= dy / scale;

        List<LineContainer> itemList = document.getItems();

        if (dy < 0)
        {
            if (selectedIndex < itemList.size() - 1)
            {
                // Dragging down
                LineContainer nextItem = itemList.get(selectedIndex + 1);

                // For example, a row at 100 with height 40 has its centre at 120. A next row at
                // 140 with height 60 has its centre at 170, so the swap happens once the dragged
                // row's offset goes past 150.
                if (offsetY + halfHeight > nextItem.getOffsetY() + nextItem.getLayoutHeight() / 2f
                        || offsetY + item.getLayoutHeight() > nextItem.getOffsetY() + nextItem.getLayoutHeight())
                {
                    // Snap out selected item
                    if (selectedIndex > 0)
                    {
                        LineContainer previousItem = itemList.get(selectedIndex - 1);
                        // The next row is placed directly under the row above the dragged one, or
                        // at 0 when the dragged row was first.
                        nextItem.setOffsetY(previousItem.getOffsetY() + previousItem.getLayoutHeight());
                    } else
                        nextItem.setOffsetY(0);

                    // The swap is written into the list returned by getItems, so the order in the
                    // document changes at once.
                    itemList.set(selectedIndex, nextItem);
                    itemList.set(selectedIndex + 1, item);

                    selectedIndex += 1;

                    // Focus follows the dragged row to its new index, and the document selection
                    // is updated to match.
                    document.select(focusedIndex = selectedIndex);

                    if (listener != null)
                    {
                        listener.onItemMoved(selectedIndex - 1, selectedIndex);
                        listener.onItemFocused(focusedIndex, true);
                    }
                }
            }
        } else if (dy > 0)
        {
            if (selectedIndex > 0)
            {
                // Dragging up
                LineContainer previousItem = itemList.get(selectedIndex - 1);

                // Mirrors the downward case, testing against the previous row's centre and top.
                if (offsetY + halfHeight < previousItem.getOffsetY() + previousItem.getLayoutHeight() / 2f
                 || offsetY < previousItem.getOffsetY())
                {
                    // Snap out selected item
                    if (selectedIndex == 1)
                        previousItem.setOffsetY(item.getLayoutHeight());
                    else
                    {
                        LineContainer nextPreviousItem = itemList.get(selectedIndex - 2);
                        previousItem.setOffsetY(nextPreviousItem.getOffsetY() + nextPreviousItem.getLayoutHeight() + item.getLayoutHeight());
                    }

                    itemList.set(selectedIndex - 1, item);
                    itemList.set(selectedIndex, previousItem);

                    selectedIndex -= 1;

                    document.select(focusedIndex = selectedIndex);

                    if (listener != null)
                    {
                        listener.onItemMoved(selectedIndex + 1, selectedIndex);
                        listener.onItemFocused(focusedIndex, true);
                    }
                }
            }
        }

        // The dragged row's own offset is set after any swap, so it keeps tracking the finger
        // rather than snapping.
        item.setOffsetY(offsetY);

        lastTouchY = y;
    }

    /**
     * Scrolls the document by dy pixels within the scroll limits. A move beyond a limit is clamped
     * and becomes a glow pull, sized as a fraction of drawableHeight: with a drawableHeight of
     * 1000, an overshoot of 100 pulls by 0.1 at the finger's x.
     */
    private void scrollWithEdgeEffect(int x, int y, int dy)
    {
        if (dy < 0)
        {
            // Dragging to the top
            int minOffset = (int) (offsetY * scale - minScrollOffset(document));

            if (dy < minOffset)
            {
                topEdgeEffect.setSize(getWidth(), drawableHeight);
                float angle = ((float) (minOffset - dy) / drawableHeight);
                float factor = (float) x / getWidth();
                EdgeEffectCompat.onPull(topEdgeEffect, angle, factor);
                topEdgeActive = true;
                dy = Math.min(minOffset, 0);
                postInvalidateOnAnimation();
            }
        } else if (dy > 0)
        {
            // Dragging to the bottom
            int maxOffset = (int) (offsetY * scale - maxScrollOffset(document));

            if (dy > maxOffset)
            {
                bottomEdgeEffect.setSize(getWidth(), drawableHeight);
                float angle = ((float) (dy - maxOffset) / drawableHeight);
                // The factor is mirrored because the bottom glow is drawn rotated by 180 degrees.
                float factor = 1 - (float) x / getWidth();
                EdgeEffectCompat.onPull(bottomEdgeEffect, angle, factor);
                bottomEdgeActive = true;
                dy = Math.max(maxOffset, 0);
                postInvalidateOnAnimation();
            }
        }

        if (dy != 0)
        {
            // Scroll vertically by the required amount
            offsetY -= dy / scale;

            // awakenScrollBars invalidates by itself when it returns true, so invalidate is called
            // only when it does not.
            if (!awakenScrollBars())
                invalidate();
        }

        lastTouchY = y;
    }

    /**
     * Sends the move to whichever handle onHandleDown marked: the caret handle moves the caret,
     * the end handle calls dragHandleBackward, and the mid handle calls dragHandleForward. Each
     * branch updates the reference point and returns true so that no scrolling or row drag
     * follows.
     */
    private boolean handleDragGesture(int x, int y, SelectionBox document)
    {
        LineContainer line = document.getSelectedItem();
        if (line == null)
            return false;

        if (handles.isStartDragged())
        {
            selectAtPoint(x, y, line);

            lastTouchX = x;
            lastTouchY = y;
            return true;
        } else if (handles.isEndDragged())
        {
            dragHandleBackward(x, y, line);

            lastTouchX = x;
            lastTouchY = y;
            return true;
        } else if (handles.isMidDragged())
        {
            dragHandleForward(x, y, line);

            lastTouchX = x;
            lastTouchY = y;
            return true;
        }

        return false;
    }

    /**
     * handleHeight is negative, so adding it moves the hit point up by the handle's touch height;
     * with a 60px zone, y becomes y - 60, which places the caret above the finger.
     */
    private void selectAtPoint(int x, int y, LineContainer line)
    {
        y += handles.handleHeight(); // Shift the hit point by the handle height
        float hitX = viewToMathX(x);
        float hitY = viewToMathY(y);

        MathBox hitBox = line.findItemAt(hitX, hitY, null);

        if (hitBox == null)
            return;

        selectComponent(line, hitBox, hitX, hitY, false);
    }

    /**
     * Turns a hit on a component that has a span into a caret or range and returns true when an
     * index was found. The index value carries flag bits; only the low twelve bits (0xFFF) go to
     * updateHighlight. Any focused annotation is cleared, and the listener gets the label and both
     * indexes, flags included.
     */
    private boolean selectComponent(LineContainer line, MathBox hitBox, float hitX, float hitY, boolean alsoFocus)
    {
        if (hitBox.hasSpan())
        {
            int startIndex;
            int index;
            float offsetHitX = hitX - hitBox.getAbsoluteX();
            // For a focusing tap on an enclosed span, the start and end indexes at x are taken as
            // a range; otherwise the result is a single position.
            if (alsoFocus && hitBox.isSpanEnclosed())
            {
                startIndex = hitBox.getStartIndexAt(offsetHitX);
                index = hitBox.getEndIndexAt(offsetHitX);
            } else
            {
                index = hitBox.getIndexForX(offsetHitX);
                startIndex = index;
                // When bit 0x1000000 is set, the hit is moved to the previous item if that item
                // starts a span; when bit 0x2000000 is set, it is moved to the next item under the
                // same condition.
                if (!hitBox.isSpanStart() && index != -1)
                    if ((index & 0x1000000) != 0)
                    {
                        MathBox prev = line.getPreviousItem(hitBox);
                        if (prev != null && prev.isSpanStart())
                        {
                            startIndex = prev.getIndexForX(hitX - prev.getAbsoluteX());
                            hitBox = prev;
                        }
                        index = startIndex;
                    } else if ((index & 0x2000000) != 0)
                    {
                        MathBox next = line.getNextItem(hitBox);
                        if (next != null && next.isSpanStart())
                        {
                            index = next.getIndexForX(hitX - next.getAbsoluteX());
                            startIndex = index;
                            hitBox = next;
                        }
                    }
            }

            if (index != -1)
            {
                // When the same box and start are already selected, only the highlight is
                // refreshed, so repeated drags do not reset the selection.
                if (line.getSelected() == hitBox && line.getStartIndex() == startIndex)
                {
                    line.updateHighlight(index & 0xFFF);
                    // In visual editing, if a focusable target exists, both indexes get bit
                    // 0x20000000 and are written back as the selection; the hovered target is set
                    // even when it is null.
                    if (visualEditing)
                    {
                        MathBox target = line.findFocusableTarget();
                        if (target != null)
                        {
                            startIndex |= 0x20000000;
                            index |= 0x20000000;
                            line.setSelectionStart(startIndex);
                            line.setSelectionEnd(index);
                        }
                        line.setHovered(target);
                    }
                }
                else
                {
                    line.setSelection(hitBox, startIndex, index);
                    line.updateHighlight(index & 0xFFF);
                    if (visualEditing)
                    {
                        MathBox target = line.findFocusableTarget();
                        if (target != null)
                        {
                            startIndex |= 0x20000000;
                            index |= 0x20000000;
                            line.setSelectionStart(startIndex);
                            line.setSelectionEnd(index);
                        }
                        line.setHovered(target);
                    }
                }
                if (line.getFocusedItem() != null)
                    line.setFocusedItem(null);
                invalidate();
                if (listener != null)
                    listener.onCursorEdited(hitBox.getLabel(), startIndex, index);
                return true;
            }
        }
        return false;
    }

    /**
     * Works only while the highlighted component is a SeparatedRow. The hit search is given the
     * row's left operator, and extendForward moves the anchor, bounded by the right operator.
     */
    private void dragHandleForward(int x, int y, LineContainer line)
    {
        y += handles.handleHeight(); // Shift the hit point by the handle height
        float hitX = viewToMathX(x);
        float hitY = viewToMathY(y);

        MathBox highlighted = line.getHighlighted();
        if (!(highlighted instanceof SeparatedRow))
            return;

        SeparatedRow separatedRow = (SeparatedRow) highlighted;
        OperatorBox leftLimit = separatedRow.getLeft();
        OperatorBox rightLimit = separatedRow.getRight();

        MathBox hitBox = line.findItemAt(hitX, hitY, leftLimit);

        if (hitBox == null)
            return;

        handles.extendForward(this, line, hitBox, leftLimit, hitX, hitY, rightLimit);
    }

    /**
     * The mirror of dragHandleForward: the search is given the right operator, and extendBackward
     * stops at the left one.
     */
    private void dragHandleBackward(int x, int y, LineContainer line)
    {
        y += handles.handleHeight(); // Shift the hit point by the handle height
        float hitX = viewToMathX(x);
        float hitY = viewToMathY(y);
        MathBox highlighted = line.getHighlighted();
        if (!(highlighted instanceof SeparatedRow))
            return;

        SeparatedRow separatedRow = (SeparatedRow) highlighted;
        OperatorBox leftLimit = separatedRow.getLeft();
        OperatorBox rightLimit = separatedRow.getRight();

        MathBox hitBox = line.findItemAt(hitX, hitY, rightLimit);

        if (hitBox == null)
            return;

        handles.extendBackward(this, line, hitBox, rightLimit, hitX, hitY, leftLimit);
    }

    /**
     * Sets up a sideways fling for one row in pixel units. A leftward fling that starts more than
     * the slop right of zero stops at 0; otherwise it may run until only 2 * padding of the row
     * remains. For example, a startX of 200 with a slop of 16 gives a range of 0 to 200.
     */
    private void flingRow(SelectionBox document, int velocityX, int index)
    {
        LineContainer row = document.itemAt(index);
        if (row == null)
            return;

        int startX = (int) (row.getOffsetX() * scale);
        int totalWidth = (int) (row.getLayoutWidth() * scale);

        int minX;
        int maxX;
        if (velocityX < 0)
        {
            maxX = startX;
            if (startX > touchSlop)
                minX = 0;
            else
                minX = -totalWidth + padding * 2;
        } else
        {
            // A rightward fling from more than the slop left of zero stops at 0; otherwise it may
            // travel to contentWidth - 2 * padding.
            if (startX < -touchSlop)
                maxX = 0;
            else
                maxX = contentWidth - padding * 2;
            minX = startX;
        }

        // computeScroll applies the scroller's x to the row stored here.
        flingIndex = index;

        horizontalScroller.fling(startX, 0, velocityX, 0, minX, maxX, 0, 0, 0, 0);

        // Invalidate to call computeScroll()
        postInvalidateOnAnimation();
    }

    /**
     * Starts a vertical fling only when there is room in its direction: a negative velocity lowers
     * y toward maxY, and a positive one raises it toward minY. The scroller's min and max are
     * therefore maxY and minY, with overflingDistance allowed past them.
     */
    private void flingDocument(SelectionBox document, int velocityY)
    {
        resetEdgeEffects();

        int minY = (int) minScrollOffset(document);
        int maxY = (int) maxScrollOffset(document);
        int startY = (int) (offsetY * scale);

        boolean shouldFling;
        if (velocityY < 0)
            shouldFling = startY > maxY;
        else
            shouldFling = startY < minY;

        if (shouldFling)
        {
            verticalScroller.fling(0, startY, 0, velocityY, 0, 0, maxY, minY, 0, overflingDistance);
            postInvalidateOnAnimation();
        }
    }

    /**
     * offsetY grows as content moves down, so subtracting its scaled value gives the distance
     * scrolled from the top, never less than 0.
     */
    @Override
    protected int computeVerticalScrollOffset()
    {
        int scrollOffset = super.computeVerticalScrollOffset();
        scrollOffset = document != null ? (int) (scrollOffset - offsetY * scale) : scrollOffset;
        return Math.max(0, scrollOffset);
    }

    /**
     * The scroll range is the scaled document height plus padding, so the scrollbar thumb matches
     * the drawn content.
     */
    @Override
    protected int computeVerticalScrollRange()
    {
        return getDrawHeight();
    }

    @Override
    protected int computeVerticalScrollExtent()
    {
        return super.computeVerticalScrollExtent();
    }

    /**
     * Advances both flings. When the vertical fling reaches a limit, the matching glow absorbs its
     * velocity once per fling, guarded by the active flags. Scroller pixels are divided by scale
     * into offsetY or the row's offsetX, and frames keep being posted while either scroller is
     * running.
     */
    @Override
    public void computeScroll()
    {
        if (document == null)
            return;

        boolean needsInvalidate = false;

        if (verticalScroller.computeScrollOffset())
        {
            int y = verticalScroller.getCurrY();
            if (y >= (int) minScrollOffset(document)
                    && topEdgeEffect.isFinished() && !topEdgeActive)
            {
                topEdgeEffect.onAbsorb((int) verticalScroller.getCurrVelocity());
                topEdgeActive = true;
            } else if (y <= (int) maxScrollOffset(document)
                    && bottomEdgeEffect.isFinished() && !bottomEdgeActive)
            {
                bottomEdgeEffect.onAbsorb((int) verticalScroller.getCurrVelocity());
                bottomEdgeActive = true;
            }

            offsetY = verticalScroller.getCurrY() / scale;
            needsInvalidate = true;
        }

        if (horizontalScroller.computeScrollOffset())
        {
            LineContainer row = document.itemAt(flingIndex);
            if (row != null)
            {
                row.setOffsetX(horizontalScroller.getCurrX() / scale);
                needsInvalidate = true;
            }
        }

        if (needsInvalidate)
            postInvalidateOnAnimation();
    }

    /**
     * Upper limit for offsetY * scale; for example, a drawableHeight of 1000 with a firstOffset of
     * 200 at scale 1 gives 800. A negative result is raised to 0.
     */
    private float minScrollOffset(SelectionBox document)
    {
        return Math.max(drawableHeight - document.firstOffset() * scale, 0);
    }

    /**
     * Lower limit, the smaller of the two bottom bounds; a drawableHeight of 1000, bounds height
     * 3000 and last item bottom 2800 give min(-2000, -2800) = -2800.
     */
    private float maxScrollOffset(SelectionBox document)
    {
        return Math.min(drawableHeight - document.getBoundsHeight() * scale, -document.lastItemBottom() * scale);
    }

    /**
     * Scaled document height plus padding on both sides; with no document or zero height it falls
     * back to the view height.
     */
    public int getDrawHeight()
    {
        int fullHeight = getHeight();

        if (document == null)
            return fullHeight;

        int documentHeight = (int) (document.getBoundsHeight() * scale);
        if (documentHeight == 0)
            return fullHeight;
        return documentHeight + padding * 2;
    }

    /**
     * Same rule as getDrawHeight, for the width.
     */
    public int getDrawWidth()
    {
        int fullWidth = getWidth();

        if (document == null)
            return fullWidth;

        int documentWidth = (int) (document.getBoundsWidth() * scale);
        if (documentWidth == 0)
            return fullWidth;
        return documentWidth + padding * 2;
    }

    /**
     * Pixel x of the document's left bounds, including its own offset, after scaling.
     */
    public int getDrawX()
    {
        return document == null ? 0 : (int) ((document.getOffsetX() + document.getBounds().left) * scale);
    }

    public int getDrawY()
    {
        return document == null ? 0 : (int) (offsetY * scale);
    }

    /**
     * The grid is drawn after translating by the view's scroll, so it stays fixed on screen while
     * View scrolling moves the math. Edge glows and handles are drawn last so they sit on top.
     */
    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        int scrollX = getScrollX();
        int scrollY = getScrollY();

        canvas.translate(scrollX, scrollY);
        drawGrid(canvas, width, height);

        canvas.translate(-scrollX, -scrollY);
        drawMath(canvas);

        drawEdgeEffects(canvas);
        drawHandles(canvas);
    }

    /**
     * The four conversions are inverses of each other. With padding 24, scale 2 and offsetY -100,
     * view y 224 maps to math y 200, and mathToViewY(200) gives 224 back.
     */
    private float viewToMathX(int viewX)
    {
        return (viewX - padding) / scale;
    }

    private float viewToMathY(int viewY)
    {
        return (viewY - padding) / scale - offsetY;
    }

    private float mathToViewX(float mathX)
    {
        return mathX * scale + padding;
    }

    private float mathToViewY(float mathY)
    {
        return (mathY + offsetY) * scale + padding;
    }

    /**
     * Clears the once-per-gesture flags and lets any pulled glow recede.
     */
    private void resetEdgeEffects()
    {
        topEdgeActive = bottomEdgeActive = false;
        topEdgeEffect.onRelease();
        bottomEdgeEffect.onRelease();
    }

    /**
     * Builds fresh PaintMetrics with the style's colours, applies them to every row's data, and
     * lays out at the scaled-down width; for example, 1032 pixels at scale 1.5 gives 688 math
     * units.
     */
    private void layoutDocument()
    {
        PaintMetrics paintMetrics = new PaintMetrics(metrics);
        paintMetrics.setTextColor(mathStyle.textColor);
        paintMetrics.setHighlightColor(mathStyle.highlightColor);

        List<LineContainer> itemList = document.items;
        for (int i = 0; i < itemList.size(); i++)
        {
            DataRow row = itemList.get(i).content.getDataRow();
            if (row != null)
                LayoutUtil.applyMetrics(row, paintMetrics);
        }

        document.setLayoutWidth((int) (contentWidth / scale));
        document.layout(paintMetrics, null);
    }

    /**
     * Clamps each row sideways so part of it stays visible, then animates a vertical scroll so
     * that the selected row, or else the whole document, fits within drawableHeight. The
     * startScroll values are pixels; computeScroll turns them back into offsetY.
     */
    private void positionDocument(SelectionBox document)
    {
        // Get the scaled height of the item which must be kept visible
        float visibleHeight;
        float visibleY;
        LineContainer selectedItem = document.getSelectedItem();
        if (selectedItem != null)
        {
            visibleY = (selectedItem.getAbsoluteY() + offsetY) * scale;
            visibleHeight = selectedItem.getLayoutHeight();
        } else
        {
            visibleY = offsetY * scale;
            visibleHeight = document.getBoundsHeight();
        }

        visibleHeight *= scale;

        float deltaY = 0;

        for (LineContainer item : document.getItems())
        {
            float deltaX = 0f;

            float itemOffsetX = item.getOffsetX() * scale;
            float layoutWidth = item.getLayoutWidth();
            float minimum = -layoutWidth * scale;
            // deltaX holds the limit itself, not a difference, so the row's offset is set to that
            // limit.
            if (itemOffsetX < minimum + padding * 2)
                deltaX = minimum + padding * 2;
            else if (itemOffsetX > contentWidth - padding * 2)
                deltaX = contentWidth - padding * 2;

            // Adjust to keep row partially visible
            if (deltaX != 0)
                item.setOffsetX(deltaX / scale);
        }

        // Keep the selected component visible
        int drawHeight = drawableHeight;
        // Example: with a drawHeight of 1000, a top at -50 and a height of 200, deltaY is min(50,
        // 850) = 50, which brings the top into view. A top at 900 with a height of 200 gives
        // -min(900, 100) = -100.
        if (visibleY + visibleHeight < drawHeight)
        {
            if (visibleY < 0) // check if the top is visible
                deltaY = Math.min(-visibleY, drawHeight - visibleY - visibleHeight);
        } else if (visibleY + visibleHeight > drawHeight)
        {
            if (visibleY > 0)
            {
                // The component reaches below the bottom edge; move it up while its top stays visible
                deltaY = -Math.min(visibleY, visibleY + visibleHeight - drawHeight);
            }
        }
        Logger2.d("MathView", "positionMathState: dy=" + deltaY);

        if (deltaY != 0)
        {
            verticalScroller.startScroll(0, Math.round(offsetY * scale), 0, Math.round(deltaY));
            postInvalidateOnAnimation();
        }
    }

    /**
     * Applies the same sideways clamp as positionDocument, then sets offsetY so the item's top
     * stays at visibleY pixels under the new scale. With visibleY 300, scale 2, item offset 100
     * and offsetY 20, dy is 30, and (50 + 100) * 2 = 300.
     */
    private void adjustScrollToItem(SelectionBox document, LineContainer item, float visibleY)
    {
        for (LineContainer rowItem : document.getItems())
        {
            float deltaX = 0f;

            float itemOffsetX = rowItem.getOffsetX() * scale;
            float layoutWidth = rowItem.getLayoutWidth();
            float minimum = -layoutWidth * scale;
            if (itemOffsetX < minimum + padding * 2)
                deltaX = minimum + padding * 2;
            else if (itemOffsetX > contentWidth - padding * 2)
                deltaX = contentWidth - padding * 2;

            // Adjust to keep row partially visible
            if (deltaX != 0)
                rowItem.setOffsetX(deltaX / scale);
        }

        if (item != null)
        {
            // Keep the item at the same place on screen
            float origY = offsetY + item.getOffsetY();
            float dy = (visibleY - origY * scale) / scale;
            offsetY += dy;
        }
    }

    /**
     * The index is stored even without a document; selection, repositioning and redraw happen only
     * when the document's selected index differs.
     */
    public void setFocusedItem(int index)
    {
        focusedIndex = index;
        if (document != null && document.getSelectedIndex() != index)
        {
            document.select(index);
            positionDocument(document);
            invalidate();
        }
    }

    /**
     * One handle image built on a TransitionDrawable. show plays the transition forward over 400ms
     * and hide reverses it over 800ms. fadeOut animates alpha to 0. shown and armed together
     * decide whether the handle is drawn and hit-tested, and the delayed variants use the outer
     * view's message queue.
     */
    private class FadingHandle implements Drawable.Callback
    {
        boolean shown = false;
        boolean armed = false;
        Drawable handleDrawable;
        TransitionDrawable transition;
        Rect bounds;

        /**
         * Each task is kept as a field so that removeCallbacks is given the same Runnable instance
         * that postDelayed queued.
         */
        private final Runnable hideTask = this::hide;

        private final Runnable fadeTask = this::fadeOut;

        /**
         * pos splits the intrinsic width around the anchor point: with a width of 40 and pos 0.8,
         * the drawable spans -32 to 8. The touch rectangle divides the horizontal edges by 0.75,
         * giving -43 to 11, and is 1.5 times as tall.
         */
        FadingHandle(TransitionDrawable transition, float pos)
        {
            this.transition = transition;

            int totalSize = transition.getIntrinsicWidth();
            int handleHeight = transition.getIntrinsicHeight();
            int leftSize = Math.round(totalSize * pos);
            int rightSize = totalSize - leftSize;

            int minEdge = -leftSize;
            int maxEdge = rightSize;

            // The touch zone is wider than the drawable and reaches further down
            bounds = new Rect(Math.round(minEdge / 0.75f), 0, Math.round(maxEdge / 0.75f), Math.round(handleHeight * 1.5f));

            handleDrawable = DrawableCompat.wrap(transition);
            handleDrawable.setBounds(minEdge, 0, maxEdge, handleHeight);

            // With this callback, the transition's animation frames invalidate the outer view.
            handleDrawable.setCallback(this);
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when)
        {
            // The view's Handler is null while the view is detached, so scheduling and
            // unscheduling are skipped then; the drawable is used as the token.
            Handler handler = getHandler();
            if (handler != null)
                handler.postAtTime(what, who, when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what)
        {
            Handler handler = getHandler();
            if (handler != null)
                handler.removeCallbacks(what, who);
        }

        @Override
        public void invalidateDrawable(Drawable who)
        {
            invalidate();
        }

        /**
         * Starting the transition only from the hidden state avoids restarting it on repeated
         * calls; any pending hide or fade is cancelled.
         */
        public void show()
        {
            if (!shown)
            {
                transition.startTransition(400);
                shown = true;
                armed = true;
            }
            removeCallbacks(hideTask);
            removeCallbacks(fadeTask);
        }

        public boolean isShown()
        {
            return shown;
        }

        public boolean isArmed()
        {
            return armed;
        }

        /**
         * The reverse transition runs only if the handle is shown; pending tasks are cancelled in
         * either case.
         */
        void hide()
        {
            if (shown)
            {
                transition.reverseTransition(800);
                shown = false;
            }
            removeCallbacks(hideTask);
            removeCallbacks(fadeTask);
        }

        void hideAfter(int delayMillis)
        {
            removeCallbacks(hideTask);
            postDelayed(hideTask, delayMillis);
        }

        /**
         * Acts only once while armed. Both flags are cleared at the start; when the alpha
         * animation ends, full alpha and the initial transition state are restored, so the next
         * show starts from scratch.
         */
        public void fadeOut()
        {
            if (armed)
            {
                armed = false;
                shown = false;

                removeCallbacks(hideTask);
                removeCallbacks(fadeTask);

                ObjectAnimator fadeOut = ObjectAnimator.ofPropertyValuesHolder(handleDrawable, PropertyValuesHolder.ofInt("alpha", 255, 0));
                fadeOut.setDuration(400);
                fadeOut.addListener(new Animator.AnimatorListener()
                {
                    @Override
                    public void onAnimationEnd(Animator animator)
                    {
                        handleDrawable.setAlpha(0xFF);
                        transition.resetTransition();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator)
                    {

                    }

                    @Override
                    public void onAnimationStart(Animator animator)
                    {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator)
                    {

                    }
                });
                fadeOut.start();
            }
        }

        void fadeOutAfter(int delayMillis)
        {
            removeCallbacks(fadeTask);
            postDelayed(fadeTask, delayMillis);
        }

        /**
         * Re-arms the handle and returns it to the hidden start of its transition, unless it is
         * already armed and hidden; pending tasks are cancelled in all cases.
         */
        public void reset()
        {
            if (!armed || shown)
            {
                shown = false;
                armed = true;
                transition.resetTransition();
                invalidate();
            }
            removeCallbacks(hideTask);
            removeCallbacks(fadeTask);
        }
    }

    /**
     * The caret handle sits at the row's caret, and the mid and end handles sit at the row's start
     * and end handle positions. onHandleDown sets exactly one drag flag and, for the range
     * handles, captures the highlighted row's operator as the active component with its anchor.
     * onHandleUp reports the new range and clears the flag.
     */
    private class SelectionHandles
    {
        Drawable handleDrawable;
        FadingHandle startHandle;
        FadingHandle midHandle;
        FadingHandle endHandle;
        Paint handlePaint;
        float anchorX;
        float anchorY;
        MathBox activeComponent;
        int activeIndex;
        boolean midDragged;
        boolean startDragged;
        boolean endDragged;

        SelectionHandles(Drawable handleDrawable, Drawable startHandleDrawable, Drawable midHandleDrawable, Drawable endHandleDrawable)
        {
            this.handleDrawable = DrawableCompat.wrap(handleDrawable);
            startHandle = new FadingHandle((TransitionDrawable) startHandleDrawable, 0.5f);
            midHandle = new FadingHandle((TransitionDrawable) midHandleDrawable, 0.8f);
            endHandle = new FadingHandle((TransitionDrawable) endHandleDrawable, 0.2f);
            // Only the caret handle starts armed; the range handles become drawable after reset.
            startHandle.armed = true;
            handlePaint = new Paint();
            handlePaint.setAntiAlias(true);
        }

        /**
         * Each handle is drawn at its math position converted to pixels. The canvas is scaled up
         * only when zoomed in, so handles grow but do not shrink. For the caret, a line is drawn
         * from the row's selected-x value up to the handle; during a range drag, the operator text
         * is drawn next to the anchor.
         */
        public void drawHandles(Canvas canvas, LineContainer item)
        {
            if (item.hasCaretShown() && startHandle.isArmed())
            {
                float selStartX = mathToViewColumn(MathView.this, item.getCaretX() + item.getAbsoluteX());
                float selStartY = mathToViewRow(MathView.this, item.getCaretY() + item.getAbsoluteY());

                canvas.save();
                canvas.translate(selStartX, selStartY);
                if (MathView.getScale(MathView.this) > 1f)
                    canvas.scale(MathView.getScale(MathView.this), MathView.getScale(MathView.this));
                startHandle.handleDrawable.draw(canvas);

                if (startHandle.isShown())
                {
                    if (MathView.getScale(MathView.this) < 1f)
                        canvas.scale(MathView.getScale(MathView.this), MathView.getScale(MathView.this));
                    int leftSize = handleDrawable.getIntrinsicWidth() / 2;
                    int selectedY = (int) (item.getSelectedX() + 0.5f);

                    handleDrawable.setBounds(-leftSize, -selectedY, leftSize, -leftSize);
                    handleDrawable.draw(canvas);
                }
                canvas.restore();
            }

            if (item.isStartHandleShown() && midHandle.isArmed())
            {
                float selStartX = mathToViewColumn(MathView.this, item.getStartHandleX() + item.getAbsoluteX());
                float selStartY = mathToViewRow(MathView.this, item.getStartHandleY() + item.getAbsoluteY());

                // While the mid handle is dragged, the handle follows anchorX and anchorY rather
                // than the row's stored start position.
                if (midDragged && activeComponent != null)
                {
                    selStartX = mathToViewColumn(MathView.this, anchorX);
                    selStartY = mathToViewRow(MathView.this, anchorY);
                }

                canvas.save();
                canvas.translate(selStartX, selStartY);
                if (MathView.getScale(MathView.this) > 1f)
                    canvas.scale(MathView.getScale(MathView.this), MathView.getScale(MathView.this));
                midHandle.handleDrawable.draw(canvas);
                if (midDragged && activeComponent != null)
                {
                    if (MathView.getScale(MathView.this) < 1f)
                        canvas.scale(MathView.getScale(MathView.this), MathView.getScale(MathView.this));

                    int leftSize = handleDrawable.getIntrinsicWidth() / 2;
                    float handlePadding = leftSize;

                    // The component state's x value times 1.2 is used as the text size, with a
                    // horizontal squeeze of 0.88; the text is right-aligned so it ends two
                    // half-widths to the right of the handle.
                    float textSize = activeComponent.getState().x;
                    handlePaint.setTextSize(textSize * 1.2f);
                    handlePaint.setTextScaleX(0.88f);

                    handlePaint.setTextAlign(Paint.Align.RIGHT);

                    float end = -handlePaint.descent() / 1.6f;

                    canvas.drawText(((OperatorBox) activeComponent).getText(), 2 * handlePadding, end, handlePaint);
                }
                canvas.restore();
            }

            if (item.isEndHandleShown() && endHandle.isArmed())
            {
                float selEndX = mathToViewColumn(MathView.this, item.getEndHandleX() + item.getAbsoluteX());
                float selEndY = mathToViewRow(MathView.this, item.getEndHandleY() + item.getAbsoluteY());

                if (endDragged && activeComponent != null)
                {
                    selEndX = mathToViewColumn(MathView.this, anchorX);
                    selEndY = mathToViewRow(MathView.this, anchorY);
                }

                canvas.save();
                canvas.translate(selEndX, selEndY);
                if (MathView.getScale(MathView.this) > 1f)
                    canvas.scale(MathView.getScale(MathView.this), MathView.getScale(MathView.this));
                endHandle.handleDrawable.draw(canvas);
                if (endDragged && activeComponent != null)
                {
                    if (MathView.getScale(MathView.this) < 1f)
                        canvas.scale(MathView.getScale(MathView.this), MathView.getScale(MathView.this));

                    int leftSize = handleDrawable.getIntrinsicWidth() / 2;
                    float handlePadding = leftSize;

                    float textSize = activeComponent.getState().x;
                    handlePaint.setTextSize(textSize * 1.2f);
                    handlePaint.setTextScaleX(0.88f);

                    // Left-aligned, starting two half-widths to the left, which is the mirror of
                    // the mid handle's label.
                    handlePaint.setTextAlign(Paint.Align.LEFT);

                    float end = -handlePaint.descent() / 1.6f;

                    canvas.drawText(((OperatorBox) activeComponent).getText(), -2 * handlePadding, end, handlePaint);
                }
                canvas.restore();
            }
        }

        /**
         * Moves the anchor to the hit position, but never past the right operator. It returns
         * false for a span-less hit or a hit on the limit itself. A getXForIndex result of
         * Float.MIN_VALUE leaves the anchor where it is, yet still returns true and redraws.
         */
        boolean extendForward(MathView view, LineContainer item, MathBox hitBox, OperatorBox leftLimit, float hitX, float hitY, OperatorBox rightLimit)
        {
            if (hitBox.hasSpan())
            {
                if (hitBox == rightLimit)
                    return false;

                int index = hitBox.getIndexForX(hitX - hitBox.getAbsoluteX());
                int component = index & 0xFFF;

                int rightLimitIndex = rightLimit.getEndIndex();

                if (index != -1 && component <= rightLimitIndex)
                {
                    float endX = hitBox.getXForIndex(index);
                    if (endX != Float.MIN_VALUE)
                    {
                        // Equal low-bit indexes are allowed only while the x position stays left
                        // of the right operator.
                        if (component < rightLimitIndex || hitBox.getAbsoluteX() + endX < rightLimit.getAbsoluteX())
                        {
                            anchorX = endX + hitBox.getAbsoluteX();
                            anchorY = hitBox.getAbsoluteY() + item.getHighlightPadding().bottom / 2f;
                            activeIndex = index;
                        }
                    }

                    view.invalidate();
                    return true;
                }
            }
            return false;
        }

        /**
         * The mirror of extendForward, bounded by the left operator's end index and x position.
         */
        boolean extendBackward(MathView view, LineContainer item, MathBox hitBox, OperatorBox rightLimit, float hitX, float hitY, OperatorBox leftLimit)
        {
            if (hitBox.hasSpan())
            {
                if (hitBox == leftLimit)
                    return false;

                int index = hitBox.getIndexForX(hitX - hitBox.getAbsoluteX());
                int component = index & 0xFFF;

                int leftLimitIndex = leftLimit.getEndIndex();

                if (index != -1 && component >= leftLimitIndex)
                {
                    float startX = hitBox.getXForIndex(index);
                    if (startX != Float.MIN_VALUE)
                    {
                        if (component > leftLimitIndex || hitBox.getAbsoluteX() + startX > leftLimit.getAbsoluteX())
                        {
                            anchorX = startX + hitBox.getAbsoluteX();
                            anchorY = hitBox.getAbsoluteY() + item.getHighlightPadding().bottom / 2f;
                            activeIndex = index;
                        }
                    }

                    view.invalidate();
                    return true;
                }
            }
            return false;
        }

        /**
         * Tests the handles in the order caret, end, mid, and the first hit wins. Each test shifts
         * the point into the handle's own coordinates and checks its touch rectangle. The
         * assignment inside each condition records the drag flag, and the other handles fade out.
         */
        public boolean onHandleDown(float hitX, float hitY, LineContainer item)
        {
            // Find which handle is hit, if any
            if (startHandle.isShown() && item.hasCaretShown()
                    && (startDragged = startHandle.bounds.contains((int) (hitX - item.getCaretX() - item.getAbsoluteX()), (int) (hitY - item.getCaretY() - item.getAbsoluteY()))))
            {
                startHandle.show();
                midHandle.fadeOut();
                endHandle.fadeOut();
                invalidate();
                return true;
            }

            if (endHandle.isArmed() && item.isEndHandleShown()
                    && (endDragged = endHandle.bounds.contains((int) (hitX - item.getEndHandleX() - item.getAbsoluteX()), (int) (hitY - item.getEndHandleY() - item.getAbsoluteY()))))
            {
                // The end handle takes the row's right operator as the active component, marks it
                // Inactive, and anchors at its left x.
                SeparatedRow highlighted = (SeparatedRow) item.getHighlighted();
                if (highlighted != null)
                {
                    activeComponent = highlighted.getRight();
                    activeComponent.setSelection(MathBox.SelectionState.Inactive);
                    activeIndex = activeComponent.getEndIndex();
                    anchorX = activeComponent.getAbsoluteX();
                    anchorY = activeComponent.getAbsoluteY() + item.getHighlightPadding().bottom / 2f;
                }

                endHandle.show();
                startHandle.fadeOut();
                midHandle.fadeOut();
                invalidate();
                return true;
            }

            if (midHandle.isArmed() && item.isStartHandleShown()
                    && (midDragged = midHandle.bounds.contains((int) (hitX - item.getStartHandleX() - item.getAbsoluteX()), (int) (hitY - item.getStartHandleY() - item.getAbsoluteY()))))
            {
                // The mid handle takes the left operator, anchors at its right edge, and starts
                // from its start index.
                SeparatedRow highlighted = (SeparatedRow) item.getHighlighted();
                if (highlighted != null)
                {
                    activeComponent = highlighted.getLeft();
                    activeComponent.setSelection(MathBox.SelectionState.Inactive);
                    activeIndex = activeComponent.getStartIndex();
                    anchorX = activeComponent.getAbsoluteX() + activeComponent.getBounds().right;
                    anchorY = activeComponent.getAbsoluteY() + item.getHighlightPadding().bottom / 2f;
                }

                midHandle.show();
                startHandle.fadeOut();
                endHandle.fadeOut();
                invalidate();
                return true;
            }

            return false;
        }

        /**
         * Hides or fades the released handle after two seconds and re-arms the caret handle. The
         * listener receives the highlighted component's old range and the new one: a mid drag
         * replaces the start with activeIndex, and an end drag replaces the end.
         */
        public void onHandleUp()
        {
            // Schedule hiding of the released handle
            if (startDragged)
            {
                startHandle.hideAfter(2000);
                startDragged = false;
            } else if (midDragged)
            {
                midHandle.fadeOutAfter(2000);
                startHandle.reset();
                midDragged = false;

                if (activeComponent != null)
                {
                    if (getListener(MathView.this) != null)
                    {
                        MathBox component = getDocument(MathView.this).getSelectedItem().getHighlighted();
                        if (component != null)
                            getListener(MathView.this).onSelectionExtended(component.getStartIndex(), component.getEndIndex(), activeIndex, component.getEndIndex());
                    }
                    // The operator is restored to Active, and the captured component is dropped,
                    // so the next drag starts fresh.
                    activeComponent.setSelection(MathBox.SelectionState.Active);
                    activeComponent = null;

                    invalidate();
                }
            } else if (endDragged)
            {
                endHandle.fadeOutAfter(2000);
                startHandle.reset();
                endDragged = false;

                if (activeComponent != null)
                {
                    if (getListener(MathView.this) != null)
                    {
                        MathBox component = getDocument(MathView.this).getSelectedItem().getHighlighted();
                        if (component != null)
                            getListener(MathView.this).onSelectionExtended(component.getStartIndex(), component.getEndIndex(), component.getStartIndex(), activeIndex);
                    }
                    activeComponent.setSelection(MathBox.SelectionState.Active);
                    activeComponent = null;

                    invalidate();
                }
            }
        }

        /**
         * Called after a tap selects a component: the caret handle shows, then hides after two
         * seconds, and both range handles are re-armed and fade out after two seconds.
         */
        public void resetHandles()
        {
            startHandle.show();
            startHandle.hideAfter(2000);
            midHandle.reset();
            midHandle.fadeOutAfter(2000);
            endHandle.reset();
            endHandle.fadeOutAfter(2000);
        }

        /**
         * Negative, so that adding it to a touch y moves the hit point up by the touch-zone
         * height.
         */
        float handleHeight()
        {
            return -startHandle.bounds.height();
        }

        public boolean isMidDragged()
        {
            return midDragged;
        }

        public boolean isStartDragged()
        {
            return startDragged;
        }

        public boolean isDragging()
        {
            return startDragged || midDragged || endDragged;
        }

        public boolean isEndDragged()
        {
            return endDragged;
        }
    }

    /**
     * onDown records the touched row and flags a tap on a row that is not yet focused, so that
     * onSingleTapUp only focuses it. onDown returns false so that onTouchEvent still runs its own
     * down handling.
     */
    private final class GestureHandler extends GestureDetector.SimpleOnGestureListener
    {
        boolean suppressTap = false;

        /**
         * Returning true makes onTouchEvent stop for this event, so a double tap only resets the
         * zoom.
         */
        @Override
        public boolean onDoubleTap(MotionEvent motionEvent)
        {
            if (getScale(MathView.this) != 1f)
            {
                setScale(MathView.this, 1f);
                invalidate();
            }
            return true;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent)
        {
        }

        @Override
        public boolean onDown(MotionEvent motionEvent)
        {
            suppressTap = false;
            SelectionBox selectionBox = getDocument(MathView.this);
            if (selectionBox != null)
            {
                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();

                float hitX = viewToMathColumn(MathView.this, x);
                float hitY = viewToMathRow(MathView.this, y);

                // In visual editing mode, check the selection handles first
                if (isVisualEditing(MathView.this))
                {
                    LineContainer item = selectionBox.itemAt(getFocusedIndex(MathView.this));
                    if (item != null)
                    {
                        if (getHandles(MathView.this).onHandleDown(hitX, hitY, item))
                        {
                            // A handle has been hit
                            return false;
                        }
                    }
                }

                // hitTest gives -1 for a miss, which disables row drag and reorder for this
                // gesture.
                setSelectedIndex(MathView.this, selectionBox.hitTest(hitX, hitY));
                if (getSelectedIndex(MathView.this) != -1)
                {
                    if (getSelectedIndex(MathView.this) != getFocusedIndex(MathView.this))
                    {
                        // The tap goes to an item which is not focused yet
                        suppressTap = true;
                        invalidate();
                    }
                    // Disallow parent view from intercepting these touch events
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }

            return false;
        }

        /**
         * Works on the row recorded by onDown. A tap on an unfocused row focuses it and reports
         * it; a tap right of a row opens its error or reports the tap; a tap on an annotated
         * component shows the copy popup; any other component gets a caret or selection.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent)
        {
            SelectionBox selectionBox = getDocument(MathView.this);
            LineContainer item = selectionBox == null ? null : selectionBox.itemAt(getSelectedIndex(MathView.this));
            if (item == null)
                return false;

            int x = (int) motionEvent.getX();
            int y = (int) motionEvent.getY();

            float hitX = viewToMathColumn(MathView.this, x);
            float hitY = viewToMathRow(MathView.this, y);

            if (suppressTap)
            {
                // Focus the tapped item and notify the listener
                int index = getSelectedIndex(MathView.this);
                // Focus, document selection and listener all follow the tapped row; the listener
                // also gets the row's current caret range when one exists.
                setFocusedIndex(MathView.this, index);
                selectionBox.select(index);
                invalidate();

                if (getListener(MathView.this) != null)
                {
                    getListener(MathView.this).onItemFocused(getSelectedIndex(MathView.this), true);
                    MathBox component = item.getSelected();
                    if (component != null)
                    {
                        int endIndex = item.getEndIndex();
                        if (endIndex != -1)
                        {
                            int startIndex = item.getStartIndex();
                            getListener(MathView.this).onCursorEdited(component.getLabel(), startIndex, endIndex);
                        }
                    }
                }
            }

            // A tap on the indicator beside the item shows the error or notifies the listener
            float itemRightEdge = item.getAbsoluteX() + item.getBounds().width();
            float selectionToolbarTop = item.getAbsoluteY() + selectionBox.getPadding().top;

            // The zone lies past the row's right edge plus padding, and spans the right handle's
            // height downward from the row's top padding.
            if (hitX > itemRightEdge + selectionBox.getPadding().right
                    && hitY > selectionToolbarTop && hitY < selectionToolbarTop + getRightHandle(MathView.this).getIntrinsicHeight())
            {
                ErrorInfo errorInfo = item.getTextStyle();
                if (errorInfo != null)
                {
                    Context context = getContext();
                    if (context instanceof AppCompatActivity)
                    {
                        ErrorDialogFragment.newInstance(errorInfo, getRootView())
                                .show(((AppCompatActivity) context).getSupportFragmentManager(), null);
                    }
                } else if (item.visible && getListener(MathView.this) != null)
                    getListener(MathView.this).onItemTapped(getSelectedIndex(MathView.this));
            }

            MathBox hit = item.findItemAt(hitX, hitY, null);
            if (hit != null)
            {
                if (hit.isAnnotated())
                {
                    // On an annotated component the popup opens at the tap point in window
                    // coordinates, but only on an already focused row, with a listener set and
                    // annotation text present.
                    if (!suppressTap)
                    {
                        if (hit != item.getFocusedItem())
                        {
                            item.setFocusedItem(hit);
                            invalidate();
                        }
                        if (getListener(MathView.this) != null)
                        {
                            String annotationText = hit.getAnnotationText();
                            if (annotationText != null)
                            {
                                int[] location = new int[2];
                                getLocationInWindow(location);
                                getCopyPopup(MathView.this).showAtLocation(MathView.this, Gravity.NO_GRAVITY, x + location[0], y + location[1]);
                            }
                        }
                    }
                }
                else
                {
                    // Passing true lets an enclosed span be selected as a whole range; the handles
                    // reset only when the selection succeeded.
                    if (selectComponentAt(MathView.this, item, hit, hitX, hitY, true))
                        getHandles(MathView.this).resetHandles();
                }
            }

            return false;
        }
    }

    /**
     * Changes the zoom and keeps one row fixed on screen. The anchor is the first row whose top is
     * below the view top, replaced by any later active row whose top is still above
     * drawableHeight. With no such row, only the sideways clamp runs after the relayout.
     */
    private void applyScale(float newScale)
    {
        float oldScale = scale;
        scale = newScale;

        SelectionBox selectionBox = document;
        if (selectionBox != null)
        {
            List<LineContainer> itemList = selectionBox.items;
            LineContainer activeItem = null;
            float visibleY = 0;
            for (int i = 0; i < itemList.size(); i++)
            {
                LineContainer item = itemList.get(i);

                float itemOffsetY = (offsetY + item.getOffsetY()) * oldScale;
                if (itemOffsetY > 0 && (activeItem == null || (item.isActive() && itemOffsetY < drawableHeight)))
                {
                    activeItem = item;
                    visibleY = itemOffsetY;
                }
            }

            layoutDocument();
            adjustScrollToItem(document, activeItem, visibleY);
        }
    }

    /**
     * Handles are drawn only in visual editing, and only for the focused row.
     */
    private void drawHandles(Canvas canvas)
    {
        SelectionBox selectionBox = document;
        if (!visualEditing || selectionBox == null)
            return;

        LineContainer item = selectionBox.itemAt(focusedIndex);

        if (item != null)
            handles.drawHandles(canvas, item);
    }

    /**
     * The top glow draws at the origin. The bottom one is moved to the lower-right corner of the
     * drawable band and turned 180 degrees, so it grows upward. Frames keep being posted while
     * either glow reports that it is still animating.
     */
    private void drawEdgeEffects(Canvas canvas)
    {
        boolean needsInvalidate = false;
        float centreY;

        if (!topEdgeEffect.isFinished())
        {
            int restoreCount = canvas.save();
            centreY = 0;
            canvas.translate(0, centreY);
            if (topEdgeEffect.draw(canvas))
                needsInvalidate = true;
            canvas.restoreToCount(restoreCount);
        }

        if (!bottomEdgeEffect.isFinished())
        {
            int restoreCount = canvas.save();
            centreY = getHeight() - topInset - bottomInset;
            canvas.translate(getWidth(), centreY);
            canvas.rotate(180, 0, 0);
            if (bottomEdgeEffect.draw(canvas))
                needsInvalidate = true;
            canvas.restoreToCount(restoreCount);
        }

        if (needsInvalidate)
            postInvalidateOnAnimation();
    }

    public Paint getGridPaint()
    {
        return gridPaint;
    }

    public ExpressionStyle getMathStyle()
    {
        return mathStyle;
    }

    /**
     * Applies the style's colours. The handle label paint keeps the handle colour's RGB but uses
     * alpha 0xB0, so 0xFF2196F3 becomes 0xB02196F3.
     */
    private void applyMathStyle(ExpressionStyle mathStyle)
    {
        this.mathStyle = mathStyle;
        gridPaint.setColor(mathStyle.gridColor);
        DrawableCompat.setTint(leftHandle, mathStyle.leftHandleColor);
        DrawableCompat.setTint(rightHandle, mathStyle.handleColor);
        DrawableCompat.setTint(handles.handleDrawable, mathStyle.handleColor);
        handles.handlePaint.setColor((mathStyle.handleColor & 0xffffff) | 0xB0000000);

        DrawableCompat.setTint(handles.midHandle.handleDrawable, mathStyle.handleColor);
        DrawableCompat.setTint(handles.startHandle.handleDrawable, mathStyle.handleColor);
        DrawableCompat.setTint(handles.endHandle.handleDrawable, mathStyle.handleColor);
    }

    /**
     * Grid spacing scales with zoom, and the first line is offset by half a cell; for example, a
     * spacing of 20 at scale 1.5 draws lines at 15, 45, 75 and so on. The first loop draws
     * horizontal lines and the second vertical ones.
     */
    public void drawGrid(Canvas canvas, float width, float height)
    {
        canvas.drawColor(mathStyle.backgroundColor);

        float gridSize = mathStyle.gridSpacing * scale;
        float start = gridSize / 2;

        for (float x = start; x < height; x += gridSize)
            canvas.drawLine(0, x, width, x, gridPaint);

        for (float y = start; y < width; y += gridSize)
            canvas.drawLine(y, 0, y, height, gridPaint);
    }

    /**
     * When editable with a background, clipping to the background's padding keeps the math inside
     * the box, and the clip is shifted by the scroll to match the canvas. The canvas is then moved
     * to math origin (padding, offsetY * scale + padding), scaled, and the document is drawn.
     */
    public void drawMath(Canvas canvas)
    {
        SelectionBox selectionBox = document;
        if (selectionBox == null)
            return;

        canvas.save();
        Drawable background = getBackground();
        if (!readOnly && background != null)
        {
            Rect boundingRect = new Rect();
            background.getPadding(boundingRect);

            boundingRect.right = getWidth() - boundingRect.right;
            boundingRect.bottom = getHeight() - boundingRect.bottom;
            boundingRect.offset(getScrollX(), getScrollY());

            canvas.clipRect(boundingRect);
        }
        // A global mirrored flag turns the drawing upside down around the view's centre.
        if (AppState.mirrored)
            canvas.rotate(180, getWidth() / 2f, getHeight() / 2f);
        canvas.translate(mathToViewX(0), mathToViewY(0));
        canvas.scale(scale, scale);
        selectionBox.drawBackground(canvas);
        canvas.restore();
    }

    /**
     * Reads as 0 and ignores writes while no document is set.
     */
    public float getOffsetY()
    {
        return document != null ? offsetY : 0;
    }

    public void setOffsetY(float offsetY)
    {
        if (document != null)
            this.offsetY = offsetY;
    }

    public MathViewListener getMathViewListener()
    {
        return listener;
    }

    public void setMathViewListener(MathViewListener listener)
    {
        this.listener = listener;
    }

    public void setVisualEditing(boolean visualEditing)
    {
        this.visualEditing = visualEditing;
    }

    /**
     * Readonly mode removes the editable box background from the document; turning it off puts the
     * style's background back.
     */
    public void setReadOnly(boolean readOnly)
    {
        this.readOnly = readOnly;

        if (document != null)
            document.setBackground(readOnly ? null : mathStyle.boxBackground);
    }

    /**
     * Callbacks fired from the shown code: drag end after a reorder release, each swap during a
     * reorder, focus changes, taps on the indicator zone, caret placement, and range changes from
     * a handle drag.
     */
    public interface MathViewListener
    {
        void onItemDragEnded(int index);

        void onItemMoved(int fromIndex, int toIndex);

        void onItemFocused(int index, boolean selected);

        void onItemTapped(int index);

        void onCursorEdited(String label, int start, int end);

        void onSelectionExtended(int start1, int end1, int start2, int end2);
    }

    /**
     * Package-level static accessors through which the inner handler and handle classes read and
     * write the view's private state.
     */
    static SelectionHandles getHandles(MathView view)
    {
        return view.handles;
    }

    static int getFocusedIndex(MathView view)
    {
        return view.focusedIndex;
    }

    static SelectionBox getDocument(MathView view)
    {
        return view.document;
    }

    static MathViewListener getListener(MathView view)
    {
        return view.listener;
    }

    static PopupWindow getCopyPopup(MathView view)
    {
        return view.copyPopup;
    }

    static int getSelectedIndex(MathView view)
    {
        return view.selectedIndex;
    }

    static void setFocusedIndex(MathView view, int value)
    {
        view.focusedIndex = value;
    }

    static void setSelectedIndex(MathView view, int value)
    {
        view.selectedIndex = value;
    }

    static float viewToMathColumn(MathView view, int x)
    {
        return view.viewToMathX(x);
    }

    static float viewToMathRow(MathView view, int y)
    {
        return view.viewToMathY(y);
    }

    static float mathToViewColumn(MathView view, float x)
    {
        return view.mathToViewX(x);
    }

    static float mathToViewRow(MathView view, float y)
    {
        return view.mathToViewY(y);
    }

    static boolean selectComponentAt(MathView view, LineContainer item, MathBox component, float hitX, float hitY, boolean all)
    {
        return view.selectComponent(item, component, hitX, hitY, all);
    }

    static Drawable getRightHandle(MathView view)
    {
        return view.rightHandle;
    }

    static boolean isVisualEditing(MathView view)
    {
        return view.visualEditing;
    }

    static float getScale(MathView view)
    {
        return view.scale;
    }

    /**
     * Goes through applyScale, so changing the zoom this way also re-lays out the document and
     * keeps the anchored row in place.
     */
    static void setScale(MathView view, float value)
    {
        view.applyScale(value);
    }
}
