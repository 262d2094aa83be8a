/*
 * Parses a list of equation items into expression layouts for MathML output, chaining one Term
 * state per item. prepare skips the leading items that are not visible, taking their stored caret
 * styles as the starting state. It then parses every remaining item, giving each a child of the
 * previous state. A successful parse stores the layout and location annotations and marks the item
 * not visible. A failure stores an error decoration instead.
 */
package app.arithm.ui;

import android.util.Log;

import app.expression.Expression;
import app.expression.ExpressionException;
import app.flow.Equation;
import app.flow.Typesetter;
import app.license.AppFlags;
import app.license.ErrorInfo;
import app.license.Logger2;
import app.mathml.ExpressionRenderer;
import app.mathml.StackedArithmeticRenderer;
import app.parser.Parser;

import state.Term;

import calc.format.FormatOptions;

import java.util.List;

public class MathLoader extends Typesetter {

    private final ExpressionRenderer converter;
    private final FormatOptions parser;

    public MathLoader(String language, String mathvariant) {
        // These format options, set to MathML with output enabled, are passed to every Parser this
        // loader creates.
        this.parser = new FormatOptions();
        this.parser.setFormat(FormatOptions.Format.MATHML);
        this.parser.setOutputEnabled(true);
        converter = new StackedArithmeticRenderer(language, mathvariant);
    }

    @Override
    public boolean prepare(List<Equation> items, Term initialState) {
        // The index is shared by both loops: the first finds the first visible item, and the
        // second resumes parsing from there.
        int i = 0, n = items.size();
        Term currentState = initialState;
        for (; i < n; i++) {
            Equation item = items.get(i);
            if (item.isVisible()) {
                break;
            }
            currentState = item.getCaretStyle();
        }
        currentState.link(initialState);
        Logger2.info("ArithmMathLoader", "parse first=" + i);
        for (; i < n; i++) {
            currentState = parseItem(items.get(i), currentState);
            // Parsing stops with false as soon as initialState reports an error, and later items
            // are left unparsed.
            if (initialState.hasError()) {
                return false;
            }
        }
        return true;
    }

    public Term parseItem(Equation item, Term currentState) {
        String text = item.getExpression();
        // A child state is created for every item, including blank and failing ones, so each item
        // gets its own state in the chain.
        Term newState = currentState.child();
        if (text != null && text.trim().length() > 0) {
            try {
                Parser parser = new Parser(newState, this.parser);
                Expression expr = parser.parse(text);
                item.setBeginEdge(currentState);
                item.setCaretStyle(newState);
                item.setAnnotations(parser.getLocations());
                item.setLayout(expr);
                item.setDecoration(null);
                // Successfully parsed items become not visible, so a later prepare starts past
                // them.
                item.setVisible(false);
                item.setWrap(false);
                if (AppFlags.debug) {
                    Logger2.info("ArithmMathLoader", "parsed==" + expr.toString());
                }
            } catch (ExpressionException | RuntimeException ee) {
                Log.e("ArithmMathLoader", ee.getMessage(), ee);
                ErrorInfo errorInfo = new ErrorInfo(text, ee);
                item.setBeginEdge(currentState);
                item.setCaretStyle(newState);
                item.setAnnotations(null);
                item.setLayout(null);
                item.setDecoration(errorInfo);
                item.setWrap(false);
            }
        } else {
            item.setBeginEdge(currentState);
            item.setCaretStyle(newState);
            item.setAnnotations(null);
            item.setLayout(null);
            item.setDecoration(null);
            item.setWrap(false);
        }
        return newState;
    }

    @Override
    public boolean advance(List<Equation> items, Term initialState, int startIndex) {
        return false;
    }

    @Override
    public Term newState() {
        return new Term();
    }

    @Override
    public ExpressionRenderer createRenderer() {
        return converter;
    }
}
