/*
 * Sorts the real values its arguments flatten to and returns them as a Vector, so the result of
 * this call is a matrix rather than a number. The argument flattening mirrors the aggregate
 * functions: a wrapped matrix argument is expanded into its elements, and every other argument
 * must evaluate to a real number. Simplification evaluates the call at once when all arguments
 * simplify to real numbers, and otherwise rebuilds it through withArguments.
 */
package app.stats;

import expr.Expression;
import expr.ExpressionWrapper;
import calc.numeric.AbstractNumber;
import calc.numeric.RealNumber;
import app.expression.Callable2;
import app.expression.CalcContext;
import app.expression.Expression.ValueType;
import app.expression.ExpressionException;
import app.expression.Variable;
import app.matrix.AbstractMatrix;
import app.matrix.MatrixExpr;
import app.matrix.Vector;
import app.parser.ParseOperation;
import expr2.ListCall;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SortFunction extends ListCall<Expression, AbstractMatrix> implements MatrixExpr {

	public SortFunction(List<Expression> args) {
		super("sort", args);
	}

	public SortFunction(List<Expression> args, ParseOperation op) {
		super("sort", args, op);
	}

	/**
	 * Rebuilds the call over new arguments for substitute and simplify. The copy has no
	 * ParseOperation.
	 */
	protected SortFunction withArguments(List<Expression> args) {
		return new SortFunction(args);
	}

	@Override
	public ValueType type() {
		return ValueType.Matrix;
	}

	@Override
	public MatrixExpr substitute(Variable var, app.expression.Expression expr) throws ExpressionException {
		// Substitutes into every argument in order and wraps the results in a new sort call.
		List<Expression> nargs = new ArrayList(args.size());
		for (Expression arg : args) {
			nargs.add(arg.substitute(var, expr));
		}
		return withArguments(nargs);
	}

	@Override
	public MatrixExpr simplify() throws ExpressionException {
		if (args == null)
			throw new ExpressionException();

		boolean normal = true;
		List<Expression> nargs = new ArrayList(args.size());
		for (Expression arg : args) {
			// Each argument is simplified with simplify2, and normal records whether all of them
			// came out as real numbers.
			Expression arg2 = arg.simplify2();
			if (arg2 instanceof RealNumber == false)
				normal = false;
			nargs.add(arg2);
		}
		SortFunction fg = withArguments(nargs);
		// Only all-real arguments are evaluated with a null context, so sort(3, 1, 2) becomes the
		// vector (1, 2, 3). With an empty argument list normal stays true and evaluateWith throws.
		if (normal) {
			AbstractMatrix val = fg.evaluateWith(null);
			return val;
		} else
			return fg;
	}

	@Override
	public Callable2 evaluate(CalcContext ctx) throws ExpressionException {
		// Delegates to evaluateWith, so both entry points share one result path.
		return evaluateWith(ctx);
	}

	@Override
	public AbstractMatrix evaluateWith(CalcContext ctx) throws ExpressionException {
		// A missing or empty argument list throws before any value is collected.
		if (args == null || args.size() == 0)
			throw new ExpressionException();
		ArrayList<RealNumber> nums = new ArrayList<RealNumber>(args.size());
		for (Expression arg : args) {
			collectArg(ctx, nums, arg);
		}
		return compute(nums);
	}

	@Override
	public AbstractMatrix evaluateDefault() throws ExpressionException {
		// Evaluates with a null context, which suits arguments that need no variable values.
		return evaluateWith(null);
	}

	/**
	 * A wrapped argument is expanded element by element. Any other argument must evaluate to a
	 * real number, or the whole call fails.
	 */
	protected void collectArg(CalcContext ctx, List<RealNumber> nums, Expression arg) throws ExpressionException {
		if (arg instanceof ExpressionWrapper) {
			collectRange(ctx, nums, (ExpressionWrapper) arg);
			return;
		}
		AbstractNumber val = arg.evaluate(ctx);
		if (!(val instanceof RealNumber))
			throw new ExpressionException("Expected real value");
		nums.add((RealNumber) val);
	}

	protected void collectRange(CalcContext ctx, List<RealNumber> nums, ExpressionWrapper arg)
			throws ExpressionException {
		app.expression.Expression expr = arg.getInner();
		if (!(expr instanceof MatrixExpr))
			throw new ExpressionException("Not supported: " + expr);
		MatrixExpr vec = (MatrixExpr) expr;
		AbstractMatrix res = vec.evaluateWith(ctx);
		// Null elements of the evaluated matrix are skipped and add nothing to the sorted result.
		for (Expression x : res) {
			if (x != null) {
				AbstractNumber n = x.evaluate(ctx);
				if (!(n instanceof RealNumber))
					throw new ExpressionException("Expected real value");
				nums.add((RealNumber) n);
			}
		}
	}

	protected AbstractMatrix compute(List<RealNumber> nums) {
		// Sorts by the natural ordering of RealNumber, ascending, so equal values sit next to each
		// other.
		Collections.sort(nums);
		return new Vector(nums);
	}
}
