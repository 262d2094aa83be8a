/*
 * A numeric list that applies arithmetic item by item, printed with square brackets by default.
 * With a scalar operand, each operation maps over the items. With another collection, it forms
 * every pair, looping over the other collection first, so the result has count() * other.count()
 * items. Results are rebuilt through withItems, which copies into a new list and keeps this
 * vector's brackets. A one-item vector simplifies to its item.
 */
package math.expr.collection;

import calc.numeric.AbstractNumber;

import app.parser.ParseInfo;

import java.util.ArrayList;
import java.util.List;

import app.expression.Expression;
import expr2.ExpressionEquality;

public class ExpressionVector extends AbstractNumber implements ExpressionCollection {

	@Override
	public ParseInfo getParseInfo() {
		return null;
	}

	protected List<AbstractNumber> items;

	protected String open, close;

	public ExpressionVector(AbstractNumber item) {
		open = "[";
		close = "]";

		this.items = new ArrayList<>();
		this.items.add(item);
	}

	/**
	 * A shallow copy: the list is new, but the element objects are shared.
	 */
	protected static ExpressionVector copyOf(List<? extends AbstractNumber> items, String open, String close) {
		List<AbstractNumber> copiedItems = new ArrayList<>();
		for (AbstractNumber item : items) {
			copiedItems.add(item);
		}
		return new ExpressionVector(copiedItems, open, close);
	}

	@Override
	public AbstractNumber multiply2(AbstractNumber value) {
		// A product of every pair, not element by element: [1, 2] * [10, 20] yields [10, 20, 20,
		// 40], grouped by the other operand's items. Each item is first passed through z.coerce
		// before the multiplication.
		if (value instanceof ExpressionCollection) {
			final ExpressionCollection collection = (ExpressionCollection) value;
			final List<AbstractNumber> items = new ArrayList<>(count() * collection.count());
			for (AbstractNumber z : collection.getItems()) {
				for (AbstractNumber item : this.items) {
					items.add(z.coerce(item).multiply2(z));
				}
			}
			return withItems(items);
		} else {
			final List<AbstractNumber> items = new ArrayList<>(count());
			for (AbstractNumber item : this.items) {
				// With a scalar, each item goes through value.coerce and is then multiplied,
				// keeping the item count and order.
				items.add(value.coerce(item).multiply2(value));
			}
			return withItems(items);
		}
	}

	@Override
	public AbstractNumber negate2() {
		final List<AbstractNumber> items = new ArrayList<>(count());
		for (AbstractNumber item : this.items) {
			items.add(item.negate2());
		}
		return withItems(items);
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
			return withItems(items);
		} else {
			final List<AbstractNumber> items = new ArrayList<>(count());
			for (AbstractNumber item : this.items) {
				items.add(value.coerce(item).power(value));
			}
			return withItems(items);
		}
	}

	@Override
	public boolean isInexact() {
		return false;
	}

	@Override
	public AbstractNumber simplify2() {
		// A one-item vector collapses to its simplified item; empty and longer vectors stay as
		// they are.
		if (count() == 1) {
			return items.get(0).simplify2();
		} else {
			return this;
		}
	}

	@Override
	public int signum2() {
		// The sign is taken from the first item only; an empty vector reports 0.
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
			return withItems(items);
		} else {
			final List<AbstractNumber> items = new ArrayList<>(count());
			for (AbstractNumber item : this.items) {
				items.add(value.coerce(item).subtract2(value));
			}
			return withItems(items);
		}
	}

	@Override
	public AbstractNumber coerce(AbstractNumber z) {
		// Collections pass through unchanged; a scalar becomes a one-item vector with square
		// brackets.
		if (z instanceof ExpressionCollection) {
			return z;
		} else {
			return new ExpressionVector(z);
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
			return withItems(items);
		} else {
			final List<AbstractNumber> items = new ArrayList<>(count());
			for (AbstractNumber item : this.items) {
				items.add(value.coerce(item).add2(value));
			}
			return withItems(items);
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
			return withItems(items);
		} else {
			final List<AbstractNumber> items = new ArrayList<>(count());
			for (AbstractNumber item : this.items) {
				items.add(value.coerce(item).divide2(value));
			}
			return withItems(items);
		}
	}

	@Override
	public boolean structurallyEquals(AbstractNumber value) {
		if (value instanceof ExpressionCollection) {
			// List.equals compares in order with each element's equals; numericallyEquals below
			// goes through ExpressionEquality instead.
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
		sb.append(open);

		boolean first = true;
		for (Expression item : items) {
			if (!first) {
				sb.append(", ");
			}
			sb.append(item.format2(approx));
			first = false;
		}

		sb.append(close);
		return sb.toString();
	}

	@Override
	public Expression simplify() {
		return simplify2();
	}

	/**
	 * Keeps the given list itself, without the copy that withItems makes.
	 */
	public ExpressionVector(List<AbstractNumber> items) {
		open = "[";
		close = "]";
		this.items = items;
	}

	/**
	 * Keeps the list and both delimiters as given.
	 */
	public ExpressionVector(List<AbstractNumber> items, String open, String close) {
		this.items = items;
		this.open = open;
		this.close = close;
	}

	@Override
	public ExpressionVector withItems(List<? extends AbstractNumber> items) {
		return copyOf(items, open, close);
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
		return items;
	}

	@Override
	public int precedence() {
		return 190;
	}
}
