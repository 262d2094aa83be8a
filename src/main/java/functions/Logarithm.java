/*
 * A log-gamma node. Numeric arguments pass through a double into Gamma.logGamma and come back as a
 * DoubleNum. Symbolic operands stay wrapped. Derivatives are built from Digamma nodes.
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
import expr.Product;
import expr.UnaryOp;
import mathutil.Gamma;

/**
 * The log-gamma function lngamma(x) = ln|Γ(x)| of a real argument. Its derivative is
 * digamma(x)·x′, which is how expr.Log2 differentiates the factorial.
 */
public class Logarithm extends UnaryOp {

	public Logarithm(Expression arg) {
		super(SymbolTable.LNGAMMA.getText(), arg);
	}

	public Logarithm(Expression arg, ParseOperation po) {
		super(SymbolTable.LNGAMMA.getText(), arg, po);
	}

	@Override
	protected AbstractNumber applyNumeric(AbstractNumber value) throws ExpressionException {
		return new DoubleNum(Gamma.logGamma(NumberOps.toDouble(value)));
	}

	@Override
	protected LimitValue transformTex(LimitValue val, LimitPoint limitPoint) throws ExpressionException {
		// The limit is the function evaluated at the operand's limit value.
		return new LimitValue(applyNumeric(val.getValue()));
	}

	@Override
	protected Expression simplifyOperand(Expression operand) throws ExpressionException {
		if (operand instanceof AbstractNumber)
			return applyNumeric((AbstractNumber) operand);
		return new Logarithm(operand);
	}

	@Override
	protected Expression wrapOperand(Expression operand) {
		return new Logarithm(operand);
	}

	// Chain rule: the derivative of the operand times digamma(operand).
	@Override
	protected Expression rebuild(Expression derivative) {
		// A constant operand (derivative zero) gives an exact integer zero.
		if (NumberOps.isZero(derivative))
			return calc.numeric.IntNum.ZERO;
		Expression psi = new Digamma(operand);
		// A derivative of one leaves digamma alone: lngamma(x) gives digamma(x). Any other
		// derivative is multiplied on, so lngamma(2x) gives digamma(2x)·2.
		return NumberOps.isOne(derivative) ? psi : new Product(psi, derivative);
	}
}
