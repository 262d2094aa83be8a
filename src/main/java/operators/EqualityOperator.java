/*
 * Binary node with strict and negated flags. Numbers are multiplied, and matrices are combined by
 * relational or cross-product operations. The negated flag selects the simplifier and the
 * evaluator, and isSatisfied reports it. The strict flag affects only the printed operator and the
 * precedence. Each strategy is a shared static instance built from flags fixed at construction.
 */
package operators;

import expr.Product;
import expr2.Binary;
import expr2.Comparison;

import calc.numeric.AbstractNumber;

import app.expression.CalcContext;
import app.expression.Callable2;
import app.expression.Expression;
import app.expression.Expression.ValueType;
import app.expression.ExpressionException;

import app.matrix.AbstractMatrix;
import app.matrix.AbstractMatrixOp;
import app.matrix.BinaryElementwiseOperator;
import app.matrix.MatrixExpr;
import app.matrix.MatrixOps;
import app.matrix.RelationalExpr;

import app.parser.ParseRange;
import app.parser.SymbolTable;

public class EqualityOperator extends BinaryOperator implements Comparison<Expression,Callable2> {
	/**
	 * The evaluator pair differs only in its matrix operation: CROSS_PRODUCT here,
	 * ELEMENTWISE_CROSS_PRODUCT for the strict evaluator.
	 */
	public static final BinaryFactory<Expression,Callable2> EVALUATOR = new EqualityEvaluator(false);

	public static final BinaryFactory<Expression,Callable2> STRICT_EVALUATOR = new EqualityEvaluator(true);

	/**
	 * Both simplifiers are built with strict false. The second has negated true and so uses the
	 * element-wise relational operation.
	 */
	public static final BinaryOp<Expression> SIMPLIFIER = new EqualitySimplifier(false, false);

	public static final BinaryOp<Expression> STRICT_SIMPLIFIER = new EqualitySimplifier(false, true);

	/**
	 * Only getOperator and precedence read this field.
	 */
	protected boolean strict;
	/**
	 * Chooses between the two simplifiers and the two evaluators, and is what isSatisfied returns.
	 */
	protected boolean negated;

	public EqualityOperator(Expression l, Expression r, boolean strict, boolean negated) {
		super(l, r);
		this.strict = strict;
		this.negated = negated;
	}

	/**
	 * Another node counts as similar only when it is a Comparison whose isSatisfied equals this
	 * node's negated flag and whose left and right operands are each equivalent to this node's.
	 */
	@Override
	protected boolean isSimilarTo(Binary<?,?> other) {
		return other instanceof Comparison && negated == ((Comparison) other).isSatisfied() &&
			left.isEquivalent(other.getLeft()) && right.isEquivalent(other.getRight());
	}

	@Override
	public Expression simplify() throws ExpressionException {
		// The choice depends on negated alone, and strict plays no part.
		if (negated)
			return STRICT_SIMPLIFIER.apply(left, right);

		return SIMPLIFIER.apply(left, right);
	}

	@Override
	public Callable2 evaluate(CalcContext context) throws ExpressionException {
		// A negated node evaluates with the element-wise cross product, and any other node with
		// the plain cross product.
		if (negated)
			return STRICT_EVALUATOR.create(left, right, context);

		return EVALUATOR.create(left, right, context);
	}

	public EqualityOperator(Expression l, Expression r, ParseRange range)
	{
		super(l, r, range);
		// From the parser, the synthetic flag of the range sets strict and the closed flag sets
		// negated.
		this.strict = range.synthetic;
		this.negated = range.closed;
	}

	@Override
	protected Expression create(Expression newLeft, Expression newRight) {
		// Both flags carry over when substitution rebuilds the node.
		return new EqualityOperator(newLeft, newRight, strict, negated);
	}

	@Override
	public String getOperator() {
		// A strict node prints an empty operator. Otherwise a negated node prints DOT and a plain
		// one prints TIMES.
		return strict ? "" : (negated ? SymbolTable.DOT : SymbolTable.TIMES).getText();
	}

	@Override
	public int precedence() {
		// Strict binds at 140 and the others at 130, matching ComparisonOperator's two levels.
		if (strict)
			return 140;

		return 130;
	}

	@Override
	public boolean isSatisfied() {
		// Returns negated unchanged, and isSimilarTo compares this value across nodes.
		return negated;
	}

	/**
	 * The negated flag fixes the matrix operation: ELEMENTWISE_RELATIONAL when negated, RELATIONAL
	 * otherwise.
	 */
	public static final class EqualitySimplifier implements BinaryOp<Expression> {
		boolean strict, negated;
		BinaryElementwiseOperator operation;

		public EqualitySimplifier(boolean strict, boolean negated) {
			this.strict = strict;
			this.negated = negated;

			if (negated)
				operation = RelationalExpr.ELEMENTWISE_RELATIONAL;
			else
				operation = RelationalExpr.RELATIONAL;
		}

		@Override
		public Expression apply(Expression left, Expression right) throws ExpressionException {
			Expression ln = left.simplify(), rn = right.simplify();

			// Scalar pairs reduce through Product.simplifier. The mixed branches lift the original
			// scalar operand with MatrixOps.toMatrix, and only the matrix-matrix branch uses the
			// simplified forms.
			if (left instanceof expr.Expression) {
				if (right instanceof expr.Expression) {
					return Product.simplifier.apply((expr.Expression) ln, (expr.Expression) rn);
				} else if (right instanceof MatrixExpr) {
					return operation.apply(MatrixOps.toMatrix(left), (MatrixExpr) right);
				}
			} else if (left instanceof MatrixExpr) {
				if (right instanceof expr.Expression) {
					return operation.apply((MatrixExpr) left, MatrixOps.toMatrix(right));
				} else if (right instanceof MatrixExpr)
					return operation.apply((MatrixExpr) ln, (MatrixExpr) rn);
			}

			// The rebuilt node takes strict and negated from this simplifier, not from the node
			// being simplified.
			return new EqualityOperator(ln, rn, strict, negated);
		}
	}

	public static final class EqualityEvaluator implements BinaryFactory<Expression,Callable2> {
		boolean strict;
		AbstractMatrixOp operation;

		/**
		 * A strict evaluator uses the element-wise cross product on matrices, otherwise the plain
		 * cross product.
		 */
		public EqualityEvaluator(boolean strict) {
			this.strict = strict;

			if (strict)
				operation = RelationalExpr.ELEMENTWISE_CROSS_PRODUCT;
			else
				operation = RelationalExpr.CROSS_PRODUCT;
		}

		@Override
		public Callable2 create(Expression left, Expression right, CalcContext context) throws ExpressionException {
			Callable2 ln = left.evaluate(context);
			Callable2 rn = right.evaluate(context);
			ValueType lt = ln.type(), rt = rn.type();

			// Two numbers are multiplied with Product.multiplier. Each case involving a matrix
			// goes to the chosen operation, with scalars unwrapped by asNumber. Anything else
			// throws naming both types.
			if (lt == ValueType.Number) {
				if (rt == ValueType.Number)
					return Product.multiplier.combine((AbstractNumber) ln, (AbstractNumber) rn);
				else if (rt == ValueType.Matrix)
					return operation.compute(ln.asNumber(), (AbstractMatrix) rn, context);
			} else if (lt == ValueType.Matrix) {
				if (rt == ValueType.Number)
					return operation.compute((AbstractMatrix) ln, rn.asNumber(), context);
				else if (rt == ValueType.Matrix)
					return operation.compute((AbstractMatrix) ln, (AbstractMatrix) rn, context);
			}

			throw new ExpressionException("Unsupported type: " + lt + "|" + rt);
		}
	}
}
