/*
 * Builds a fenced row whose children are the left delimiter, then either the single item or a
 * nested row that interleaves the items with separator operators, then the right delimiter. With
 * no items only the two delimiters remain and separators stays null. When the row's span is
 * present and enabled, the constructor also assigns text positions and style flags to the
 * delimiters and separators, working from the span's start, end and side flags.
 */
package math.layout;

import java.util.ArrayList;
import java.util.List;

import app.mathml2.MathColor;
import math.metrics.BoxMetrics;

/**
 * A row enclosed by a left and a right delimiter, with separators between its items.
 */
public class SeparatedRow extends DataRow {
    private OperatorBox left;
    private OperatorBox right;
    private DataRow separators;

    public SeparatedRow(Layouter layouter, List<MathBox> items, OperatorBox left, OperatorBox right,
                        String separator, AttributeDictionary opDict) {
        super(layouter);
        this.left = left;
        this.right = right;
        children = new ArrayList<MathBox>();
        children.add(left);
        if (items.size() > 1) {
            separators = new DataRow(new Layouter());
            separators.children = new ArrayList<MathBox>();

            // Parse the separator specification beforehand.
            String sep;
            // No specification means a comma; spaces are stripped, so "; ," reads as ";,".
            if (separator == null)
                sep = ",";
            else
                sep = separator.replace(" ", "");

            for (int i = 0; i < items.size(); i++) {
                if (i > 0) {
                    String sCode;
                    // The separator before item i is character i-1, and once the characters run
                    // out the last one repeats. For example, ",;" with 4 items gives ",", ";" and
                    // ";".
                    // An empty specification gives empty separators, keeping the alternation.
                    if (sep.isEmpty())
                        sCode = "";
                    else if (i <= sep.length())
                        sCode = sep.substring(i - 1, i);
                    else
                        sCode = sep.substring(sep.length() - 1);
                    // Each separator is looked up as an infix operator and built with largeOp set
                    // on the looked-up attributes.
                    OperatorBox.OperatorForm form = OperatorBox.OperatorForm.Infix;
                    LayoutAttributes laSep = opDict.lookup(sCode, form);
                    laSep.largeOp = true;
                    OperatorBox separator1 = new OperatorBox(laSep, sCode, form);
                    separators.children.add(separator1);
                }
                separators.children.add(items.get(i));
            }
            separators.finishLayout();
            children.add(separators);
        } else if (items.size() == 1) {
            children.add(items.get(0));
        }
        children.add(right);

        if (span != null && span.enabled) {
            // override the colors and spans of the delimiters
            if (span.leftSide) {
                Attributes attrs = left.attributes;
                if (attrs.textColor == null)
                    attrs.textColor = MathStyleState.defaultColor;
                // A start of -1 leaves the left delimiter's span as it was. Otherwise it gets an
                // empty span at start, and the index in its flags is end - 1 when the right side
                // is not included, else end; with end 5 and no right side the index part is 4 <<
                // 12.
                if (span.start != -1) {
                    left.span = new BoxMetrics(span.start, span.start);
                    // flag bits combined with the glyph index shifted left by 12
                    if (!span.rightSide) {
                        left.span.styleFlags = 0x06000000
                                | ((span.end - 1) << 12);
                    } else {
                        left.span.styleFlags = 0x06000000
                                | (span.end << 12);
                    }
                }
            } else if (left.span == null) {
                // Without the left side, the delimiter covers the one position [start, start + 1],
                // unless it already has a span.
                left.span = new BoxMetrics(span.start, span.start + 1);
                if (span.resetLeftColor)
                    left.attributes.textColor = MathStyleState.defaultColor;
                left.span.leftSpacing = span.leftSpacing;
            }
            if (span.rightSide) {
                Attributes attrs = right.attributes;
                if (attrs.textColor == null)
                    attrs.textColor = MathStyleState.defaultColor;
                // Mirrors the left side: an empty, fixed span at end whose style and class flags
                // carry start + 1 when the left side is not included, else start.
                if (span.end != -1) {
                    right.span = new BoxMetrics(span.end, span.end);
                    right.span.fixed = true;
                    if (!span.leftSide) {
                        right.span.styleFlags = right.span.classFlags = 0x09000000
                                | ((span.start + 1) << 12);
                    } else {
                        right.span.styleFlags = right.span.classFlags = 0x09000000
                                | (span.start << 12);
                    }
                }
            } else if (right.span == null) {
                // Without the right side, the delimiter covers [end - 1, end].
                right.span = new BoxMetrics(span.end - 1, span.end);
                if (span.resetRightColor)
                    right.attributes.textColor = MathStyleState.defaultColor;
                right.span.rightSpacing = span.rightSpacing;
            }
            // Hiding runs after the spans are assigned and makes both delimiters transparent as
            // well as flagging their spans.
            if (span.hidden) {
                left.span.hidden = true;
                right.span.hidden = true;
                left.attributes.textColor = MathColor.TRANSPARENT;
                right.attributes.textColor = MathColor.TRANSPARENT;
            }


            if (separators != null) {
                // each separator spans from the end of the item before it to the start of the item after it
                for (int i = 1; i < separators.children.size(); i += 2) {
                    // Children alternate item, separator, item, so odd indices hold the
                    // separators; three items give five children and separators at 1 and 3. A
                    // separator is skipped when either neighbour has no span.
                    BoxMetrics m1 = separators.children.get(i - 1).getSpan();
                    BoxMetrics m2 = separators.children.get(i + 1).getSpan();
                    if (m1 == null || m2 == null)
                        continue;
                    ((OperatorBox) separators.children.get(i)).span = new BoxMetrics(m1.end, m2.start);
                }
            }
        }
    }


    @Override
    public boolean isBlank() {
        // Never blank, even without items, since the delimiters are always children.
        return false;
    }

    public OperatorBox getRight() {
        return right;
    }

    public OperatorBox getLeft() {
        return left;
    }


    public DataRow getSeparators() {
        return separators;
    }
}
