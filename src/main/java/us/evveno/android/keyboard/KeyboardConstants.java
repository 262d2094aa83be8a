package us.evveno.android.keyboard;

/**
 * Negative codes are control keys handled by KeyboardController. Any other code is inserted as a
 * character.
 */
public final class KeyboardConstants {
    public static final String TAG_PANEL = "Panel";

    public static final String TAG_ROW = "Row";

    public static final String TAG_KEY = "Key";

    /**
     * Key value for backspace
     */
    public static final int KEYCODE_DELETE = -5;

    /**
     * Key value for alt
     */
    public static final int KEYCODE_ALT = -6;

    /**
     * Key value for shift
     */
    public static final int KEYCODE_SHIFT = -1;

    /**
     * Key value for panel change
     */
    public static final int KEYCODE_PANEL_CHANGE = -2;

    /**
     * Key value for cancel
     */
    public static final int KEYCODE_CANCEL = -3;

    /**
     * Key values for cursor moves
     */
    public static final int KEYCODE_CURSOR_LEFT = -7;

    public static final int KEYCODE_CURSOR_RIGHT = -8;

    /**
     * Key value for enter (line feed)
     */
    public static final int KEYCODE_ENTER = 10;

    /**
     * KeyboardController accepts this code and takes no action.
     */
    public static final int KEYCODE_TOPVIEW_INPUT = -100;
}
