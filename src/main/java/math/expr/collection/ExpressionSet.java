/*
 * A delimited sequence of expressions with configurable brackets and separator. Instances come
 * from the two factories, a bare list with a separator or a braced comma list, and grow through
 * add. substitute builds a new set with the same settings. Equality compares items in order,
 * either exactly or through ExpressionEquality, and evaluate always throws.
 */
package math.expr.collection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.expression.CalcContext;
import app.expression.Callable2;
import app.expression.Expression;
import app.expression.ExpressionException;
import app.expression.Variable;
import expr2.ExpressionEquality;

public class ExpressionSet implements Expression {

	protected List<Expression> items;
	protected String open, close, separator;
	protected boolean reduced, inline;

	public static ExpressionSet withSeparator(String separator) {
		ExpressionSet set = new ExpressionSet();
		set.items = new ArrayList<Expression>();
		set.open = null;
		set.close = null;
		set.separator = separator;
		set.reduced = false;
		set.inline = false;
		return set;
	}

	public static ExpressionSet ofElements(Expression... elements) {
		ExpressionSet set = new ExpressionSet();
		set.items = new ArrayList<Expression>(Arrays.asList(elements));
		set.open = "{";
		set.close = "}";
		set.separator = ",";
		set.reduced = false;
		set.inline = false;
		return set;
	}

	@Override
	public ValueType type() {
		return ValueType.Set;
	}

	@Override
	public boolean equalsExpr(Expression other) {
		if (other instanceof ExpressionSet) {
			return sameItems((ExpressionSet) other);
		} else {
			return false;
		}
	}

	@Override
	public Expression substitute(Variable variable, Expression substitution) throws ExpressionException {
		List<Expression> newItems = new ArrayList<Expression>();
		for (Expression item : items) {
			newItems.add(item.substitute(variable, substitution));
		}

		ExpressionSet set = new ExpressionSet();
		set.items = newItems;
		set.open = open;
		set.close = close;
		set.separator = separator;
		set.reduced = reduced;
		set.inline = inline;
		return set;
	}

	@Override
	public int hashCode() {
		return items.hashCode();
	}

	@Override
	public String toString() {
		return format2(false);
	}

	/**
	 * Pairwise and order-sensitive: {1, 2} and {2, 1} are not equal here.
	 */
	protected boolean sameItems(ExpressionSet other) {
		final int size = items.size();
		if (size != other.items.size()) {
			return false;
		}
		for (int i = 0; i < size; i++) {
			if (!items.get(i).equalsExpr(other.items.get(i))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isEquivalent(Expression other) {
		if (other instanceof ExpressionSet) {
			ExpressionSet otherSet = (ExpressionSet) other;
			return ExpressionEquality.equalLists(items, otherSet.items);
		} else {
			return false;
		}
	}

	@Override
	public String format2(boolean approx) {
		StringBuilder sb = new StringBuilder();
		if (open != null) {
			sb.append(open);
		}

		boolean first = true;
		for (Expression item : items) {
			if (!first) {
				if (separator != null) {
					sb.append(separator);
					if (",".equals(separator)) {
						sb.append(" ");
					}
				} else {
					sb.append(" ");
				}
			}
			sb.append(item.format2(approx));
			first = false;
		}
		if (close != null) {
			sb.append(close);
		}
		return sb.toString();
	}

	@Override
	public int precedence() {
		// An unbracketed, non-inline set with one item takes that item's precedence and with more
		// items gets 10; bracketed or inline sets rank 190.
		if (!inline && (open == null || close == null)) {
			if (items.size() == 1) {
				return items.get(0).precedence();
			}
			return 10;
		} else {
			return 190;
		}
	}

	/**
	 * Leaves every field unset; the factories fill all of them, and substitute copies them.
	 */
	protected ExpressionSet() {
	}

	/**
	 * Changes this set in place and returns it for chaining; both factories create an ArrayList,
	 * so additions are accepted.
	 */
	public ExpressionSet add(Expression item) {
		items.add(item);
		return this;
	}

	public List<Expression> getItems() {
		return items;
	}

	@Override
	public Expression simplify() {
		return this;
	}

	@Override
	public Callable2 evaluate(CalcContext calcContext) throws ExpressionException {
		throw new ExpressionException("ExpressionSet");
	}
}
