package us.evveno.android.keyboard;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;

import java.util.List;
import java.util.StringTokenizer;

/**
 * Represents a key on a keyboard panel. The legend of a key can be text, an
 * icon drawable, or both.
 */
public class Key {
    /**
     * All the key codes (unicode or custom code) that this key could generate,
     * zero'th being the most important.
     */
    public int[] codes;

    /** Label to display */
    public CharSequence label;

    public CharSequence hint;

    public Drawable icon;

    public Drawable popupIcon;

    /** X coordinate of the key in the keyboard layout */
    public int x;

    /** Y coordinate of the key in the keyboard layout */
    public int y;

    /** Scale of the key */
    public float scale;

    /** Total height of the key */
    public int height;

    public int gap;

    /** Width of the key, not including the gap */
    public int width;

    public boolean repeatable;

    public boolean allowRepeat;

    public boolean sticky;

    public boolean modifier;

    public boolean special;

    public boolean pressed;

    /** The keyboard toggled this key on or off */
    public boolean toggled;

    public String output;

    /**
     * If this key pops up a mini keyboard, this is the resource id for the xml
     * layout for that keyboard.
     */
    public int popupResId;

    public Layout labelLayout;
    
    public Layout popupLayout;

    public String popupCharacters;

    public CharSequence hintLabel;

    /**
     * Flags that specify the anchoring to edges of the keyboard for detecting touch events that
     * are just out of the boundary of the key: 1 left, 2 right, 4 top, 8 bottom.
     */
    public int edgeFlags;

    public String tag;

    /**
     * Index of the row this key belongs to
     */
    public int rowIndex;
    
    public List<Key> popupKeys;

    private KeyboardPanel panel;

    private static final int[] checkedStates = new int[] {
        android.R.attr.state_checkable, android.R.attr.state_checked
    };
    private static final int[] pressedCheckedStates = new int[] {
        android.R.attr.state_pressed, android.R.attr.state_checkable, android.R.attr.state_checked
    };
    private static final int[] checkableStates = new int[] {
        android.R.attr.state_checkable
    };
    private static final int[] pressedCheckableStates = new int[] {
        android.R.attr.state_pressed, android.R.attr.state_checkable
    };
    private static final int[] noStates = new int[] {
    };
    private static final int[] pressedStates = new int[] {
        android.R.attr.state_pressed
    };
    private static final int[] pressedFocusedStates = new int[] {
        android.R.attr.state_pressed, android.R.attr.state_focused
    };

    private static final int[] focusedStates = new int[] {
        android.R.attr.state_focused
    };

    /**
     * Starts the key with its row's defaults: the row width, row height, row left gap as the key
     * gap, row edge flags and row index.
     */
    public Key(KeyboardRow parent) {
        this.panel = parent.panel;
        height = parent.rowHeight;
        width = parent.rowWidth;
        gap = parent.rowLeft;
        edgeFlags = parent.rowEdgeFlags;
        rowIndex = parent.rowIndex;
    }

    /**
     * Informs the key that it has been pressed, in case it needs to change its
     * appearance or state.
     * 
     * @see #onReleased(boolean)
     */
    public void onPressed() {
        pressed = true;
    }

    /**
     * Changes the pressed state of the key. If it is a modifier key, it will also
     * change the toggled state of the key.
     * 
     * @param inside whether the finger was released inside the key
     * @see #onPressed()
     */
    public void onReleased(boolean inside) {
        // A modifier key flips its toggled state on every release, whether or not the finger ended
        // inside the key.
        pressed = false;
        if (modifier) {
            toggled = !toggled;
        }
    }

    /**
     * Returns the drawable state for the key, based on the current states of
     * the key that are relevant to the key.
     * 
     * @see android.view.View#onCreateDrawableState(int)
     * @return the drawable state of the key.
     */
    public int[] getDrawableState() {
        boolean proximityFlag = panel.proximityFlag;
        int[]
        states = proximityFlag ? focusedStates : noStates;
        // Toggled wins over modifier, which wins over plain pressed. The panel's proximityFlag
        // adds the focused state only to keys that are neither toggled nor modifiers.
        if (toggled) {
            states = pressed
            ? pressedCheckedStates : checkedStates;
        }
        else if (modifier) {
            states = pressed ? pressedCheckableStates : checkableStates;
        }
        else if (pressed) {
            states = proximityFlag
            ? pressedFocusedStates : pressedStates;
        }
        return states;
    }

    /**
     * Detects if a point falls inside this key.
     * 
     * @return whether or not the point falls inside the key. If the key is
     * attached to an edge, it will assume that all points between the
     * key and the edge are considered to be inside the key.
     */
    public boolean isInside(int x, int y) {
        // Horizontal bounds use the panel scale and offset. Vertical bounds use the unscaled y and
        // height.
        int leftX = getScaledX();
        int rightX = getScaledWidth() + leftX;
        
        // Each edge flag widens the test on its side. For example, a left-edge key at leftX 0 and
        // rightX 40 accepts x = -5, because x <= rightX still holds.
        boolean leftEdge = (edgeFlags & 1) > 0;
        boolean rightEdge = (edgeFlags & 2) > 0;
        boolean topEdge = (edgeFlags & 4) > 0;
        boolean bottomEdge = (edgeFlags & 8) > 0;
        // The left and top bounds are inclusive and the right and bottom bounds are exclusive, so
        // two adjacent keys never both claim a point on their shared border.
        if ((x >= leftX || (leftEdge && x <= rightX))
                && (x < rightX || (rightEdge && x >= leftX))
                && (y >= this.y || (topEdge && y <= this.y + height))
                && (y < this.y + height || (bottomEdge && y >= this.y))) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Parse the keycodes from a comma-separated list of string
     * 
     * @return the parsed key codes
     */
    int[] parseKeyCodes(String codesStr) {
        // The array length is the number of commas after the first character plus one, so
        // "65,66,67" gives three codes. An empty string gives an empty array.
        String str = codesStr;
        int codeCount = 0;
        int codePos = 0;
        int strLen = str.length();
        if (strLen > 0) {
            codeCount++;
            int pos = 0;
            while ((pos = str.indexOf(",", pos + 1)) > 0) {
                codeCount++;
            }
        }
        int[] result = new int[codeCount];
        // The tokenizer skips empty tokens, so "65,,66" gives a length-3 array whose last slot
        // stays 0.
        StringTokenizer st = new StringTokenizer(str, ",");
        while (st.hasMoreTokens()) {
            String code = st.nextToken();
            try {
                // The index is consumed before parseInt runs, so an unparsable token leaves 0 in
                // its slot: "65,x,67" gives [65, 0, 67].
                result[codePos++] = Integer.parseInt(code);
            }
            catch (NumberFormatException nfe) {
                Log.e(TAG, "Error parsing keycodes " + str);
            }
        }
        return result;
    }

    private static final String TAG = "Keyboard";

    /**
     * Computes the squared distance from a point in the keyboard to the center
     * of the key.
     * 
     * @param x2 the x-coordinate of the point
     * @param y2 the y-coordinate of the point
     * @return the squared distance from the point to the center of the key
     */
    public int distanceFrom(int x2, int y2) {
        // Half sizes use integer division. The result is squared so callers can compare distances
        // without a square root. Example: a scaled x of 10, width 40, y 0, height 50 and the point
        // (10, 0) give 20² + 25² = 1025.
        float dx = getScaledX() + getScaledWidth() / 2 - x2;
        float dy = (y + height / 2) - y2;
        return (int)(dx *dx + dy * dy);
    }

    public int getScaledX() {
        // Example: x 100, panel scale 0.5 and offsetX 20 give 70.
        return Math.round(x * panel.scale + panel.offsetX);
    }

    public int getScaledWidth() {
        return Math.round(width * panel.scale);
    }

    /**
     * Reads the Key tag the parser is positioned on. The row defaults set by this(parent) are
     * replaced by the resolved attributes.
     */
    public Key(Resources res, KeyboardRow parent, int x, int y, XmlResourceParser parser) {
        this(parent);

        this.x = x;
        this.y = y;

        TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser),
                KeyboardAttrs.keyStyleable);

        width = Keyboard.resolveDimension(
                a, KeyboardAttrs.keyWidth, parent.rowWidth, panel.defaultWidth, parent.rowWidth);
        height = Keyboard.resolveDimension(
                a, KeyboardAttrs.keyHeight, parent.rowHeight, panel.panelHeight, parent.rowHeight);
        gap = Keyboard.resolveDimension(
                a, KeyboardAttrs.keyGap, parent.rowLeft, panel.defaultWidth, parent.rowLeft);
        scale = Keyboard.resolveDimensionFloat(
                a, KeyboardAttrs.keyScale, 1, 1, 0);

        tag = a.getString(KeyboardAttrs.keyTag);
        if (tag == null) {
            tag = parent.panel.name;
        }

        // The gap sits before the key, so the key's left edge moves right by it.
        this.x += gap;

        final TypedValue codesValue = new TypedValue();
        a.getValue(KeyboardAttrs.keyCodes, codesValue);
        // The stored width excludes the row's left gap.
        width -= parent.rowLeft;

        // Only integer or string values set codes here. Any other type leaves codes null until the
        // label fallback below.
        if (codesValue.type == TypedValue.TYPE_INT_DEC
                || codesValue.type == TypedValue.TYPE_INT_HEX) {
            codes = new int[] {
                codesValue.data
            };
        }
        else if (codesValue.type == TypedValue.TYPE_STRING) {
            codes = parseKeyCodes(codesValue.string.toString());
        }

        icon = a.getDrawable(KeyboardAttrs.keyIcon);
        if (icon != null) {
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        }

        // hint comes from the keyLabel attribute. The displayed label comes from keyLabelHtml
        // further down.
        hint = a.getText(KeyboardAttrs.keyLabel);

        popupResId = a.getResourceId(KeyboardAttrs.keyPopupResId, 0);
        repeatable = a.getBoolean(KeyboardAttrs.keyRepeatable, false);
        sticky = a.getBoolean(KeyboardAttrs.keyIsLocked, false);
        modifier = a.getBoolean(KeyboardAttrs.keyIsModifier, false);
        special = a.getBoolean(KeyboardAttrs.keyIsSpecial, false);

        edgeFlags = a.getInt(KeyboardAttrs.keyEdgeFlags, 0);
        edgeFlags |= parent.rowEdgeFlags;

        popupIcon = a.getDrawable(KeyboardAttrs.keyPopupIcon);
        if (popupIcon != null) {
            popupIcon.setBounds(0, 0, popupIcon.getIntrinsicWidth(), popupIcon.getIntrinsicHeight());
        }
        
        String labelStr = a.getString(KeyboardAttrs.keyLabelHtml);
        // Only strings containing '<' and longer than one character go through Html, so a lone "<"
        // stays literal. The hint below has no length check.
        if (labelStr != null && labelStr.indexOf('<') != -1 && labelStr.length() > 1) {
            label = Html.fromHtml(labelStr);
        }
        else {
            label = labelStr;
        }

        output = a.getString(KeyboardAttrs.keyOutputText);

        popupCharacters = a.getString(KeyboardAttrs.keyPopupKeyboard);

        String hintStr = a.getString(KeyboardAttrs.keyHintHtml);
        if (hintStr != null && hintStr.indexOf('<') != -1) {
            hintLabel = Html.fromHtml(hintStr);
        }
        else {
            hintLabel = hintStr;
        }

        // When no codes attribute was given, the first label character becomes the code, and the
        // label text becomes the output unless an output was set.
        if (codes == null && !TextUtils.isEmpty(label)) {
            codes = new int[] {
                (int)label.charAt(0)
            };

            if (output == null) {
                output = label.toString();
            }
        }

        allowRepeat = a.getBoolean(KeyboardAttrs.keyShowPopup, false);

        // The popup keyboard is built right away, when popups are enabled (the default) and a
        // nonzero resource id is set.
        if (a.getBoolean(KeyboardAttrs.keyPopupEnabled, true) && popupResId != 0) {
            popupKeys = new Keyboard(res, popupResId).getKeysByRow();
        }

        // Must come after every read, because the TypedArray cannot be used once recycled.
        a.recycle();
    }
    
    @Override
    public String toString() {
        return "Key [text=" + output + ", x=" + x + ", y=" + y + "]";
    }
}
