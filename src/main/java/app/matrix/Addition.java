/*
 * Matrix addition expression with three strategies kept as shared constants. Numeric evaluation
 * goes through scalarAdd, which evaluates both sides and adds number by number. evaluateDefault
 * uses elementAdd to sum unevaluated elements symbolically. simplify uses matrixAdd, which sums
 * and then simplifies each element and builds new Addition nodes through combineOperands.
 */
package app.matrix;

import app.expression.Callable2;
import app.expression.CalcContext;
import app.expression.ExpressionException;
import app.parser.ParseRange;
import calc.numeric.AbstractNumber;

public class Addition extends BinaryMatrixOperator implements
		expr2.Addition<MatrixExpr, AbstractMatrix> {
	
	/**
	 * Numeric strategy: each pair of evaluated numbers is added with add2, after AbstractMatrixOp
	 * has coerced the left one against the right.
	 */
	public static final AbstractMatrixOp scalarAdd = new AbstractMatrixOp() {
		@Override
		protected AbstractNumber combine(AbstractNumber a, AbstractNumber b) {
			return a.add2(b);
		}
	};
	
	/**
	 * Symbolic strategy: elements stay expressions and are joined by MatrixOps.sum with no
	 * context.
	 */
	public static final MatrixCombiner elementAdd = new MatrixCombiner() {

		@Override
		protected expr.Expression combineElements(expr.Expression left,
				expr.Expression right) throws ExpressionException {
			return MatrixOps.sum(left, right, null);
		}
		
	};
	
	public static final BinaryElementwiseOperator matrixAdd = new BinaryElementwiseOperator() {

		@Override
		protected MatrixExpr combineOperands(MatrixExpr left, MatrixExpr right) {
			return new Addition(left, right);
		}

		@Override
		protected expr.Expression combineElements(expr.Expression left, expr.Expression right) throws ExpressionException {
			// Reuses elementAdd and then simplifies the summed element, so simplify differs from
			// evaluateDefault only by this extra per-element simplification.
			return elementAdd.combineElements(left, right).simplify2();
		}
	};

	public Addition(MatrixExpr left, MatrixExpr right, ParseRange info) {
		super(left, right, info);
	}

	public Addition(MatrixExpr left, MatrixExpr right) {
		super(left, right);
	}

	@Override
	protected MatrixExpr wrapOperands(MatrixExpr left, MatrixExpr right) {
		return new Addition(left, right);
	}

	@Override
	public String getOperator() {
		return "+";
	}

	@Override
	public MatrixExpr simplify() throws ExpressionException {
		return matrixAdd.apply(left, right);
	}

	@Override
	public Callable2 evaluate(CalcContext calc) throws ExpressionException {
		return evaluateWith(calc);
	}

	@Override
	public AbstractMatrix evaluateWith(CalcContext calc) throws ExpressionException {
		return scalarAdd.create(left, right, calc);
	}

	@Override
	public AbstractMatrix evaluateDefault() throws ExpressionException {
		return elementAdd.combine(left, right);
	}

	@Override
	public int precedence() {
		return 120;
	}

}
