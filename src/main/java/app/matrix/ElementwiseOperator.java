package app.matrix;

import app.expression.CalcContext;
import app.expression.ExpressionException;
import app.expression.Variable;
import app.limit.LimitPoint;
import app.limit.LimitValue;
import app.parser.ParseOperation;
import calc.numeric.AbstractNumber;
import expr.Expression;
import expr2.FunctionCall;

/**
 * Base of the named functions from a matrix to a scalar (det, rank, norm).
 */
public abstract class ElementwiseOperator extends FunctionCall<MatrixExpr, AbstractNumber> implements Expression {

	public ElementwiseOperator(String name, MatrixExpr operand) {
		super(name, operand);
	}

	public ElementwiseOperator(String name, MatrixExpr operand, ParseOperation info) {
		super(name, operand, info);
	}

	/** Rebuilds this function around a new operand. */
	protected abstract Expression wrapOperand(MatrixExpr operand);

	/** The simplified form for a simplified operand. */
	protected abstract Expression transformOperand(MatrixExpr operand) throws ExpressionException;

	/** The value for an evaluated matrix. */
	protected abstract AbstractNumber evaluate(AbstractMatrix m, CalcContext ctx) throws ExpressionException;

	/** The derivative for a concrete matrix. */
	protected abstract Expression applyWith(AbstractMatrix m, Variable var) throws ExpressionException;

	@Override
	public AbstractNumber evaluate(CalcContext ctx) throws ExpressionException {
		return evaluate(operand.evaluateWith(ctx), ctx);
	}

	@Override
	public Expression simplify2() throws ExpressionException {
		return transformOperand(operand.simplify());
	}

	@Override
	public Expression simplify() throws ExpressionException {
		return simplify2();
	}

	@Override
	public Expression substitute(Variable var, app.expression.Expression value) throws ExpressionException {
		MatrixExpr s = operand.substitute(var, value);
		if (s == operand) {
			return this;
		}
		return wrapOperand(s);
	}

	@Override
	public Expression differentiate(Variable var) throws ExpressionException {
		MatrixExpr s = operand.simplify();
		if (s instanceof AbstractMatrix) {
			return applyWith((AbstractMatrix) s, var);
		}
		throw new ExpressionException("Not differentiable: " + format2(false));
	}

	@Override
	public LimitValue render(LimitPoint lim) throws ExpressionException {
		// The limit is taken of the simplified form; an unreduced call has none.
		Expression s = simplify2();
		if (s instanceof ElementwiseOperator) {
			throw new ExpressionException("Not number expression");
		}
		return s.render(lim);
	}

	@Override
	public ValueType type() {
		return ValueType.Number;
	}
}
