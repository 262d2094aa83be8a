/*
 * rank operator over a matrix expression. A concrete matrix gets its rank at once as an integer
 * from MatrixOps.rank, with no context during transformation and with the given context during
 * numeric evaluation; any other operand is kept as a Rank node.
 */
package app.matrix;

import app.expression.CalcContext;
import app.expression.ExpressionException;
import app.expression.Variable;
import app.parser.ParseOperation;
import calc.numeric.AbstractNumber;
import calc.numeric.IntNum;
import expr.Expression;

public class Rank extends ElementwiseOperator {

	public Rank(MatrixExpr arg0, ParseOperation info) {
		super("rank", arg0, info);
	}

	public Rank(MatrixExpr arg) {
		super("rank", arg);
	}

	@Override
	protected Expression wrapOperand(MatrixExpr m) {
		return new Rank(m);
	}

	@Override
	protected Expression applyWith(AbstractMatrix m, Variable var) {
		// Applying rank with respect to a variable gives zero.
		return IntNum.ZERO;
	}


	@Override
	protected Expression transformOperand(MatrixExpr m)
			throws ExpressionException {
		if (m instanceof AbstractMatrix) {
			return new IntNum(MatrixOps.rank((AbstractMatrix)m, null));
		} else {
			return new Rank(m);
		}
	}

	@Override
	protected AbstractNumber evaluate(AbstractMatrix m, CalcContext ctx) throws ExpressionException {
		return new IntNum(MatrixOps.rank(m, ctx)).evaluate(ctx);
	}

}
