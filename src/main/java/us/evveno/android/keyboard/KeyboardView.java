/*
 * Holds at most one pressed key in currentKey. press sets it and schedules the repeat runnable on
 * a main-looper handler; release (lift, cancel, slide-off, panel scroll) and dismissPopups clear
 * it. Each touch event goes to the GestureDetector before the view's own switch, so scrolled and
 * swiped are already set when ACTION_UP decides whether to send. Drawing and hit tests both shift
 * by the padding, because keys use keyboard coordinates.
 */
package us.evveno.android.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.List;

/**
 * Draws the keys of a {@link Keyboard} and sends touches on them to an
 * {@link OnKeyboardActionListener}: press and release of each key, the key itself when the finger
 * is lifted inside it (repeated while held for repeatable keys), and swipes. A horizontal drag
 * scrolls the keyboard's panels. Key presses give haptic and sound feedback as far as the view's
 * haptic feedback and sound effects are enabled.
 */
public class KeyboardView extends View {

    /**
     * Receives the key events of the view.
     */
    public interface OnKeyboardActionListener {
        /** A key was sent: its first code and its label (null if none). */
        void onKey(int primaryCode, String label);

        /** A key with output text was sent; x is the caret offset in the text. */
        void onText(String text, int x, boolean hit);

        void onPress(int primaryCode);

        void onRelease(int primaryCode);

        void swipeLeft();

        void swipeRight();

        void swipeUp();

        void swipeDown();
    }

    /**
     * Milliseconds for Handler.postDelayed: a held repeatable key is sent again after 400 ms, then
     * every 50 ms, about 20 times a second.
     */
    private static final int REPEAT_START_DELAY = 400;
    private static final int REPEAT_INTERVAL = 50;

    private Keyboard keyboard;
    private OnKeyboardActionListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint keyPaint = new Paint();
    private final Rect bounds = new Rect();
    private final int keyColor;
    private final int pressedKeyColor;
    private final GestureDetector gestureDetector;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    /**
     * The key under the finger between press and release, or null; repeatKey reads it to decide
     * whether to go on.
     */
    private Key currentKey;
    /**
     * Set by the SwipeListener within one gesture and reset on ACTION_DOWN; either flag stops
     * ACTION_UP from sending the key.
     */
    private boolean swiped;
    private boolean scrolled;
    private float downX;
    private final Runnable repeatKey = new Runnable() {
        @Override
        public void run() {
            // Checked on each run, so clearing currentKey also ends the chain; the runnable
            // reposts itself only after sending.
            if (currentKey != null && currentKey.repeatable) {
                handleKey(currentKey);
                handler.postDelayed(this, REPEAT_INTERVAL);
            }
        }
    };

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default label size is 22 scaled pixels, so with scaledDensity 2.0 it is 44 px; it
        // applies only when the style gives no keyLabelSize.
        float density = getResources().getDisplayMetrics().scaledDensity;
        TypedArray a = context.obtainStyledAttributes(attrs, KeyboardAttrs.keyboardKeyStyleable);
        paint.setColor(a.getColor(KeyboardAttrs.keyTextColor, Color.BLACK));
        paint.setTextSize(a.getDimension(KeyboardAttrs.keyLabelSize, 22 * density));
        a.recycle();
        paint.setTextAlign(Paint.Align.CENTER);
        keyColor = 0xFFECEFF1;
        pressedKeyColor = 0xFFB0BEC5;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, new SwipeListener());
    }

    public void setOnKeyboardActionListener(OnKeyboardActionListener listener) {
        this.listener = listener;
    }

    public OnKeyboardActionListener getOnKeyboardActionListener() {
        return listener;
    }

    /**
     * Loads the keyboard from its XML resource, as wide as the view (the screen before layout).
     */
    public void setKeyboard(int xmlLayoutResId) {
        // A pressed key of the old keyboard is released first, so currentKey never refers to a key
        // of a replaced keyboard.
        dismissPopups();
        // Before the first layout getWidth() is 0, so subtracting the padding gives a negative
        // width; Math.max clamps it to 0.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        keyboard = new Keyboard(getResources(), xmlLayoutResId, 0, Math.max(width, 0), 0);
        requestLayout();
        invalidate();
    }

    public Keyboard getKeyboard() {
        return keyboard;
    }

    /**
     * Ends a held key: stops its repetition and releases it without sending it.
     */
    public void dismissPopups() {
        handler.removeCallbacks(repeatKey);
        if (currentKey != null) {
            currentKey.onReleased(false);
            currentKey = null;
            invalidate();
        }
    }

    public boolean isShifted() {
        return keyboard != null && keyboard.isShifted();
    }

    public void setShifted(boolean shifted) {
        if (keyboard != null && keyboard.setShifted(shifted)) {
            invalidate();
        }
    }

    /**
     * Sends a key to the listener: keys with output text of more than one character as text, the
     * others by code and label. Returns false when no listener is set.
     */
    protected boolean handleKey(Key key) {
        if (listener == null || key.codes == null || key.codes.length == 0) {
            return false;
        }
        // Output of a single character still goes by code and label. For longer output the caret
        // offset is output.length().
        if (key.output != null && key.output.length() > 1) {
            listener.onText(key.output, key.output.length(), false);
        } else {
            listener.onKey(key.codes[0], key.label == null ? null : key.label.toString());
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Only an UNSPECIFIED width comes from the keyboard; EXACTLY and AT_MOST use the given
        // size. The height is the keyboard's plus the vertical padding, or just the padding when
        // there is no keyboard.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED && keyboard != null) {
            width = keyboard.getWidth() + getPaddingLeft() + getPaddingRight();
        }
        int height = (keyboard == null ? 0 : keyboard.getHeight()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (keyboard == null) {
            return;
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        List<Key> keys = keyboard.getKeys();
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (Key key : keys) {
            int left = key.getScaledX();
            int right = left + key.getScaledWidth();
            // A 1 px inset on each side leaves a 2 px gap between neighbours: a key at x 0 with
            // width 100 fills 1 to 99.
            bounds.set(left + 1, key.y + 1, right - 1, key.y + key.height - 1);
            keyPaint.setColor(key.pressed || key.toggled ? pressedKeyColor : keyColor);
            canvas.drawRect(bounds, keyPaint);
            CharSequence label = key.label;
            if (label != null) {
                String text = label.toString();
                // Shift changes only the drawn text; handleKey still passes the key's own label
                // and code.
                if (keyboard.isShifted()) {
                    text = text.toUpperCase();
                }
                // Centres the text vertically: with ascent -20 and descent 6 the baseline is 7 px
                // below the centre.
                float baseline = bounds.exactCenterY() - (fm.ascent + fm.descent) / 2;
                canvas.drawText(text, bounds.exactCenterX(), baseline, paint);
            } else if (key.icon != null) {
                Drawable icon = key.icon;
                int dx = (int) (bounds.exactCenterX() - icon.getIntrinsicWidth() / 2f);
                int dy = (int) (bounds.exactCenterY() - icon.getIntrinsicHeight() / 2f);
                // The icon is drawn at its own bounds, so the canvas moves to the centred corner
                // and back again for the next key.
                canvas.translate(dx, dy);
                icon.draw(canvas);
                canvas.translate(-dx, -dy);
            }
        }
        canvas.restore();
    }

    /**
     * The key at a point in view coordinates: the key containing it, else the nearest key of the
     * proximity grid within the key's edges; null if none.
     */
    private Key findKey(int x, int y) {
        if (keyboard == null) {
            return null;
        }
        x -= getPaddingLeft();
        y -= getPaddingTop();
        List<Key> keys = keyboard.getKeys();
        int[] near = keyboard.getNearestKeyIndices(x, y);
        Key best = null;
        int bestDistance = Integer.MAX_VALUE;
        // Only keys from the proximity grid are checked. An exact hit returns at once; otherwise
        // the key with the smallest distanceFrom is kept.
        for (int index : near) {
            Key key = keys.get(index);
            if (key.isInside(x, y)) {
                return key;
            }
            int d = key.distanceFrom(x, y);
            if (d < bestDistance) {
                bestDistance = d;
                best = key;
            }
        }
        // Only an edge key takes a touch outside all keys (its edge flags widen isInside).
        return best != null && best.isInside(x, y) ? best : null;
    }

    private void press(Key key) {
        // Feedback and onPress fire here. The key itself goes out only on release or by
        // repetition.
        currentKey = key;
        key.onPressed();
        performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        playSoundEffect(SoundEffectConstants.CLICK);
        if (listener != null && key.codes != null && key.codes.length > 0) {
            listener.onPress(key.codes[0]);
        }
        if (key.repeatable) {
            handler.postDelayed(repeatKey, REPEAT_START_DELAY);
        }
        invalidate();
    }

    private void release(int x, int y, boolean send) {
        // Removing the callback first keeps a queued repeat from sending the key after it is
        // released.
        handler.removeCallbacks(repeatKey);
        Key key = currentKey;
        currentKey = null;
        if (key == null) {
            return;
        }
        // onRelease reaches the listener whenever the key has codes. The key is sent only when
        // send is true and the finger ends inside it.
        boolean inside = key.isInside(x - getPaddingLeft(), y - getPaddingTop());
        key.onReleased(inside);
        if (listener != null && key.codes != null && key.codes.length > 0) {
            listener.onRelease(key.codes[0]);
        }
        if (send && inside) {
            handleKey(key);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs first so that onScroll and onFling can set scrolled or swiped, and release the key,
        // for this same event.
        gestureDetector.onTouchEvent(event);
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                swiped = false;
                scrolled = false;
                downX = event.getX();
                Key key = findKey(x, y);
                if (key != null) {
                    press(key);
                }
                // Returns true even when no key was hit, so the view keeps getting the rest of the
                // gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Slides off only after more than touchSlop of horizontal travel; after a vertical
                // slide off, the key stays held and lifting outside it sends nothing.
                if (currentKey != null && Math.abs(event.getX() - downX) > touchSlop
                        && !currentKey.isInside(x - getPaddingLeft(), y - getPaddingTop())) {
                    release(x, y, false);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // For a lift that ends a fling, onFling has just set swiped, so the key is
                // released unsent.
                release(x, y, !swiped && !scrolled);
                if (scrolled && keyboard != null) {
                    keyboard.alignScrollPosition();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                release(x, y, false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        dismissPopups();
        super.onDetachedFromWindow();
    }

    private class SwipeListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Only a mostly horizontal drag that keyboard.scrollBy accepts counts as a scroll; it
            // releases the held key unsent.
            if (keyboard != null && Math.abs(distanceX) > Math.abs(distanceY)
                    && keyboard.scrollBy(distanceX)) {
                scrolled = true;
                release((int) e2.getX(), (int) e2.getY(), false);
                invalidate();
            }
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The first event can be null, and a gesture that scrolled panels is never also a
            // swipe.
            if (listener == null || e1 == null || scrolled) {
                return false;
            }
            float dx = e2.getX() - e1.getX();
            float dy = e2.getY() - e1.getY();
            // Needs travel over a quarter of the view and the larger velocity: in a 1080 px wide
            // view dx must exceed 270 px. The horizontal case is tested first.
            if (Math.abs(dx) > getWidth() / 4f && Math.abs(velocityX) > Math.abs(velocityY)) {
                swiped = true;
                if (dx < 0) {
                    listener.swipeLeft();
                } else {
                    listener.swipeRight();
                }
                return true;
            } else if (Math.abs(dy) > getHeight() / 4f && Math.abs(velocityY) > Math.abs(velocityX)) {
                swiped = true;
                if (dy < 0) {
                    listener.swipeUp();
                } else {
                    listener.swipeDown();
                }
                return true;
            }
            return false;
        }
    }
}
