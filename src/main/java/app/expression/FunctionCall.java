/*
 * Represents a call to a user-defined function with an argument list. evaluate computes each
 * argument in the caller's context, binds the results to the function's parameters in a fresh
 * Evaluator context wrapped around the caller's, and evaluates the function there. unwrapBody
 * instead inlines the arguments into the first body expression by substitution. isSimpleCall tells
 * whether the body is a single numeric expression.
 */
package app.expression;

import expr2.ExpressionEquality;
import expr2.ListCall;
import functions.Evaluator;
import functions.UserFunction;
import app.matrix.MatrixExpr;
import app.matrix.MatrixOps;
import app.parser.ParseOperation;

import java.util.ArrayList;
import java.util.List;

/**
 * A user-defined function call in an expression.
 */
public class FunctionCall extends ListCall<Expression, Callable2> {

	protected UserFunction function;

	public FunctionCall(UserFunction function, List<Expression> args) {
		super(function.getName(), args);
		this.function = function;
	}

	@Override
	protected boolean isEqualTo(ListCall<?,?> expr2) {
		// Exact equality compares argument lists with List.equals, while isSimilarTo below uses
		// ExpressionEquality.equalLists.
		return expr2 instanceof FunctionCall
				&& this.name.equals(expr2.getName())
				&& (this.args == null ? ((FunctionCall)expr2).args == null :
					this.args.equals(((FunctionCall)expr2).args));
	}

	@Override
	public Expression substitute(Variable target, Expression image) throws ExpressionException {
		if (this.args == null || this.args.size() == 0)
			return this;
		// A new call is built even when no argument changed, and the function reference itself is
		// never substituted into.
		List<Expression> newArgs = new ArrayList<Expression>();
		for (Expression arg: this.args) {
			newArgs.add(arg.substitute(target, image));
		}
		return new FunctionCall(function, newArgs);
	}

	@Override
	protected boolean isSimilarTo(ListCall<?,?> expr2) {
		return expr2 instanceof FunctionCall
				&& this.name.equals(expr2.getName())
				&& (this.args == null ? ((FunctionCall)expr2).args == null :
					ExpressionEquality.equalLists(this.args, ((FunctionCall)expr2).args));
	}

	public Callable2 evaluate(CalcContext c) throws ExpressionException {
		if (this.args == null)
			throw new ExpressionException();
		List<Callable2> params = new ArrayList<Callable2>(this.args.size());
		for (Expression arg: this.args) {
			params.add(arg.evaluate(c));
		}
		CalcContext context = new Evaluator(c);
		List<Variable> paramNames = function.getParameters();
		// Parameters are bound by position: a missing argument is bound to an EmptyExpression, and
		// arguments beyond the parameter count are ignored. Example: f(a, b) called with one
		// argument binds b to an empty expression.
		for (int i = 0; i < paramNames.size(); i++) {
			Expression v;
			if (i >= params.size()) {
				v = new EmptyExpression();
			} else {
				v = params.get(i);
			}
			Variable var = paramNames.get(i);
			// Matrix-valued arguments are bound under the template form of the parameter rather
			// than the plain variable.
			if (v instanceof MatrixExpr) {
				var = var.toTemplate();
			}
			context.setVariable(var, v);
		}
		return function.evaluate(context);
	}

	/**
	 * Returns whether the special case applies that the body of the function is a single
	 * numeric expression
	 */
	public boolean isSimpleCall() {
		List<Expression> body = function.getBody(null);
		return body.size() == 1 && body.get(0) instanceof expr.Expression;
	}

	/**
	 * Gets the first body expression of the function and substitutes the call's
	 * arguments for the function parameters
	 */
	public expr.Expression unwrapBody() throws ExpressionException {
		List<Expression> body = function.getBody(null);
		expr.Expression expr = MatrixOps.toExpression(body.get(0));
		if (this.args != null && this.args.size() > 0) {
			List<Variable> vars = function.getParameters();
			// Only as many parameters as there are arguments are substituted. A parameter passed
			// as itself is skipped, since substituting it would change nothing.
			int count = Math.min(this.args.size(), vars.size());
			for (int i = 0; i < count; i++) {
				Variable var = vars.get(i);
				Expression arg = this.args.get(i);
				if (!var.equalsExpr(arg)) {
					expr = expr.substitute(var, arg);
				}
			}
		}
		return expr;
	}

	public FunctionCall(UserFunction function, List<Expression> args, ParseOperation info) {
		super(function.getName(), args, info);
		this.function = function;
	}

	public Expression simplify() throws ExpressionException {
		return this;
	}

	public ValueType type() {
		return ValueType.Any;
	}

}
