/*
 * Implements a dialog preference that stores a colour as a hex string and displays it. The default
 * string captured from XML in onGetDefaultValue is later compared with the formatted colour in
 * setColor to decide whether to show a summary. Calling notifyChanged rebinds the view, and
 * onBindViewHolder then tints the swatch with the current colour.
 */
package us.evveno.android.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceViewHolder;

import us.evveno.android.arithm.R;

public class ColorPreference extends DialogPreference {
    /**
     * The raw default string from XML, set in onGetDefaultValue. It stays null when no default is
     * given.
     */
    private String colorValue;
    private int color;

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPreference();
    }

    private void applyColorFilter(View view) {
        if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(color);
        }
    }

    protected void initPreference() {
        setLayoutResource(R.layout.color_preference);
        setWidgetLayoutResource(R.layout.color_widget);
    }

    public void setColor(final int color) {
        this.color = color;
        // Only the low 24 bits are formatted, e.g. 0xFFFF0000 becomes "#FF0000". The equality test
        // is exact, so a default written as "#ff0000" or with an alpha part never matches and the
        // summary still appears.
        final String colorStr = "#" + formatHexColor(color);
        // The default value shows no summary
        if (colorStr.equals(colorValue)) {
            setSummary(null);
        } else {
            setSummary(colorStr);
        }
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        applyColorFilter(holder.findViewById(R.id.colorSwatch));
    }

    @Override
    protected void onSetInitialValue(final Object defaultValue) {
        // The persisted string wins over the default. Color.parseColor throws
        // IllegalArgumentException on text it cannot parse.
        final String hexColor = getPersistedString((String) defaultValue);
        final int color = Color.parseColor(hexColor);
        setColor(color);
    }

    private static String formatHexColor(final int color) {
        // Masking drops the alpha byte, and %06X pads with zeros and uses uppercase, e.g. 0x0000FF
        // prints as "0000FF".
        return String.format("%06X", color & 0xffffff);
    }

    @Override
    protected Object onGetDefaultValue(final TypedArray a, final int index) {
        // Preference calls this before onSetInitialValue, which is why colorValue is already set
        // when setColor compares against it.
        colorValue = a.getString(index);
        return colorValue;
    }
}
