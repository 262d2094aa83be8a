/*
 * A numeric collection whose items are kept in ComplexValue.COMPARATOR order and printed in
 * braces. The list constructor copies and sorts, and every arithmetic result is built through it,
 * so each result is sorted again. As with the vector, a scalar operand maps over the items, and
 * another collection produces every pair of items. Duplicates are kept, since the items form a
 * sorted list that is never deduplicated.
 */
package math.expr.collection;

import calc.numeric.AbstractNumber;
import calc.numeric.ComplexValue;

import app.parser.ParseInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.expression.Expression;
import expr2.ExpressionEquality;

public class SortedExpressionSet extends AbstractNumber implements ExpressionCollection {

    @Override
    public ParseInfo getParseInfo() {
        return null;
    }

    protected List<AbstractNumber> items;

    /**
     * A single item needs no sorting; coerce uses this constructor to lift a scalar.
     */
    public SortedExpressionSet(AbstractNumber item) {
        this.items = new ArrayList<>();
        this.items.add(item);
    }

    @Override
    public AbstractNumber multiply2(AbstractNumber value) {
        if (value instanceof ExpressionCollection) {
            final ExpressionCollection collection = (ExpressionCollection) value;
            final List<AbstractNumber> items = new ArrayList<>(count() * collection.count());
            // Every pair (z, item) contributes one result: {1, 2} + {10, 20} gives four items, 11,
            // 12, 21 and 22, before the constructor sorts them.
            for (AbstractNumber z : collection.getItems()) {
                for (AbstractNumber item : this.items) {
                    items.add(z.coerce(item).multiply2(z));
                }
            }
            return new SortedExpressionSet(items);
        } else {
            final List<AbstractNumber> items = new ArrayList<>(count());
            for (AbstractNumber item : this.items) {
                items.add(value.coerce(item).multiply2(value));
            }
            // Mapping can reorder items, for example multiplying by a negative value, so the
            // sorting constructor restores comparator order.
            return new SortedExpressionSet(items);
        }
    }

    @Override
    public AbstractNumber negate2() {
        final List<AbstractNumber> items = new ArrayList<>(count());
        for (AbstractNumber item : this.items) {
            // Negation can reverse the order of the items, so the result is sorted again rather
            // than keeping this set's order.
            items.add(item.negate2());
        }
        return new SortedExpressionSet(items);
    }

    @Override
    public AbstractNumber power(AbstractNumber value) {
        if (value instanceof ExpressionCollection) {
            final ExpressionCollection collection = (ExpressionCollection) value;
            final List<AbstractNumber> items = new ArrayList<>(count() * collection.count());
            for (AbstractNumber z : collection.getItems()) {
                for (AbstractNumber item : this.items) {
                    items.add(z.coerce(item).power(z));
                }
            }
            return new SortedExpressionSet(items);
        } else {
            final List<AbstractNumber> items = new ArrayList<>(count());
            for (AbstractNumber item : this.items) {
                items.add(value.coerce(item).power(value));
            }
            return new SortedExpressionSet(items);
        }
    }

    @Override
    public boolean isInexact() {
        return false;
    }

    @Override
    public AbstractNumber simplify2() {
        // A one-item set collapses to its simplified item; empty and larger sets stay as sets.
        if (count() == 1) {
            return items.get(0).simplify2();
        } else {
            return this;
        }
    }

    @Override
    public int signum2() {
        // After sorting, the first item is the least by the comparator, and its sign stands for
        // the whole set; an empty set reports 0.
        if (items.size() > 0) {
            return items.get(0).signum2();
        } else {
            return 0;
        }
    }

    @Override
    public AbstractNumber subtract2(AbstractNumber value) {
        if (value instanceof ExpressionCollection) {
            final ExpressionCollection collection = (ExpressionCollection) value;
            final List<AbstractNumber> items = new ArrayList<>(count() * collection.count());
            for (AbstractNumber z : collection.getItems()) {
                for (AbstractNumber item : this.items) {
                    items.add(z.coerce(item).subtract2(z));
                }
            }
            return new SortedExpressionSet(items);
        } else {
            final List<AbstractNumber> items = new ArrayList<>(count());
            for (AbstractNumber item : this.items) {
                items.add(value.coerce(item).subtract2(value));
            }
            return new SortedExpressionSet(items);
        }
    }

    @Override
    public AbstractNumber coerce(AbstractNumber z) {
        // Collections pass through unchanged; a scalar becomes a one-item sorted set.
        if (z instanceof ExpressionCollection) {
            return z;
        } else {
            return new SortedExpressionSet(z);
        }
    }

    @Override
    public AbstractNumber add2(AbstractNumber value) {
        if (value instanceof ExpressionCollection) {
            final ExpressionCollection collection = (ExpressionCollection) value;
            final List<AbstractNumber> items = new ArrayList<>(count() * collection.count());
            for (AbstractNumber z : collection.getItems()) {
                for (AbstractNumber item : this.items) {
                    items.add(z.coerce(item).add2(z));
                }
            }
            return new SortedExpressionSet(items);
        } else {
            final List<AbstractNumber> items = new ArrayList<>(count());
            for (AbstractNumber item : this.items) {
                items.add(value.coerce(item).add2(value));
            }
            return new SortedExpressionSet(items);
        }
    }

    @Override
    public AbstractNumber divide2(AbstractNumber value) {
        if (value instanceof ExpressionCollection) {
            final ExpressionCollection collection = (ExpressionCollection) value;
            final List<AbstractNumber> items = new ArrayList<>(count() * collection.count());
            for (AbstractNumber z : collection.getItems()) {
                for (AbstractNumber item : this.items) {
                    items.add(z.coerce(item).divide2(z));
                }
            }
            return new SortedExpressionSet(items);
        } else {
            final List<AbstractNumber> items = new ArrayList<>(count());
            for (AbstractNumber item : this.items) {
                items.add(value.coerce(item).divide2(value));
            }
            return new SortedExpressionSet(items);
        }
    }

    @Override
    public boolean structurallyEquals(AbstractNumber value) {
        if (value instanceof ExpressionCollection) {
            // Compares against any ExpressionCollection, including a vector, in list order, so an
            // unsorted vector with the same items does not match.
            return items.equals(((ExpressionCollection) value).getItems());
        } else {
            return false;
        }
    }

    @Override
    public boolean numericallyEquals(AbstractNumber value) {
        if (value instanceof ExpressionCollection) {
            return ExpressionEquality.equalLists(items, ((ExpressionCollection) value).getItems());
        } else {
            return false;
        }
    }

    @Override
    public String format2(boolean approx) {
        StringBuilder sb = new StringBuilder();
        // Braces are fixed here, unlike a vector's configurable brackets.
        sb.append("{");

        boolean first = true;
        for (Expression item : items) {
            if (!first) {
                sb.append(", ");
            }
            sb.append(item.format2(approx));
            first = false;
        }

        sb.append("}");
        return sb.toString();
    }

    @Override
    public Expression simplify() {
        return simplify2();
    }

    /**
     * Copies the input before sorting, so the caller's list keeps its order.
     */
    public SortedExpressionSet(List<? extends AbstractNumber> items) {
        this.items = new ArrayList<>();
        this.items.addAll(items);
        Collections.sort(this.items, ComplexValue.COMPARATOR);
    }

    /**
     * withItems goes through this factory, so rebuilt collections are sorted sets.
     */
    protected static ExpressionCollection create(List<? extends AbstractNumber> items) {
        return new SortedExpressionSet(items);
    }

    @Override
    public int count() {
        return items.size();
    }

    @Override
    public int hashCode() {
        return items.hashCode();
    }

    @Override
    public List<AbstractNumber> getItems() {
        // Returns the internal sorted list itself, not a copy.
        return items;
    }

    @Override
    public int precedence() {
        return 190;
    }

    @Override
    public ExpressionCollection withItems(List<? extends AbstractNumber> items) {
        return create(items);
    }
}
