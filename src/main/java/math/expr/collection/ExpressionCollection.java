/*
 * Common contract for numeric collections: read the items, count them, and rebuild the same kind
 * of collection from a new list.
 */
package math.expr.collection;

import calc.numeric.AbstractNumber;

import java.util.List;

import app.expression.Callable2;

public interface ExpressionCollection extends Callable2 {

    List<AbstractNumber> getItems();

    int count();

    ExpressionCollection withItems(List<? extends AbstractNumber> items);
}
