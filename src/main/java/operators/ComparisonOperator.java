/*
 * Binary node with a strict and a loose form that combines operands through product rules. Numbers
 * are multiplied, and matrix cases use element-wise or dot products. Strictness selects the
 * simplifier, the operator symbol and the precedence, but evaluation always goes through the same
 * EVALUATOR. Unmatched type pairs fail at evaluation but only leave a rebuilt node during
 * simplification.
 */
package operators;

import expr.BinaryRule;
import expr.ProductExpression;
import expr2.Subtraction;

import calc.numeric.AbstractNumber;

import app.expression.CalcContext;
import app.expression.Callable2;
import app.expression.Expression;
import app.expression.Expression.ValueType;
import app.expression.ExpressionException;

import app.matrix.AbstractMatrix;
import app.matrix.BinaryElementwiseOperator;
import app.matrix.MatrixExpr;
import app.matrix.MatrixOps;
import app.matrix.ProductOperation;

import app.parser.ParseRange;
import app.parser.SymbolTable;

public class ComparisonOperator extends BinaryOperator implements Subtraction<Expression,Callable2> {
	/**
	 * Shared by the strict and the loose form, since the evaluator has no strict flag.
	 */
	public static final BinaryFactory<Expression,Callable2> EVALUATOR = new ComparisonEvaluator();

	/**
	 * The strict simplifier reduces scalar pairs with ProductExpression.productRule.
	 */
	public static final BinaryOp<Expression> STRICT_SIMPLIFIER = new ComparisonSimplifier(true);

	/**
	 * The loose simplifier reduces scalar pairs with ProductExpression.quotientRule.
	 */
	public static final BinaryOp<Expression> LOOSE_SIMPLIFIER = new ComparisonSimplifier(false);

	protected boolean strict;

	public ComparisonOperator(Expression l, Expression r, boolean strict)
	{
		super(l, r);
		this.strict = strict;
	}

	public ComparisonOperator(Expression l, Expression r, ParseRange range)
	{
		super(l, r, range);
		// When built from the parser, the marked flag of the parse range decides strictness.
		this.strict = range.marked;
	}

	@Override
	public Expression simplify() throws ExpressionException {
		// Picks one of the two shared simplifiers by strictness.
		if (strict)
			return STRICT_SIMPLIFIER.apply(left, right);

		return LOOSE_SIMPLIFIER.apply(left, right);
	}

	@Override
	protected Expression create(Expression newLeft, Expression newRight) {
		// Keeps strictness when substitution rebuilds the node.
		return new ComparisonOperator(newLeft, newRight, strict);
	}

	@Override
	public Callable2 evaluate(CalcContext context) throws ExpressionException {
		return EVALUATOR.create(left, right, context);
	}

	@Override
	public String getOperator() {
		// Strict nodes print the DIVIDE symbol and loose nodes print OBELUS, both taken from the
		// symbol table.
		return (strict ? SymbolTable.DIVIDE : SymbolTable.OBELUS).getText();
	}

	/**
	 * Strict binds at 140 and loose at 130.
	 */
	@Override
	public int precedence() { return strict ? 140 : 130; }

	/**
	 * Simplification strategy fixed at construction. Only the scalar rule differs between the
	 * strict and loose forms, while the matrix operation is ProductOperation.elementwiseOp in
	 * both.
	 */
	public static final class ComparisonSimplifier implements BinaryOp<Expression> {
		private boolean strict;

		private BinaryElementwiseOperator scalarOp;
		private BinaryRule matrixOp;

		public ComparisonSimplifier(boolean strict) {
			this.strict = strict;

			if (strict) {
				scalarOp = ProductOperation.elementwiseOp;
				matrixOp = ProductExpression.productRule;
			} else {
				scalarOp = ProductOperation.elementwiseOp;
				matrixOp = ProductExpression.quotientRule;
			}
		}

		@Override
		public Expression apply(Expression left, Expression right) throws ExpressionException {
			Expression ln = left.simplify(), rn = right.simplify();

			// Branches on the classes of the original operands. Mixed cases lift the scalar side
			// with MatrixOps.toMatrix and apply the element-wise operation to the original
			// operands. Only the same-kind cases use the simplified forms.
			if (left instanceof expr.Expression) {
				if (right instanceof expr.Expression) {
					return matrixOp.apply((expr.Expression) ln, (expr.Expression) rn);
				} else if (right instanceof MatrixExpr) {
					return scalarOp.apply(MatrixOps.toMatrix(left), (MatrixExpr) right);
				}
			} else if (left instanceof MatrixExpr) {
				if (right instanceof expr.Expression) {
					return scalarOp.apply((MatrixExpr) left, MatrixOps.toMatrix(right));
				} else if (right instanceof MatrixExpr)
					return scalarOp.apply((MatrixExpr) ln, (MatrixExpr) rn);
			}

			// The fallback keeps the simplifier's own strictness along with the simplified
			// operands.
			return new ComparisonOperator(ln, rn, strict);
		}
	}

	/**
	 * Evaluates both sides. Two numbers are multiplied with ProductExpression.multiplier, and
	 * every case involving a matrix uses a ProductOperation.dotOp overload. Any other type pair
	 * throws with both type names in the message.
	 */
	public static final class ComparisonEvaluator implements BinaryFactory<Expression,Callable2> {
			@Override
			public Callable2 create(Expression left, Expression right, CalcContext context) throws ExpressionException {
			Callable2 ln = left.evaluate(context);
			Callable2 rn = right.evaluate(context);
			ValueType lt = ln.type(), rt = rn.type();

			if (lt == ValueType.Number) {
				if (rt == ValueType.Number)
					return ProductExpression.multiplier.combine((AbstractNumber) ln, (AbstractNumber) rn);
				else if (rt == ValueType.Matrix)
					return ProductOperation.dotOp.compute(ln.asNumber(), (AbstractMatrix) rn, context);
			} else if (lt == ValueType.Matrix) {
				if (rt == ValueType.Number)
					return ProductOperation.dotOp.compute((AbstractMatrix) ln, rn.asNumber(), context);
				else if (rt == ValueType.Matrix)
					return ProductOperation.dotOp.compute((AbstractMatrix) ln, (AbstractMatrix) rn, context);
			}

			throw new ExpressionException("Unsupported type: " + lt + "|" + rt);
		}
	}
}
