/*
 * Product node for matrix expressions, controlled by two flags. For two vectors, elementwise
 * chooses the sum of pairwise products instead of the three-component cross product. plainForm
 * only changes the printed operator and precedence, and non-vector operands are matrix-multiplied
 * in either mode. Each flag value has its own prebuilt helper for context evaluation
 * (CrossProductOp), context-free evaluation (ElementwiseOp) and simplification
 * (ElementwiseMatrixOp). The latter two dispatch whole matrices back to the matching
 * CrossProductOp with a null context.
 */
package app.matrix;

import app.expression.CalcContext;
import app.expression.Callable2;
import app.expression.ExpressionException;
import app.parser.ParseRange;
import app.parser.SymbolTable;
import calc.numeric.AbstractNumber;
import calc.numeric.IntNum;
import expr2.Binary;
import expr2.Comparison;
import java.util.ArrayList;
import java.util.List;

public class RelationalExpr extends BinaryMatrixOperator implements Comparison<MatrixExpr,AbstractMatrix>
{
	public static final class CrossProductOp extends AbstractMatrixOp
	{
		/**
		 * Fixed at construction; true makes two vectors combine into a summed ScalarMatrix instead
		 * of a cross product.
		 */
		boolean elementwise;
		
		public CrossProductOp(boolean elementwise)
		{
			this.elementwise = elementwise;
		}
		
		@Override
		protected AbstractNumber combine(AbstractNumber v, AbstractNumber w_i) 
		{
			// Number-level combination: left times right through multiply2.
			return v.multiply2(w_i);
		}
		
		@Override
		public AbstractMatrix combineElements(
				AbstractMatrix left,
				AbstractMatrix right,
				CalcContext context) throws ExpressionException
		{
			/*
			 * If both operands are vectors, then we want to use the cross product
			 * operation. If one or both operands are matricies, then we want to use
			 * the default multiplication.
			 */
			if(left instanceof Vector && right instanceof Vector)
			{
				Vector cv = (Vector) left;
				Vector cw = (Vector) right;
				// if elementwise product is specified then just compute that
				if(elementwise)
				{
					return elementwiseProduct(cv, cw, context);
				} else if(cv.maxColumnCount() > 3 || cw.maxColumnCount() > 3)
				{
					// Cross products are limited to vectors of at most three entries, so two
					// 4-entry vectors throw here unless elementwise is set.
					throw new ExpressionException();
				} else
				{
					return crossProduct(cv, cw, context);
				}
			} else
			{
				// A non-vector on either side falls back to ordinary matrix multiplication,
				// whatever the elementwise flag says.
				return MatrixOps.matrixMultiply(left, right, context);
			}
		}
		
		/**
		 * Computes (c1*d2 - c2*d1, c2*d0 - c0*d2, c0*d1 - c1*d0) from zero-based entries and
		 * simplifies each component; e.g. c = (1, 0, 0) and d = (0, 1, 0) give (0, 0, 1).
		 */
		protected Vector crossProduct(Vector cv, Vector cw, CalcContext context)
				throws ExpressionException
		{
			List<expr.Expression> v = new ArrayList<>(3);
			// define a variables so they can be referenced more concisely below
			Vector c = cv;
			Vector d = cw;
			// left product
			expr.Expression v1 = MatrixOps.multiplyElements(c.elementAt(1), d.elementAt(2), context);
			// right product
			expr.Expression v2 = MatrixOps.multiplyElements(c.elementAt(2), d.elementAt(1), context);
			// first result from cross-product
			expr.Expression v3_1 = MatrixOps.subtract(v1, v2, context);
			// simplify the component
			v3_1 = v3_1.simplify2();
			// left product
			v1 = MatrixOps.multiplyElements(c.elementAt(2), d.elementAt(0), context);
			// right product
			v2 = MatrixOps.multiplyElements(c.elementAt(0), d.elementAt(2), context);
			// second result from cross-product
			expr.Expression v3_2 = MatrixOps.subtract(v1, v2, context).simplify2();
			// left product
			v1 = MatrixOps.multiplyElements(c.elementAt(0), d.elementAt(1), context);
			// right product
			v2 = MatrixOps.multiplyElements(c.elementAt(1), d.elementAt(0), context);
			// third result from cross-product
			expr.Expression v3_3 = MatrixOps.subtract(v1, v2, context).simplify2();
			// add results to list
			v.add(v3_1);
			v.add(v3_2);
			v.add(v3_3);
			// return result
			return new Vector(v);
		}
		
		/**
		 * Sums entry products over the shorter length, so extra entries of the longer vector are
		 * ignored: (1, 2, 3) and (4, 5) give 1*4 + 2*5 = 14, and an empty vector gives zero.
		 */
		protected ScalarMatrix elementwiseProduct(Vector vector1,
				Vector vector2, CalcContext context)
				throws ExpressionException
		{
			expr.Expression sum = IntNum.ZERO;
			// get minimum number of values in operands
			int numValues = Math.min(
					vector1.maxColumnCount(), vector2.maxColumnCount());
			for(int i = 0; i < numValues; i++)
			{
				expr.Expression p = MatrixOps.multiplyElements(
						vector1.elementAt(i), vector2.elementAt(i), context);
				sum = MatrixOps.sum(sum, p, context);
			}
			return new ScalarMatrix(sum.simplify2());
		}
	}

	/**
	 * Context-free combiner used by evaluateDefault: single entries are multiplied with a null
	 * context, and whole matrices go to the CrossProductOp instance matching the flag.
	 */
	public static final class ElementwiseOp extends MatrixCombiner
	{
		boolean elementwise;

		public ElementwiseOp(boolean elementwise)
		{
			this.elementwise = elementwise;
		}

		@Override
		protected expr.Expression combineElements(expr.Expression left, expr.Expression right)
				throws ExpressionException
		{
			return MatrixOps.multiplyElements(left, right, null);
		}

		@Override
		protected AbstractMatrix combineElementwise(AbstractMatrix left,
				AbstractMatrix right) throws ExpressionException
		{
			if(elementwise)
				return ELEMENTWISE_CROSS_PRODUCT.combineElements(
						left, right, null);
			else
				return CROSS_PRODUCT.combineElements(left, right, null);
		}
	}

	/**
	 * Simplifier helper: whole concrete matrices go to the CrossProductOp matching the flag, and
	 * single entries are multiplied through PRODUCT and simplified. A symbolic pair becomes a new
	 * RelationalExpr.
	 */
	private static final class ElementwiseMatrixOp extends
			BinaryElementwiseOperator
	{
		boolean elementwise;

		public ElementwiseMatrixOp(boolean elementwise)
		{
			this.elementwise = elementwise;
		}

		@Override
		public AbstractMatrix combineMatrices(AbstractMatrix left,
				AbstractMatrix right) throws ExpressionException
		{
			if(elementwise)
				return ELEMENTWISE_CROSS_PRODUCT.combineElements(
						left, right, null);
			else
				return CROSS_PRODUCT.combineElements(left, right, null);
		}

		@Override
		protected MatrixExpr combineOperands(MatrixExpr left, MatrixExpr right)
		{
			// The two-argument constructor leaves plainForm and elementwise false, whichever flag
			// this helper was built with.
			return new RelationalExpr(left, right);
		}

		@Override
		protected expr.Expression combineElements(expr.Expression left, expr.Expression right)
				throws ExpressionException
		{
			return PRODUCT.combineElements(left, right).simplify2();
		}
	}

	/**
	 * Three pairs of shared helpers, the first of each pair with elementwise false and the second
	 * with it true; the instance methods below pick between them by this node's elementwise field.
	 */
	public static final AbstractMatrixOp CROSS_PRODUCT = new CrossProductOp(false);
	public static final AbstractMatrixOp ELEMENTWISE_CROSS_PRODUCT = new CrossProductOp(
			true);
	public static final MatrixCombiner PRODUCT = new ElementwiseOp(false);
	public static final MatrixCombiner ELEMENTWISE_PRODUCT = new ElementwiseOp(
			true);
	public static final BinaryElementwiseOperator RELATIONAL = new ElementwiseMatrixOp(
			false);
	public static final BinaryElementwiseOperator ELEMENTWISE_RELATIONAL = new ElementwiseMatrixOp(
			true);
	/**
	 * If {@code true} the default implicit operation of vector multiplication
	 * is used in displaying the expression.
	 */
	protected boolean plainForm;
	/**
	 * If {@code true}, the elementwise form of the product is used.
	 */
	protected boolean elementwise;

	/**
	 * Leaves plainForm and elementwise at their default of false.
	 */
	public RelationalExpr(MatrixExpr left,
			MatrixExpr right)
	{
		super(left, right);
	}

	@Override
	public AbstractMatrix evaluateDefault() throws ExpressionException
	{
		// if elementwise then use elementwise product
		if(elementwise)
			return ELEMENTWISE_PRODUCT.combine(left, right);
		else
			return PRODUCT.combine(left, right);
	}

	/**
	 * Returns true if two vector products are equivalent.
	 * @param other Comparison to check for equivalence.
	 */
	@Override
	protected boolean isSimilarTo(Binary<?,?> other)
	{
		// For another RelationalExpr, isSatisfied returns its elementwise flag, so two products
		// match when those flags agree and both operand pairs are equivalent; plainForm is not
		// compared.
		return other instanceof Comparison
				&& this.elementwise == ((Comparison<?,?>) other).isSatisfied()
				&& this.left.isEquivalent(other.getLeft())
				&& this.right.isEquivalent(other.getRight());
	}

	@Override
	public Callable2 evaluate(CalcContext context)
			throws ExpressionException
	{
		return evaluateWith(context);
	}

	public RelationalExpr(MatrixExpr left,
			MatrixExpr right,
			boolean plainForm,
			boolean elementwise)
	{
		super(left, right);
		this.plainForm = plainForm;
		this.elementwise = elementwise;
	}

	@Override
	public MatrixExpr simplify() throws ExpressionException
	{
		if(elementwise)
			return ELEMENTWISE_RELATIONAL.apply(left, right);
		else
			return RELATIONAL.apply(left, right);
	}

	@Override
	public AbstractMatrix evaluateWith(CalcContext context)
			throws ExpressionException
	{
		if(elementwise)
			return ELEMENTWISE_CROSS_PRODUCT.create(left, right, context);
		else
			return CROSS_PRODUCT.create(left, right, context);
	}

	public RelationalExpr(MatrixExpr left,
			MatrixExpr right,
			ParseRange parseRange)
	{
		super(left, right, parseRange);
		// The parse range supplies both flags: synthetic sets plainForm and closed sets
		// elementwise.
		this.plainForm = parseRange.synthetic;
		this.elementwise = parseRange.closed;
	}

	@Override
	protected MatrixExpr wrapOperands(MatrixExpr newLeft, MatrixExpr newRight)
	{
		// Keeps both flags, unlike the combineOperands used during simplification.
		return new RelationalExpr(newLeft, newRight, plainForm, elementwise);
	}

	@Override
	public String getOperator()
	{
		// Plain form prints an empty operator. Otherwise the DOT symbol marks the elementwise form
		// and TIMES the cross-product form.
		return plainForm ? ""
				: (elementwise ? SymbolTable.DOT.getText() : SymbolTable.TIMES.getText());
	}

	@Override
	public int precedence()
	{
		// Plain form binds tighter (140) than the written forms (130); both sit between
		// subtraction (120) and power (180).
		if(plainForm)
			return 140;
		return 130;
	}

	@Override
	public boolean isSatisfied()
	{
		// Reports the elementwise flag, which isSimilarTo reads back from the other comparison.
		return elementwise;
	}
}
