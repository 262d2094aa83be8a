/*
 * Unary "dec" operator that converts numbers to decimal form through NumberOps.withPrecision with
 * the DECIMAL base. When the operator is simplified, rebuilt or given a limit value, a numeric
 * operand is converted right away, and any other operand stays wrapped in a new DecimalOp.
 */
package expr;

import app.limit.LimitPoint;
import app.limit.LimitValue;
import app.parser.ParseOperation;
import calc.format.FormatOptions;
import calc.numeric.AbstractNumber;
import calc.numeric.NumberOps;

/**
 * A unary operator that returns the decimal equivalent of its operand.
 * 
 */
public class DecimalOp extends UnaryOp {
	
	public DecimalOp(Expression operand) {
		super("dec", operand);		
	}
	
	@Override
	protected Expression wrapOperand(Expression sym2) {
		return new DecimalOp(sym2);
	}
	
	@Override
	protected AbstractNumber applyNumeric(AbstractNumber n) {
		// Evaluation, limit values, simplification and rebuilding all use this one conversion, so
		// they agree on the decimal form.
		return NumberOps.withPrecision(n, FormatOptions.Base.DECIMAL);
	}

	@Override
	protected LimitValue transformTex(LimitValue val, LimitPoint limitPoint) {
		AbstractNumber n = val.getValue();
		return new LimitValue(applyNumeric(n)); 
	}

	public DecimalOp(Expression etorg, ParseOperation object) {
		super("dec", etorg, object);		
	}

	@Override
	protected Expression simplifyOperand(Expression operand) {
		if (operand instanceof AbstractNumber) {
			AbstractNumber n = (AbstractNumber) operand;
			// A numeric operand folds straight to its decimal value and does not stay an operator
			// node.
			return applyNumeric(n);
		} else {
			return new DecimalOp(operand);
		}
	}
	
	@Override
	protected Expression rebuild(Expression operand) {
		if (operand instanceof AbstractNumber) {
			AbstractNumber n = (AbstractNumber) operand;
			return applyNumeric(n);
		} else {
			return new DecimalOp(operand);
		}
	}
}
