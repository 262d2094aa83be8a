/*
 * A drawer view that slides in and out by scrolling its parent container while the user drags it.
 * Touches go first to a GestureDetector and then to the drag logic, which remembers the last
 * pointer position between events and clamps each scroll step. On release the drawer snaps open or
 * closed depending on how far the container has scrolled. The open and close methods share the
 * collapsed flag, show or hide the keyboard layout found in the container, and report progress to
 * an optional DrawerListener.
 */
package us.evveno.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.ca;

import us.evveno.android.res.LayoutIds;

public class DrawerView extends ca {

    public static interface DrawerListener {

        /**
         * open passes false here and close passes true, so the value received reflects the
         * collapsed state.
         */
        void onDrawerStateChanged(boolean opened);

        /**
         * close sends an offset of 0 with the drawer's measured height (0 when GONE), and drag
         * moves send the currently revealed amount.
         */
        void onDrawerSlide(int offset, int range);
    }

    /**
     * Raw screen coordinates of the last consumed pointer position. Each scroll step subtracts the
     * delta it used, so any movement that was clamped carries over to the next event.
     */
    private int lastX;
    private int lastY;

    /**
     * Starts true, so the first size change calls close().
     */
    boolean collapsed = true;
    private boolean horizontal = false;

    /**
     * Direction of the latest drag move, read on release to choose which snap threshold applies.
     */
    private boolean opening;
    private GestureDetector gestureDetector;

    private DrawerListener listener;

    public DrawerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public DrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawerView(Context context) {
        super(context);
        init();
    }

    protected void init() {
        // Set up in every constructor because onTouchEvent dereferences it without a null check.
        gestureDetector = new GestureDetector(getContext(), new DrawerGestureListener(this));
        horizontal = false;
    }

    protected ViewGroup getDrawerContainer() {
        // The cast requires the parent to be a ViewGroup.
        return (ViewGroup) getParent();
    }

    public DrawerListener getDrawerListener() {
        return listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Re-applies the current state after a resize so the container's scroll and the keyboard
        // visibility match collapsed.
        if (collapsed) {
            close();

        } else {
            open(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        // Raw coordinates are used because scrolling the container would shift view-relative
        // positions while the drag is in progress.
        final int x = (int) event.getRawX();
        final int y = (int) event.getRawY();

        // A gesture the detector consumes skips the drag handling entirely.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }

        ViewGroup container = getDrawerContainer();
        final int width = container.getWidth();
        int height = container.getHeight();
        int scrollX = container.getScrollX();
        int scrollY = container.getScrollY();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                lastX = x;
                lastY = y;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                int dx;
                int dy;
                if (horizontal) {
                    dx = lastX - x;
                    if (dx > 0) { // to left
                        opening = true;
                        if (collapsed) { // fully collapsed
                            // Moves the drawer just off-screen: the distance is the grandparent's
                            // width minus the drawer's width, or the next ancestor's width when
                            // that difference is not positive.
                            int pw = ((View) container.getParent()).getWidth() - getWidth();
                            scrollX = -(pw > 0 ? pw : ((View) container.getParent().getParent()).getWidth() - getWidth());
                            container.scrollTo(scrollX, 0);
                            open(false);
                        }

                        // Clamps the step so the scroll stops at 0. For example, with scrollX -30
                        // and dx 50, dx becomes 30 and the scroll lands on 0.
                        if (scrollX < 0) { // not fully expanded yet
                            if (dx > -scrollX) {
                                dx = -scrollX;
                            }
                            container.scrollBy(dx, 0);
                            lastX -= dx;
                        }
                    } else if (dx < 0) { // to right
                        if (!collapsed) { // not collapsed yet
                            opening = false;

                            final int pw = width - getWidth();
                            if (dx > -scrollX - pw) {
                                container.scrollBy(dx, 0);
                                lastX -= dx;
                            } else { // collapse
                                close();
                                lastY += scrollX + pw;
                            }
                        }
                    }

                } else {
                    dy = lastY - y;
                    if (dy > 0) { // to top
                        opening = true;
                        if (collapsed) { // fully collapsed
                            // While collapsed the keyboard is GONE and may report a height of 0,
                            // so it is measured at the container's exact width with an unspecified
                            // height.
                            View keyboard = container.findViewById(LayoutIds.keyboardLayout);
                            int h = keyboard.getHeight();
                            if (h == 0) {
                                keyboard.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
                                h = keyboard.getMeasuredHeight();
                            }
                            // Counts the keyboard in the height, because open(false) is about to
                            // make it visible.
                            height += h;
                            if (h > 0) {
                                // hide keyboard
                                scrollY = -h;
                                // Pre-scrolls by the keyboard height so that showing it does not
                                // make the content jump.
                                container.scrollTo(0, scrollY);
                            }

                            open(false);
                        }
                        if (scrollY < 0) { // not fully expanded yet
                            // For example, with scrollY -120 and dy 200, dy is clamped to 120 and
                            // the scroll ends at 0.
                            if (dy > -scrollY) {
                                dy = -scrollY;
                            }
                            container.scrollBy(0, dy);
                            lastY -= dy;

                            if (listener != null) {
                                final int range = getHeight();
                                // Uses the scroll value from before this step plus dy. For
                                // example, a 500 container with a 200 keyboard gives height 700,
                                // and with scrollY -200, dy 50 and range 300 the offset is 250.
                                // Offsets of 0 or less are not reported.
                                final int offset = height + scrollY + dy - range;
                                if (offset > 0) {
                                    listener.onDrawerSlide(offset, range);
                                }
                            }
                        }
                    } else if (dy < 0) { // to bottom
                        if (!collapsed) { // not collapsed yet
                            opening = false;

                            // ph is the space above the drawer. While the drag stays within
                            // -scrollY - ph the container keeps scrolling; a larger drag collapses
                            // the drawer instead.
                            final int ph = height - getHeight();
                            if (dy > -scrollY - ph) {
                                container.scrollBy(0, dy);
                                lastY -= dy;
                                if (listener != null) {
                                    // Reads the scroll after scrollBy, so the offset includes this
                                    // step.
                                    final int offset = ph + container.getScrollY();
                                    final int range = getHeight();
                                    listener.onDrawerSlide(offset, range);
                                }
                            } else { // collapse
                                close();
                                lastY += scrollY + ph;
                            }
                        }
                    }
                }
                // Moves are always consumed and never reach super.
                return true;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (horizontal) {
                    if (opening) { // released while opening
                        // Uses the container height, without the keyboard, and the scroll sampled
                        // before this event. For example, with height 500 and scrollY -100 while
                        // opening, 100 < 425, so the drawer snaps open.
                        if (-scrollX < width * 0.85) {
                            open(true);
                        } else {
                            close();
                        }
                    } else if (!collapsed) { // released while closing
                        if (-scrollX < width * 0.15) {
                            open(true);
                        } else {
                            close();
                        }
                    }
                } else {
                    if (opening) { // released while opening
                        if (-scrollY < height * 0.85) {
                            open(true);
                        } else {
                            close();
                        }
                    } else if (!collapsed) { // released while closing
                        // The closing threshold is much stricter. With height 500 and scrollY
                        // -100, 100 is not below 75, so the drawer closes.
                        if (-scrollY < height * 0.15) {
                            open(true);
                        } else {
                            close();
                        }
                    }
                }
                break;
            }
        }
        // Down and release events also reach the superclass handler.
        return super.onTouchEvent(event);
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    /**
     * With notify true the scroll resets to 0 and the slide is reported; drag code passes false so
     * it keeps control of the scroll.
     */
    public void open(boolean notify) {
        collapsed = false;
        setKeyboardHidden(collapsed);
        View container = getDrawerContainer();
        if (notify) {
            container.scrollTo(0, 0);
        }
        if (listener != null) {
            listener.onDrawerStateChanged(false);
            if (notify && !horizontal) {
                int height;
                int range = container.getHeight();
                int offset = getHeight();
                int visibility = getVisibility();
                height = range - offset;
                // Sizes of 6 px or less are treated as not yet laid out. Because && binds tighter
                // than ||, a small offset counts only while the view is not GONE.
                if (height <= 6 || offset <= 6 && visibility != View.GONE) {
                    // no height measured yet. measure keyboard
                    View keyboard = getDrawerContainer().findViewById(LayoutIds.keyboardLayout);
                    keyboard.measure(MeasureSpec.makeMeasureSpec(container.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
                    height = range + keyboard.getMeasuredHeight();

                    if (offset <= 6 && visibility != View.GONE) {
                        // the view offset is also not updated, need to measure
                        measure(0, 0);
                        offset = getMeasuredHeight();
                    } else {
                        height -= offset;
                    }
                }
                // The revealed height is passed as the offset and the drawer height as the range.
                this.listener.onDrawerSlide(height, offset);
            }
        }

    }

    protected void setKeyboardHidden(boolean hidden) {
        View keyboard = getDrawerContainer().findViewById(LayoutIds.keyboardLayout);
        if (keyboard != null) {
            keyboard.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The listener is notified before the keyboard is hidden and the scroll is reset, so a measure
     * here runs while the layout is still open.
     */
    public void close() {
        collapsed = true;
        if (listener != null) {
            if (getVisibility() == View.GONE) {
                listener.onDrawerSlide(0, 0);
            } else {
                int h = getMeasuredHeight();
                if (h == 0) {
                    measure(0, 0);
                    h = getMeasuredHeight();
                }
                listener.onDrawerSlide(0, h);
            }
            listener.onDrawerStateChanged(true);
        }
        setKeyboardHidden(collapsed);
        getDrawerContainer().scrollTo(0, 0);
    }

}
