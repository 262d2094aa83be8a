/*
 * Holds a braced group of expressions that simplify() tries to reduce to numbers. A group starts
 * either from expressions in items or from numbers in resolvedItems. When every item becomes a
 * number, simplify moves the numbers to resolvedItems, clears items and sorts by
 * ComplexValue.COMPARATOR, unless setSortOrder was called first. evaluatedItems keeps the per-item
 * outcome of the last pass. getResultItems prefers resolved numbers, then evaluated items, then
 * the raw inputs.
 */
package math.expr.collection;

import calc.numeric.AbstractNumber;
import calc.numeric.ComplexValue;

import app.expression.CalcContext;
import app.expression.Expression;
import app.expression.ExpressionException;
import app.expression.Variable;

import calc.format.FormatOptions;

import solver.EquationSolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ExpressionGroup {

	protected Variable context;
	protected boolean preserveForm;
	protected boolean valid;
	protected boolean changed;

	protected List<expr.Expression> items;

	protected List<expr.Expression> fallbackItems;

	protected List<expr.Expression> evaluatedItems;

	protected List<AbstractNumber> resolvedItems;

	protected List<Expression> sortOrder;

	protected String open, close;

	public ExpressionGroup(Variable context, boolean preserveForm, List<expr.Expression> items) {
		this.context = context;
		this.preserveForm = preserveForm;
		this.items = items;
		open = "{";
		close = "}";
	}

	public ExpressionGroup(Variable context, boolean preserveForm, List<expr.Expression> items, List<expr.Expression> fallbackItems) {
		this.context = context;
		this.preserveForm = preserveForm;
		this.items = items;
		this.fallbackItems = fallbackItems;
		open = "{";
		close = "}";
	}

	public ExpressionGroup(Variable context, expr.Expression... items) {
		this.context = context;
		this.items = Arrays.asList(items);
		open = "{";
		close = "}";
	}

	public ExpressionGroup(Variable context, boolean preserveForm, expr.Expression... items) {
		this.context = context;
		this.preserveForm = preserveForm;
		this.items = Arrays.asList(items);
		open = "{";
		close = "}";
	}

	public ExpressionGroup(Variable context, boolean preserveForm, AbstractNumber... items) {
		this.context = context;
		this.preserveForm = preserveForm;
		this.resolvedItems = Arrays.asList(items);
		open = "{";
		close = "}";
	}

	/**
	 * Returns true when some item's text changed, and clears valid when an item cannot be
	 * evaluated. A group built from numbers is only sorted and reported unchanged. A group that
	 * already has resolved numbers is left alone.
	 */
	public boolean simplify(FormatOptions formatOptions) throws ExpressionException {
		if (items == null) {
			if (resolvedItems != null && sortOrder == null) {
				Collections.sort(resolvedItems, ComplexValue.COMPARATOR);
			}
			valid = true;
			return false;
		}
		if (resolvedItems != null) {
			return false;
		}

		int count = items.size();
		// set when every item ends up as a number and the items can move to resolvedItems
		boolean success = false;
		final AbstractNumber[] resolvedSubs = new AbstractNumber[count];
		// This local array shadows the field; it gathers each item's evaluated form for
		// evaluatedItems, while this.items keeps the inputs except where written back below.
		final expr.Expression[] items = new expr.Expression[count];
		changed = false;
		valid = true;
		EquationSolver solver = new EquationSolver(formatOptions);
		evaluation:
		{
			if (!preserveForm) {
				boolean converted = false;
				success = true;
				for (int i = 0; i < count; i++) {
					expr.Expression item = this.items.get(i);
					// Items that are already numbers only get the decimal conversion; converted
					// records whether any conversion changed an item's form.
					if (item instanceof AbstractNumber) {
						resolvedSubs[i] = solver.toDecimal((AbstractNumber) item, preserveForm);
						if (!resolvedSubs[i].equalsExpr(item)) {
							converted = true;
						}
						items[i] = resolvedSubs[i];
						continue;
					}
					item = item.simplify2();
					if (item instanceof AbstractNumber) {
						AbstractNumber decNum = solver.toDecimal((AbstractNumber) item, preserveForm);
						if (!decNum.equalsExpr(item)) {
							converted = true;
						}
						// A lone item gets the solver's result formatting when options are given;
						// with several items the plain decimal form is kept.
						if (count == 1) {
							if (formatOptions != null) {
								resolvedSubs[i] = solver.formatResult(decNum, false, true);
								if (!decNum.numericallyEquals(resolvedSubs[i])) {
									converted = true;
								}
							} else {
								resolvedSubs[i] = solver.normalizeExpression(decNum);
							}
						} else {
							resolvedSubs[i] = decNum;
						}
						items[i] = resolvedSubs[i];
						// When the number prints like the input, it replaces the input slot, so
						// the success path can cast every slot to AbstractNumber; otherwise the
						// group counts as changed and unresolved.
						if (resolvedSubs[i].toString().equals(this.items.get(i).toString())) {
							this.items.set(i, resolvedSubs[i]);
							continue;
						}
						changed = true;
					} else {
						if (!item.toString().equals(this.items.get(i).toString())) {
							changed = true;
						}
						items[i] = item;

						// A non-numeric item that still evaluates in a fresh CalcContext stores
						// its value in resolvedSubs but keeps the group unresolved; if evaluation
						// throws, the group becomes invalid.
						try {
							resolvedSubs[i] = solver.toDecimal(solver.evaluateNumeric(item, new CalcContext()), preserveForm);
							changed = true;
							success = false;
							converted = true;
							continue;
						} catch (ExpressionException e) {
							valid = false;
						}
					}
					success = false;
				}
				// preserveForm now records whether any decimal conversion changed an item, which
				// steers the next call and simplifiedCopy.
				preserveForm = converted;
			} else {
				// Each non-number is evaluated and written back into this.items. On the first
				// failure, the remaining inputs are copied so evaluatedItems has no null slots,
				// and the labeled break skips setting success.
				for (int i = 0; i < count; i++) {
					expr.Expression item = this.items.get(i);
					items[i] = item;
					if (!(item instanceof AbstractNumber)) {
						try {
							AbstractNumber number = solver.toDecimal(solver.evaluateNumeric(item, new CalcContext()), preserveForm);
							this.items.set(i, number);
							items[i] = number;
						} catch (ExpressionException e) {
							preserveForm = false;
							valid = false;
							for (int j = i + 1; j < count; j++) {
								items[j] = this.items.get(j);
							}
							break evaluation;
						}
					}
				}
				success = true;
			}
		}
		evaluatedItems = Arrays.asList(items);
		// Every slot of this.items now holds a number, so the cast holds; once items is null,
		// later simplify calls only sort.
		if (success) {
			this.resolvedItems = new ArrayList<>();
			for (expr.Expression item : this.items) {
				this.resolvedItems.add((AbstractNumber) item);
			}
			this.items = null;
			if (sortOrder == null) {
				Collections.sort(resolvedItems, ComplexValue.COMPARATOR);
			}
		} else {
			// Per-item values are published only when something changed and every evaluation
			// succeeded; on that path every slot of resolvedSubs has been filled.
			if (changed && valid) {
				resolvedItems = Arrays.asList(resolvedSubs);
			}
		}
		return changed;
	}

	/**
	 * Simplifies each raw item into a new group that shares this group's context, fallbacks and
	 * delimiters; a group whose items are already cleared returns itself.
	 */
	public ExpressionGroup simplifiedCopy() throws ExpressionException {
		if (items == null) {
			return this;
		}
		List<expr.Expression> items = new ArrayList<>(this.items.size());
		for (expr.Expression item : this.items) {
			items.add(item.simplify2());
		}
		ExpressionGroup group = new ExpressionGroup(context, preserveForm && resolvedItems == null, items);
		group.fallbackItems = fallbackItems;
		group.open = open;
		group.close = close;
		return group;
	}

	public List<expr.Expression> getFallbackItems() {
		if (fallbackItems != null) {
			return fallbackItems;
		} else {
			return Collections.emptyList();
		}
	}

	public List<expr.Expression> getItems() {
		return items;
	}

	public List<AbstractNumber> getResolvedItems() {
		return resolvedItems;
	}

	/**
	 * Resolved numbers are copied into a fresh list; the other two cases return the stored list
	 * itself.
	 */
	public List<expr.Expression> getResultItems() {
		List<expr.Expression> items;
		if (resolvedItems != null) {
			items = new ArrayList<>();
			items.addAll(resolvedItems);
		} else if (evaluatedItems != null) {
			items = evaluatedItems;
		} else {
			items = this.items;
		}
		return items;
	}

	public Variable getContext() {
		return context;
	}

	public boolean isValid() {
		return valid;
	}

	public boolean isPreserveForm() {
		return preserveForm;
	}

	public void setSortOrder(List<Expression> sortOrder) {
		this.sortOrder = sortOrder;
	}

	public String format(boolean approx) {
		StringBuilder sb = new StringBuilder();
		if (open != null) {
			sb.append(open);
		}
		boolean first = true;
		// Raw items print while present; after full resolution the sorted numbers print instead.
		for (Expression item : items != null ? items : resolvedItems) {
			if (!first) {
				sb.append(", ");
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
	public String toString() {
		return format(false);
	}
}
