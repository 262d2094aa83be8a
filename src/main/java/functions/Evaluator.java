package functions;

import java.util.Collection;

import app.expression.CalcContext;
import app.expression.Expression;

/**
 * Child context: starts with a copy of the parent's variables and shares its enabled flag, so
 * bindings made here (function parameters, iteration and integration variables) do not reach the
 * parent. Functions and the result are looked up in the parent.
 */
public class Evaluator extends CalcContext {

	protected final CalcContext parent;

	public Evaluator(CalcContext parent) {
		this.parent = parent;
		copyFrom(parent);
	}

	@Override
	public void defineFunction(UserFunction function) {
		parent.defineFunction(function);
	}

	@Override
	public UserFunction findFunction(String id) {
		return parent.findFunction(id);
	}

	@Override
	public Collection<UserFunction> getFunctions() {
		return parent.getFunctions();
	}

	@Override
	public Expression getResult() {
		return parent.getResult();
	}
}
