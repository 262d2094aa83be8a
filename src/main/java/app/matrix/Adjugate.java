/*
 * Unary adj operator over a matrix expression. A concrete matrix is transformed at once during
 * rebuild into the transpose of MatrixOps.adjugate, while any other operand stays wrapped in a new
 * Adjugate node.
 */
package app.matrix;

import app.expression.ExpressionException;
import app.parser.ParseOperation;

public class Adjugate extends UnaryMatrixExpr {

	public Adjugate(MatrixExpr arg0, ParseOperation info) {
		super("adj", arg0, info);
	}

	public Adjugate(MatrixExpr arg) {
		super("adj", arg);
	}

	@Override
	protected AbstractMatrix transform(AbstractMatrix m) throws ExpressionException {
		return MatrixOps.transpose(MatrixOps.adjugate(m));
	}

	@Override
	protected MatrixExpr rebuild(MatrixExpr m) throws ExpressionException {
		if (m instanceof AbstractMatrix) {
			return transform((AbstractMatrix)m);
		} else {
			return new Adjugate(m);
		}
	}

	@Override
	protected MatrixExpr wrap(MatrixExpr m) {
		return new Adjugate(m);
	}

}
