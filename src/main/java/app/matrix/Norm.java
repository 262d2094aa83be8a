/*
 * norm operator for scalars and vectors, with a symbolic path and a numeric path that follow the
 * same rules. A scalar or one-element vector gives the absolute value; a longer vector gives the
 * square root of the sum of squared magnitudes, using the product with the imaginary part negated
 * for complex entries. transformOperand takes the symbolic path for concrete matrices and
 * otherwise keeps a Norm node, while evaluate takes the numeric path and rejects anything else.
 */
package app.matrix;

import app.expression.CalcContext;
import app.expression.ExpressionException;
import app.expression.Variable;
import app.parser.ParseOperation;
import calc.numeric.AbstractNumber;
import calc.numeric.ComplexValue;
import calc.numeric.IntNum;
import calc.numeric.RationalNum;
import calc.numeric.RealNumber;
import expr.AbsFunction;
import expr.Expression;
import expr.Product;
import expr.SquareRootFunction;

public class Norm extends ElementwiseOperator {

	/**
	 * Exponent one half, used through power to take the square root of the summed squares.
	 */
	private static RationalNum HALF = new RationalNum(1,2);
	
	public Norm(MatrixExpr arg0, ParseOperation info) {
		super("norm", arg0, info);
	}

	public Norm(MatrixExpr arg) {
		super("norm", arg);
	}

	@Override
	protected Expression wrapOperand(MatrixExpr m) {
		return new Norm(m);
	}

	@Override
	protected Expression applyWith(AbstractMatrix m, Variable var)
			throws ExpressionException {
		// Applying norm with respect to a variable is not supported and always throws.
		throw new ExpressionException();
	}
	
	/**
	 * Builds a norm expression without a context; elements that are not numbers stay symbolic.
	 */
	protected Expression normOfMatrix(AbstractMatrix m) throws ExpressionException {
		if (m instanceof ScalarMatrix) {
			ScalarMatrix sm = (ScalarMatrix)m;
			return new AbsFunction(sm.getScalar());
		} else if (m instanceof Vector) {
			Vector v = (Vector)m;
			int count = v.maxColumnCount();
			if (count == 1) {
				return new AbsFunction(v.elementAt(0));
			} else {
				// square root of the sum of the squared element magnitudes
				Expression sum = IntNum.ZERO;
				for(int i = 0; i < count; i++) {
					Expression elt = v.elementAt(i);
					Expression elt2;
					// A complex value times itself with the imaginary part negated gives its
					// squared magnitude, e.g. 3+4i gives 9 + 16 = 25.
					if (elt instanceof ComplexValue) {
						ComplexValue dc = (ComplexValue)elt;
						elt2 = dc.multiply2(dc.negateImaginary());
					} else if (elt instanceof RealNumber) {
						RealNumber dc = (RealNumber)elt;
						elt2 = dc.timesReal(dc);
					} else {
						// Non-numeric elements are squared symbolically as a simplified product.
						elt2 = new Product(elt, elt).simplify2();
					}
					sum = MatrixOps.sum(sum, elt2, null);
				}
				// A fully numeric sum is rooted directly, e.g. elements 3 and 4 give 9 + 16 = 25,
				// and 25 to the power one half is 5; a symbolic sum becomes a simplified
				// SquareRootFunction.
				if (sum instanceof AbstractNumber) {
					return HALF.coerce((AbstractNumber)sum).power(HALF);
				} else {
					return new SquareRootFunction(sum).simplify2();
				}
			}
		} else {
			// Operands that are neither scalar nor vector, such as a RowMatrix, are left as an
			// unevaluated norm.
			return new Norm(m);
		}
	}

	@Override
	protected AbstractNumber evaluate(AbstractMatrix m, CalcContext ctx) throws ExpressionException {
		if (m instanceof ScalarMatrix) {
			ScalarMatrix sm = (ScalarMatrix)m;
			return AbsFunction.absolute.simplifyItem(sm.getScalar().evaluate(ctx));
		} else if (m instanceof Vector) {
			Vector v = (Vector)m;
			int count = v.maxColumnCount();
			if (count == 1) {
				return AbsFunction.absolute.simplifyItem(v.elementAt(0).evaluate(ctx));
			} else {
				AbstractNumber sum = IntNum.ZERO;
				for(int i = 0; i < count; i++) {
					AbstractNumber n = v.elementAt(i).evaluate(ctx);
					// Each element is evaluated first, so every term is a number and the sum stays
					// numeric; complex terms again use the product with the imaginary part
					// negated.
					if (n instanceof ComplexValue) {
						ComplexValue dc = (ComplexValue)n;
						sum = sum.add2(dc.multiply2(dc.negateImaginary()));
					} else {
						sum = sum.add2(n.multiply2(n));
					}
				}
				// The sum passes through HALF.coerce and is then raised to HALF, giving its square
				// root as a number.
				return HALF.coerce(sum).power(HALF);
			}
		} else {
			throw new ExpressionException("Expected scalar or vector");
		}
	}

	@Override
	protected Expression transformOperand(MatrixExpr m)
			throws ExpressionException {
		if (m instanceof AbstractMatrix) {
			return normOfMatrix((AbstractMatrix)m);
		} else {
			return new Norm(m);
		}
	}

}
