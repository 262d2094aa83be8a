/*
 * Holds one equation's source text along with its editing and drawing state: horizontal shift,
 * selection range and mask, ascent and descent, layout, render and caret styles, and error
 * decoration. The text cannot change after construction. The copy constructors build an entry for
 * new text while keeping the earlier entry's shift, selection and metrics, so this view state
 * survives an edit. Each instance is an item of a Listable list.
 */
package app.flow;

import android.text.TextUtils;

import app.expression.Expression;
import app.license.ErrorInfo;
import app.parser.ParseInfo;
import state.Term;
import app.input.Listable;

import math.layout.DataRow;
import math.layout.MathBox;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public class Equation implements Listable {

    /**
     * Fixed at construction; new text needs a new Equation, such as one made through a copy
     * constructor.
     */
    private final String expression;
    private boolean visible = true;
    private boolean locked = false;
    private boolean wrap = true;
    /**
     * Reset to true by setLayout, so a new layout turns auto sizing back on even after
     * setAutoSize(false).
     */
    private boolean autoSize = true;

    private float shiftX;
    /**
     * Text indices of the selection; equal start and end mean a plain caret with no range.
     */
    private int selectionStart;
    private int selectionEnd;
    private List<MathBox> children = new ArrayList<>();
    private Expression layout;
    private DataRow renderStyle;
    private Term caretStyle;
    private ErrorInfo decoration;
    private String label;
    private Term beginEdge;
    private app.workspace.Expression template;
    /**
     * The copy constructors hand this same BitSet object on, so a change made through one entry
     * shows in the other.
     */
    private BitSet selectionMask = new BitSet();
    private float ascent;
    private float descent;
    private List<ParseInfo> annotations;

    /**
     * Starts with a caret at index 0, zero shift and metrics, no template, and all flags at their
     * defaults.
     */
    public Equation(String expression) {
        this.expression = expression;
    }

    public void setLayout(Expression layout) {
        this.layout = layout;
        // Any new layout brings auto sizing back on.
        this.autoSize = true;
    }

    /**
     * Keeps the old entry's template, shift, selection, mask and metrics. Layout, children,
     * styles, decoration and label start empty again and the flags return to their defaults.
     * Selection indices are not fitted to the length of updatedExpr.
     */
    public Equation(String updatedExpr, Equation old) {
        this.expression = updatedExpr;
        this.template = old.template;
        this.shiftX = old.shiftX;
        this.selectionStart = old.selectionStart;
        this.selectionEnd = old.selectionEnd;
        this.selectionMask = old.selectionMask;
        this.ascent = old.ascent;
        this.descent = old.descent;
    }

    /**
     * The workspace expression's single selection value becomes both bounds, so selection 4 gives
     * start 4 and end 4; the mask starts as a new empty BitSet.
     */
    public Equation(app.workspace.Expression expression) {
        this.template = expression;
        this.expression = expression.text;
        this.shiftX = expression.offsetX;
        this.selectionStart = expression.selection;
        this.selectionEnd = expression.selection;
    }

    /**
     * Text and template come from the workspace expression, while shift, selection, mask and
     * metrics come from old. The workspace expression's own offset and selection are therefore not
     * used.
     */
    public Equation(app.workspace.Expression expression, Equation old) {
        this.template = expression;
        this.expression = expression.text;
        shiftX = old.shiftX;
        selectionStart = old.selectionStart;
        selectionEnd = old.selectionEnd;
        selectionMask = old.selectionMask;
        ascent = old.ascent;
        descent = old.descent;
    }

    public void setRenderStyle(DataRow renderStyle) {
        this.renderStyle = renderStyle;
    }

    public void setSelectionEnd(int selectionEnd) {
        this.selectionEnd = selectionEnd;
    }

    public void setSelectionStart(int selectionStart) {
        this.selectionStart = selectionStart;
    }

    public void setShiftX(float shiftX) {
        this.shiftX = shiftX;
    }

    public void setDescent(float descent) {
        this.descent = descent;
    }

    public BitSet getSelectionMask() {
        return selectionMask;
    }

    public app.workspace.Expression getTemplate() {
        return template;
    }

    public ErrorInfo getDecoration() {
        return decoration;
    }

    public float getAscent() {
        return ascent;
    }

    public List<MathBox> getChildren() {
        return children;
    }

    public Term getCaretStyle() {
        return caretStyle;
    }

    public Expression getLayout() {
        return layout;
    }

    public DataRow getRenderStyle() {
        return renderStyle;
    }

    public int getSelectionEnd() {
        return selectionEnd;
    }

    public int getSelectionStart() {
        return selectionStart;
    }

    public float getShiftX() {
        return shiftX;
    }

    public String getExpression() {
        return expression;
    }

    public float getDescent() {
        return descent;
    }

    /**
     * Null and the empty string both count as having no label.
     */
    public boolean hasLabel() {
        return !TextUtils.isEmpty(label);
    }

    public boolean isWrap() {
        return wrap;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isAutoSize() {
        return autoSize;
    }

    public void setDecoration(ErrorInfo decoration) {
        this.decoration = decoration;
    }

    public void setAscent(float ascent) {
        this.ascent = ascent;
    }

    public void setChildren(List<MathBox> children) {
        this.children = children;
    }

    /**
     * Gives only the raw text, without any of the view state.
     */
    @Override
    public String toString() {
        return expression;
    }

    public void setWrap(boolean wrap) {
        this.wrap = wrap;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setAutoSize(boolean autoSize) {
        this.autoSize = autoSize;
    }

    public void setAnnotations(List<ParseInfo> annotations) {
        this.annotations = annotations;
    }

    public void setCaretStyle(Term caretStyle) {
        this.caretStyle = caretStyle;
    }

    public void setBeginEdge(Term beginEdge) {
        this.beginEdge = beginEdge;
    }

}
