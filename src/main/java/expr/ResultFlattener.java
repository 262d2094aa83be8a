/*
 * Evaluates an operand and applies simplifyItem to the result. When the result is an
 * ExpressionCollection, each item is simplified on its own. Items that themselves become
 * collections are spliced in one level deep, and everything is gathered into a new
 * SortedExpressionSet. A non-collection result is simplified as a single item. Subclasses supply
 * simplifyItem.
 */
package expr;

import app.expression.CalcContext;
import app.expression.ExpressionException;
import calc.numeric.AbstractNumber;
import expr2.AbstractUnary;
import java.util.ArrayList;
import java.util.List;
import math.expr.collection.ExpressionCollection;
import math.expr.collection.SortedExpressionSet;

public abstract class ResultFlattener implements AbstractUnary.UnaryFactory<Expression, AbstractNumber> {

    @Override
    public AbstractNumber create(Expression operand, CalcContext ctx) throws ExpressionException {
        AbstractNumber result = operand.evaluate(ctx);
        if (result instanceof ExpressionCollection) {
            ExpressionCollection coll = (ExpressionCollection) result;
            List<AbstractNumber> items = new ArrayList<>();
            for (AbstractNumber item : coll.getItems()) {
                AbstractNumber value = simplifyItem(item);
                if (value instanceof ExpressionCollection) {
                    // Flattening goes one level only: the nested collection's items are added as
                    // they are, without another simplifyItem pass.
                    items.addAll(((ExpressionCollection) value).getItems());
                }
                else {
                    items.add(value);
                }
            }
            return new SortedExpressionSet(items);
        }
        else {
            return simplifyItem(result);
        }
    }

    public abstract AbstractNumber simplifyItem(AbstractNumber item) throws ExpressionException;
}
