/*
 * Decides only when evaluating or simplifying which routine handles the operand pair, and prints
 * as "-" with precedence 120. evaluate runs EVALUATOR, which evaluates both operands and
 * dispatches on their runtime ValueType. simplify runs SIMPLIFIER, which simplifies both operands
 * and dispatches on their Java class. When no pair matches, evaluation throws, while
 * simplification keeps a new node of this class.
 */
package operators;

import expr.SubExpr;

import calc.numeric.AbstractNumber;

import app.expression.CalcContext;
import app.expression.Callable2;
import app.expression.Expression;
import app.expression.Expression.ValueType;
import app.expression.ExpressionException;

import app.matrix.AbstractMatrix;
import app.matrix.MatrixExpr;
import app.matrix.MatrixOps;
import app.matrix.SubtractExpr;

import app.parser.ParseRange;

import expr2.Multiplication;

/**
 * Generic difference left - right of operands whose kind is known only on evaluation.
 */
public class MultiplicationOperator extends BinaryOperator implements Multiplication<Expression,Callable2> {
	/**
	 * Both operands are evaluated before their types are checked, so an error in either operand
	 * surfaces first. Number with Number goes to SubExpr.subOp.combine; each pair that involves a
	 * Matrix goes to SubtractExpr.DIVIDE_OP.compute, with the Number side passed through asNumber.
	 */
	public static final BinaryFactory<Expression,Callable2> EVALUATOR = new BinaryFactory<Expression,Callable2>() {
		@Override
		public Callable2 create(Expression left, Expression right, CalcContext context) throws ExpressionException {
			Callable2 ln = left.evaluate(context);
			Callable2 rn = right.evaluate(context);
			ValueType lt = ln.type(), rt = rn.type();

			if (lt == ValueType.Number) {
				if (rt == ValueType.Number)
					return SubExpr.subOp.combine((AbstractNumber) ln, (AbstractNumber) rn);
				else if (rt == ValueType.Matrix)
					return SubtractExpr.DIVIDE_OP.compute(ln.asNumber(), (AbstractMatrix) rn, context);
			} else if (lt == ValueType.Matrix) {
				if (rt == ValueType.Number)
					return SubtractExpr.DIVIDE_OP.compute((AbstractMatrix) ln, rn.asNumber(), context);
				else if (rt == ValueType.Matrix)
					return SubtractExpr.DIVIDE_OP.compute((AbstractMatrix) ln, (AbstractMatrix) rn, context);
			}

			// Reached for every other pair, such as a Number beside a type that is neither Number
			// nor Matrix; the message shows the types as left|right.
			throw new ExpressionException("Unsupported type: " + lt + "|" + rt);
		}
	};

	public static final BinaryOp<Expression> SIMPLIFIER = new BinaryOp<Expression>() {
		@Override
		public Expression apply(Expression left, Expression right) throws ExpressionException {
			Expression ln = left.simplify(), rn = right.simplify();

			// A scalar expr.Expression beside a MatrixExpr is first turned into a matrix by
			// MatrixOps.toMatrix, so SUBTRACT_SIMPLIFIER always gets two matrices.
			if (ln instanceof expr.Expression) {
				if (rn instanceof expr.Expression) {
					return SubExpr.subSimplifier.apply((expr.Expression) ln, (expr.Expression) rn);
				} else if (rn instanceof MatrixExpr) {
					return SubtractExpr.SUBTRACT_SIMPLIFIER.apply(MatrixOps.toMatrix(ln), (MatrixExpr) rn);
				}
			} else if (ln instanceof MatrixExpr) {
				if (rn instanceof expr.Expression) {
					return SubtractExpr.SUBTRACT_SIMPLIFIER.apply((MatrixExpr) ln, MatrixOps.toMatrix(rn));
				} else if (rn instanceof MatrixExpr)
					return SubtractExpr.SUBTRACT_SIMPLIFIER.apply((MatrixExpr) ln, (MatrixExpr) rn);
			}

			// The node is kept, but it holds the simplified operands.
			return new MultiplicationOperator(ln, rn);
		}
	};

	public MultiplicationOperator(Expression l, Expression r) {
		super(l, r);
	}

	public MultiplicationOperator(Expression l, Expression r, ParseRange range) {
		super(l, r, range);
	}

	/**
	 * Uses the two-argument constructor, so the rebuilt node gets no ParseRange.
	 */
	@Override
	protected Expression create(Expression newLeft, Expression newRight) {
		return new MultiplicationOperator(newLeft, newRight);
	}

	@Override
	public Expression simplify() throws ExpressionException { return SIMPLIFIER.apply(left, right); }

	@Override
	public Callable2 evaluate(CalcContext context) throws ExpressionException {
		return EVALUATOR.create(left, right, context);
	}

	@Override
	public String getOperator() {
		return "-";
	}

	@Override
	public int precedence() { return 120; }
}
