/*
 * Implements a dialog preference holding an integer that is stored as a string. It reads minValue,
 * maxValue and entries from XML attributes, initialises from the persisted string or the default,
 * and shows the value as the summary.
 */
package us.evveno.android.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import us.evveno.android.arithm.R;

public class NumberPickerPreference extends DialogPreference {

    private int minValue;
    private int maxValue;
    private String[] entries;
    private int value;

    public NumberPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPickerPreference);
        // Both bounds default to 0 when the attribute is absent.
        minValue = a.getInt(R.styleable.NumberPickerPreference_minValue, 0);
        maxValue = a.getInt(R.styleable.NumberPickerPreference_maxValue, 0);
        final CharSequence[] entriesArray = a.getTextArray(R.styleable.NumberPickerPreference_entries);
        // entries stays null when the attribute is missing; otherwise each CharSequence is copied
        // as a String.
        if (entriesArray != null) {
            entries = new String[entriesArray.length];
            for (int i = 0; i < entriesArray.length; i++) {
                entries[i] = entriesArray[i].toString();
            }
        }
        // The TypedArray has to be recycled after reading, and every value is already copied into
        // fields by this point.
        a.recycle();
    }

    public void setValue(final int value) {
        this.value = value;
        setSummary(Integer.toString(value));
        notifyChanged();
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        if (defaultValue == null) {
            // With no XML default, minValue is used instead, e.g. 3 becomes "3" below.
            defaultValue = minValue;
        }
        // The value is persisted as text, e.g. "5" parses to 5. Text that is not an integer makes
        // parseInt throw NumberFormatException.
        setValue(Integer.parseInt(getPersistedString(defaultValue.toString())));
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Returns an Integer, falling back to minValue if the attribute is not an integer, so
        // onSetInitialValue receives a number whose toString is the decimal text.
        return a.getInt(index, minValue);
    }
}
