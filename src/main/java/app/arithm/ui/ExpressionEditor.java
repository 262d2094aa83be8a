/*
 * Edits a two-operand arithmetic expression such as "12+3" as two separate Editable buffers, one
 * per operand, with the operator kept aside. setItem splits an item's text into the buffers and
 * places the caret. Typed input passes through a decimal-digit key listener and this object's own
 * filter, and afterTextChanged corrects leading zeros and an empty buffer. commitEdit rebuilds
 * "arg1 op arg2" and pushes it to the view model together with the caret position. Caret positions
 * outside this class are in whole-string coordinates, where the second operand starts after arg1's
 * length plus one for the operator.
 */
package app.arithm.ui;

import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;

import app.flow.Equation;
import app.input.EditorInputFilter;
import app.workspace.ExpressionListViewModel;

import us.evveno.android.arithm.ArithmActivity;

public class ExpressionEditor extends EditorInputFilter implements KeyListener, TextWatcher {
    private final ExpressionListViewModel callback;
    private final Editable arg1Text;
    private final Editable arg2Text;
    private final DigitsKeyListener digitsListener;
    /**
     * True while splitOperands writes into the buffers, so afterTextChanged does not commit those
     * programmatic changes back.
     */
    private boolean updating;
    /**
     * Set when no item is selected. The filter then rejects all typed input.
     */
    private boolean disabled;
    private Equation currentItem;
    /**
     * Records whether the inherited editable field points at arg1Text. commitEdit uses it to
     * choose how to map the caret.
     */
    private boolean arg1Focused;
    private ArithmActivity.Operation operator = ArithmActivity.Operation.Add;
    private String operatorSymbol = "+";

    public ExpressionEditor(ExpressionListViewModel callback) {
        this.callback = callback;

        arg1Text = Editable.Factory.getInstance().newEditable("");
        arg2Text = Editable.Factory.getInstance().newEditable("");
        // The listener accepts unsigned decimal input: digits and a decimal point, with no sign.
        digitsListener = DigitsKeyListener.getInstance(false, true);
        // The inclusive-inclusive span over the empty buffer grows with inserted text, so this
        // object stays attached as a TextWatcher to the whole operand.
        arg1Text.setSpan(this, 0, arg1Text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        arg2Text.setSpan(this, 0, arg2Text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        Selection.setSelection(arg1Text, arg1Text.length());
        Selection.setSelection(arg2Text, arg2Text.length());

        // Digit filtering runs before this object's own filter.
        InputFilter[] filters = new InputFilter[]{digitsListener, this};
        appendFilters(arg1Text, filters);
        appendFilters(arg2Text, filters);

        editable = arg1Text;
        arg1Focused = true;
    }

    /**
     * Filters already present are kept and run before the appended ones.
     */
    private void appendFilters(Editable target, InputFilter... filters) {
        InputFilter[] existing = target.getFilters();
        if (existing != null && existing.length > 0) {
            InputFilter[] list = new InputFilter[existing.length + filters.length];
            System.arraycopy(existing, 0, list, 0, existing.length);
            System.arraycopy(filters, 0, list, existing.length, filters.length);
            target.setFilters(list);
        } else {
            target.setFilters(filters);
        }
    }

    /**
     * Operators are searched in the fixed order +, -, *, /, and only at positions above 0. So
     * "3*4+5" splits into "3*4" and "5", and "-5*2" splits at '*' into "-5" and "2". Text with no
     * such operator becomes "0+0".
     */
    private void splitOperands(String expression, int selection) {
        int index;
        if ((index = expression.indexOf('+')) > 0) {
            operator = ArithmActivity.Operation.Add;
            this.operatorSymbol = "+";
        } else if ((index = expression.indexOf('-')) > 0) {
            this.operator = ArithmActivity.Operation.Subtract;
            this.operatorSymbol = "-";
        } else if ((index = expression.indexOf('*')) > 0) {
            this.operator = ArithmActivity.Operation.Multiply;
            this.operatorSymbol = "*";
        } else if ((index = expression.indexOf('/')) > 0) {
            this.operator = ArithmActivity.Operation.Divide;
            this.operatorSymbol = "/";
        } else {
            index = 1;
            this.operator = ArithmActivity.Operation.Add;
            this.operatorSymbol = "+";
            expression = "0+0";
        }

        updating = true;
        arg1Text.replace(0, arg1Text.length(), expression.substring(0, index));
        arg2Text.replace(0, arg2Text.length(), expression.substring(index + 1));
        updating = false;

        if (selection >= 0) {
            // Only the low 12 bits of the stored selection are used, so the offset is in the range
            // 0 to 4095.
            int end = selection & 0xFFF;
            if (end <= arg1Text.length()) {
                Selection.setSelection(arg1Text, end);
                editable = arg1Text;
                arg1Focused = true;
            } else {
                // This subtracts arg1's length and one for the operator. Example: in "12+3" with
                // caret 4, the offset is 4 − 2 − 1 = 1, after the "3". Because end exceeds arg1's
                // length here, the offset is never negative.
                int offset = end - arg1Text.length() - 1;
                Selection.setSelection(arg2Text, Math.min(offset, arg2Text.length()));
                editable = arg2Text;
                arg1Focused = false;
            }
        } else {
            Selection.setSelection(arg1Text, arg1Text.length());
            Selection.setSelection(arg2Text, arg2Text.length());
            editable = arg1Text;
            arg1Focused = true;
        }
    }

    private void setSelectionClamped(Editable target, int start, int end) {
        start = Math.min(start & 0xFFF, target.length());
        end = Math.min(end & 0xFFF, target.length());
        Selection.setSelection(target, start, end);
    }

    @Override
    public void afterTextChanged(Editable ed) {
        if (updating) {
            return;
        }

        int n = ed.length();
        boolean modified = true;
        // An empty buffer becomes "0", a leading '.' gets a "0" prefix, and "05" loses its leading
        // zero while "0.5" is left alone. Each correction is itself a text change, so this pass
        // skips the commit.
        if (n == 0) {
            ed.insert(0, "0");
            // The insert can be rejected by the filters (for example when disabled), so the caret
            // is set only if text exists.
            if (ed.length() > 0) {
                Selection.setSelection(ed, 1);
            }
            modified = false;
        } else if (ed.charAt(0) == '.') {
            ed.insert(0, "0");
            modified = false;
        } else if (ed.charAt(0) == '0' && n > 1 && ed.charAt(1) != '.') {
            ed.delete(0, 1);
            modified = false;
        }
        if (modified) {
            commitEdit();
        }
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                               int dstart, int dend) {
        // A result from the inherited filter wins. Otherwise "" drops input while disabled, and
        // null accepts the source unchanged.
        CharSequence passed = super.filter(source, start, end, dest, dstart, dend);
        if (passed != null) {
            return passed;
        }
        if (disabled) {
            return "";
        }
        return null;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public int getInputType() {
        return digitsListener.getInputType();
    }

    @Override
    public boolean onKeyDown(View view, Editable text, int keyCode, KeyEvent event) {
        // All key handling is delegated to the digits listener. A null buffer returns false.
        return text != null && digitsListener.onKeyDown(view, text, keyCode, event);
    }

    @Override
    public boolean onKeyUp(View view, Editable content, int keyCode, KeyEvent event) {
        return content != null && digitsListener.onKeyUp(view, content, keyCode, event);
    }

    @Override
    public boolean onKeyOther(View view, Editable text, KeyEvent event) {
        return text != null && digitsListener.onKeyOther(view, text, event);
    }

    @Override
    public void clearMetaKeyState(View view, Editable content, int states) {
        if (content != null) {
            digitsListener.clearMetaKeyState(view, content, states);
        }
    }

    protected void commitEdit() {
        // The expression is pushed only when an item is selected and the rebuilt text differs from
        // the item's stored expression.
        String s = arg1Text.toString() + operatorSymbol + arg2Text.toString();
        Equation item = this.currentItem;
        if (item != null && !item.getExpression().equals(s)) {
            int selection = Selection.getSelectionEnd(editable);
            if (selection != -1 && !arg1Focused) {
                // This maps an arg2 caret to whole-string coordinates. Example: arg1 "12" with the
                // caret at 1 in arg2 gives 1 + 2 + 1 = 4.
                selection += arg1Text.length() + 1;
            }
            item.setSelectionStart(selection);
            item.setSelectionEnd(selection);
            callback.updateSelectedExpression(s, selection);
        }
    }

    public void setSelection(String part, int start, int end) {
        if ("arg1".equals(part)) {
            setSelectionClamped(arg1Text, start, end);
            editable = arg1Text;
            arg1Focused = true;
        } else if ("arg2".equals(part)) {
            // Incoming start and end are whole-string positions, so arg2 positions are shifted
            // back by arg1's length plus one. The item stores the unshifted values.
            setSelectionClamped(arg2Text, start - arg1Text.length() - 1, end - arg1Text.length() - 1);
            editable = arg2Text;
            arg1Focused = false;
        }
        // The item's selection is updated even when part is neither "arg1" nor "arg2".
        Equation item = currentItem;
        if (item != null) {
            item.setSelectionStart(start);
            item.setSelectionEnd(end);
        }
    }

    public void setItem(Equation item) {
        currentItem = item;
        // Clearing the item disables input and resets the operator to Add, but the buffers keep
        // their text.
        if (item == null) {
            disabled = true;
            this.operator = ArithmActivity.Operation.Add;
        } else {
            disabled = false;
            splitOperands(item.getExpression(), item.getSelectionEnd());
        }
    }

    public ArithmActivity.Operation getOperator() {
        return operator;
    }
}
