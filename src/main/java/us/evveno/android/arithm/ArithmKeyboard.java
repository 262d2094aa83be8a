/*
 * Wraps the shared keyboard controller with the math_number layout and applies the user's
 * vibration and sound feedback settings.
 */
package us.evveno.android.arithm;

import android.content.SharedPreferences;
import android.view.View;

import us.evveno.android.keyboard.KeyboardController;
import us.evveno.android.keyboard.KeyboardView;

class ArithmKeyboard extends KeyboardController {


    /**
     * Both settings default to on; the view is also made visible, and nothing happens without a
     * view.
     */
    void applyFeedbackPreferences(SharedPreferences prefs) {
        if (view != null) {
            boolean v = prefs.getBoolean("vibrationFeedback", true);
            boolean s = prefs.getBoolean("soundFeedback", true);

			view.setVisibility(View.VISIBLE);
			view.setHapticFeedbackEnabled(v);
			view.setSoundEffectsEnabled(s);
        }
    }

    ArithmKeyboard(KeyboardView view) {
        super(view, new int[] {R.xml.math_number});
    }
}
