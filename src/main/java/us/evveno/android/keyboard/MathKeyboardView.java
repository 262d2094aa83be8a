/*
 * Keyboard view that sends a key whose first code is -3 to the action listener as code -100 with
 * null codes, consuming it. Every other key gets KeyboardView's normal handling.
 */
package us.evveno.android.keyboard;

import android.content.Context;
import android.util.AttributeSet;

public class MathKeyboardView extends KeyboardView {

    @Override
    protected boolean handleKey(Key key) {
        if (key.codes[0] == -3) {
            OnKeyboardActionListener listener = getOnKeyboardActionListener();
            listener.onKey(-100, null);
            return true;
        }
        return super.handleKey(key);
    }

    public MathKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
