/*
 * Binary "+" node that adds numbers, matrices or a mix of the two. evaluate computes both operands
 * and then dispatches on their runtime value types. simplify dispatches on the operands'
 * expression classes and otherwise rebuilds the node from the simplified operands. Both strategies
 * are static singletons, so they can also be called directly without a node.
 */
package operators;

import expr.Sum;

import calc.numeric.AbstractNumber;

import app.expression.CalcContext;
import app.expression.Callable2;
import app.expression.Expression;
import app.expression.Expression.ValueType;
import app.expression.ExpressionException;

import app.matrix.AbstractMatrix;
import app.matrix.MatrixExpr;
import app.matrix.MatrixOps;

import app.parser.ParseRange;

import expr2.Addition;

public class AddOperator extends BinaryOperator implements Addition<Expression,Callable2> {
	/**
	 * Both sides are evaluated left first, and then the pair of value types picks the arithmetic.
	 */
	public static final BinaryFactory<Expression,Callable2> EVALUATOR = new BinaryFactory<Expression,Callable2>() {
		@Override
		public Callable2 create(Expression left, Expression right, CalcContext context) throws ExpressionException {
			Callable2 ln = left.evaluate(context);
			Callable2 rn = right.evaluate(context);
			ValueType lt = ln.type(), rt = rn.type();

			// Number plus Number uses the scalar adder. Every case involving a matrix goes through
			// an overload of scalarAdd.compute, with the scalar side unwrapped by asNumber.
			if (lt == ValueType.Number) {
				if (rt == ValueType.Number)
					return Sum.adder.combine((AbstractNumber) ln, (AbstractNumber) rn);
				else if (rt == ValueType.Matrix)
					return app.matrix.Addition.scalarAdd.compute(ln.asNumber(), (AbstractMatrix) rn, context);
			} else if (lt == ValueType.Matrix) {
				if (rt == ValueType.Number)
					return app.matrix.Addition.scalarAdd.compute((AbstractMatrix) ln, rn.asNumber(), context);
				else if (rt == ValueType.Matrix)
					return app.matrix.Addition.scalarAdd.compute((AbstractMatrix) ln, (AbstractMatrix) rn, context);
			}

			// Any pair not matched above, for example Matrix plus Any, fails here, with both types
			// named in the message.
			throw new ExpressionException("Unsupported type: " + lt + "|" + rt);
		}
	};

	/**
	 * Simplification never throws for an unmatched type pair and falls back to an unsimplified "+"
	 * node instead.
	 */
	public static final BinaryOp<Expression> SIMPLIFIER = new BinaryOp<Expression>() {
		@Override
		public Expression apply(Expression left, Expression right) throws ExpressionException {
			Expression ln = left.simplify(), rn = right.simplify();

			// The class tests look at the original operands. The scalar-scalar and matrix-matrix
			// branches pass the simplified forms, while the mixed branches pass the original
			// operands and lift the scalar side with MatrixOps.toMatrix.
			if (left instanceof expr.Expression) {
				if (right instanceof expr.Expression) {
					return Sum.simplifier.apply((expr.Expression) ln, (expr.Expression) rn);
				} else if (right instanceof MatrixExpr) {
					return app.matrix.Addition.matrixAdd.apply(MatrixOps.toMatrix(left), (MatrixExpr) right);
				}
			} else if (left instanceof MatrixExpr) {
				if (right instanceof expr.Expression) {
					return app.matrix.Addition.matrixAdd.apply((MatrixExpr) left, MatrixOps.toMatrix(right));
				} else if (right instanceof MatrixExpr)
					return app.matrix.Addition.matrixAdd.apply((MatrixExpr) ln, (MatrixExpr) rn);
			}

			// Keeps the addition as a node but with simplified children, so later passes see the
			// reduced operands.
			return new AddOperator(ln,rn);
		}
	};

	public AddOperator(Expression l, Expression r) {
		super(l, r);
	}

	public AddOperator(Expression l, Expression r, ParseRange range) {
		super(l, r, range);
	}

	/**
	 * Called by BinaryOperator.substitute when an operand changed. It drops the parse range.
	 */
	@Override
	protected Expression create(Expression newLeft, Expression newRight) {
		return new AddOperator(newLeft, newRight);
	}

	@Override
	public Expression simplify() throws ExpressionException { return SIMPLIFIER.apply(left, right); }

	@Override
	public Callable2 evaluate(CalcContext context) throws ExpressionException {
		return EVALUATOR.create(left, right, context);
	}

	@Override
	public String getOperator() {
		return "+";
	}

	/**
	 * Below the 130 and 140 used by ComparisonOperator and EqualityOperator.
	 */
	@Override
	public int precedence() { return 120; }
}
