/*
 * Base for functions that reduce a list of argument expressions to a single number. Evaluation
 * flattens every argument into one list of real values, expanding an argument that wraps a matrix
 * into its elements, and passes that list to the subclass's compute. Subclasses also supply
 * withArguments, which substitution and simplification use to rebuild the same function around new
 * arguments.
 */
package app.stats;

import expr.Expression;
import expr.ExpressionWrapper;
import calc.numeric.AbstractNumber;
import calc.numeric.RealNumber;
import app.expression.CalcContext;
import app.expression.Expression.ValueType;
import app.expression.ExpressionException;
import app.expression.Variable;
import app.limit.LimitPoint;
import app.limit.LimitValue;
import app.matrix.AbstractMatrix;
import app.parser.ParseOperation;
import expr2.ListCall;

import java.util.ArrayList;
import java.util.List;

public abstract class AggregateFunction extends ListCall<Expression, AbstractNumber> implements Expression {

	public AggregateFunction(String name, List<Expression> args) {
		super(name, args);
	}

	public AggregateFunction(String name, List<Expression> args, ParseOperation op) {
		super(name, args, op);
	}

	@Override
	public Expression differentiate(Variable var) throws ExpressionException {
		throw new ExpressionException("Not supported");
	}

	/**
	 * Substitutes into each argument in order and rebuilds through withArguments, so per-instance
	 * settings such as a subclass's sample flag carry over to the new call.
	 */
	@Override
	public Expression substitute(Variable var, app.expression.Expression expr) throws ExpressionException {
		List<Expression> nargs = new ArrayList(args.size());
		for (Expression arg : args) {
			nargs.add(arg.substitute(var, expr));
		}
		return withArguments(nargs);
	}

	/**
	 * Must return a new instance of the same function over the given arguments; substitute and
	 * simplify2 rely on it keeping any per-instance setting.
	 */
	protected abstract AggregateFunction withArguments(List<Expression> args);

	@Override
	public Expression simplify2() throws ExpressionException {
		if (args == null)
			throw new ExpressionException();

		// evaluated right away when every simplified argument is a real number
		boolean normal = true;
		List<Expression> nargs = new ArrayList(args.size());
		for (Expression arg : args) {
			Expression arg2 = arg.simplify2();
			if (arg2 instanceof RealNumber == false)
				normal = false;
			nargs.add(arg2);
		}
		// With an empty argument list normal stays true and evaluate then throws, so simplifying
		// an empty call fails rather than returning the call.
		AggregateFunction fg = withArguments(nargs);
		if (normal) {
			// The call is evaluated with a null context only once every argument is already a real
			// number; for example sum(1, 2) becomes 3, while sum(x, 2) comes back as a rebuilt
			// call over the simplified arguments.
			AbstractNumber val = fg.evaluate(null);
			return val;
		} else
			return fg;
	}

	@Override
	public app.expression.Expression simplify() throws ExpressionException {
		return simplify2();
	}

	@Override
	public ValueType type() {
		return ValueType.Number;
	}

	@Override
	public AbstractNumber evaluate(CalcContext ctx) throws ExpressionException {
		// An empty argument list is rejected here, before compute sees anything.
		if (args == null || args.size() == 0)
			throw new ExpressionException();
		// Arguments are flattened in order into one list, so max(1, v), where v wraps a
		// three-element vector, computes over four values.
		ArrayList<RealNumber> nums = new ArrayList<RealNumber>(args.size());
		for (Expression arg : args) {
			collectArg(ctx, nums, arg);
		}
		return compute(nums);
	}

	protected abstract AbstractNumber compute(List<RealNumber> nums) throws ExpressionException;

	/**
	 * A wrapped argument is expanded element by element; any other argument must evaluate to a
	 * real number, or the whole call fails with an ExpressionException.
	 */
	protected void collectArg(CalcContext ctx, List<RealNumber> nums, Expression arg) throws ExpressionException {
		if (arg instanceof ExpressionWrapper) {
			collectRange(ctx, nums, (ExpressionWrapper) arg);
		} else {
			AbstractNumber val = arg.evaluate(ctx);

			if (arg instanceof ExpressionWrapper) {
				collectRange(ctx, nums, (ExpressionWrapper) arg);
				return;
			}

			if (!(val instanceof RealNumber))
				throw new ExpressionException("Expected real value");

			nums.add((RealNumber) val);
		}

	}

	// expands a wrapped matrix expression into its real elements
	protected void collectRange(CalcContext ctx, List<RealNumber> nums, ExpressionWrapper arg)
			throws ExpressionException {
		app.expression.Expression expr = arg.getInner();
		if (!(expr instanceof app.matrix.MatrixExpr))
			throw new ExpressionException("Not supported: " + expr);
		app.matrix.MatrixExpr vec = (app.matrix.MatrixExpr) expr;
		AbstractMatrix res = vec.evaluateWith(ctx);
		// Null elements of the evaluated matrix are skipped, so they neither count toward the
		// result nor fail the real-value check.
		for (Expression x : res) {
			if (x != null) {
				AbstractNumber n = x.evaluate(ctx);
				if (!(n instanceof RealNumber))
					throw new ExpressionException("Expected real value");
				nums.add((RealNumber) n);
			}
		}
	}

	@Override
	public LimitValue render(LimitPoint pt) throws ExpressionException {
		throw new ExpressionException("Not supported");
	}
}
