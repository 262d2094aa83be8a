/*
 * A digamma node. Numeric arguments pass through a double into Gamma.digamma, so exact inputs come
 * back as a DoubleNum. Symbolic arguments stay wrapped in Digamma. A limit is found by evaluating
 * digamma at the operand's limit value itself.
 */
package functions;

import app.expression.ExpressionException;
import app.limit.LimitPoint;
import app.limit.LimitValue;
import app.parser.ParseOperation;
import app.parser.SymbolTable;
import calc.numeric.AbstractNumber;
import calc.numeric.DoubleNum;
import calc.numeric.NumberOps;
import expr.Expression;
import expr.UnaryOp;
import mathutil.Gamma;

/**
 * The digamma function digamma(x) = Γ′(x)/Γ(x) of a real argument: the derivative of
 * {@link Logarithm} (lngamma).
 */
public class Digamma extends UnaryOp {

	public Digamma(Expression arg) {
		super(SymbolTable.DIGAMMA.getText(), arg);
	}

	public Digamma(Expression arg, ParseOperation po) {
		super(SymbolTable.DIGAMMA.getText(), arg, po);
	}

	@Override
	protected AbstractNumber applyNumeric(AbstractNumber value) throws ExpressionException {
		return new DoubleNum(Gamma.digamma(NumberOps.toDouble(value)));
	}

	@Override
	protected LimitValue transformTex(LimitValue val, LimitPoint limitPoint) throws ExpressionException {
		return new LimitValue(applyNumeric(val.getValue()));
	}

	@Override
	protected Expression simplifyOperand(Expression operand) throws ExpressionException {
		// A numeric operand is evaluated right away. Anything else stays a Digamma node.
		if (operand instanceof AbstractNumber)
			return applyNumeric((AbstractNumber) operand);
		return new Digamma(operand);
	}

	@Override
	protected Expression wrapOperand(Expression operand) {
		return new Digamma(operand);
	}

	@Override
	protected Expression rebuild(Expression derivative) throws ExpressionException {
		// Any derivative that reaches a digamma node raises an ExpressionException.
		throw new ExpressionException("Not supported");
	}
}
