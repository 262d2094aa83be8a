/*
 * Computes the fractional part of a number as the value minus its integer part truncated toward
 * zero, so the result keeps the operand's sign. applyNumeric reduces numbers directly: it
 * dispatches on the concrete number kind, recurses into the parts of a complex value, and into a
 * quantity's value. A symbolic operand stays wrapped in a new node. When a limit lands on an
 * integer, transformTex uses the side of approach and the operand's derivative to return the
 * one-sided value 1 or -1 instead of 0.
 */
package expr;

import app.expression.ExpressionException;
import app.limit.LimitPoint;
import app.limit.LimitValue;
import app.parser.ParseOperation;
import calc.numeric.AbstractNumber;
import calc.numeric.ComplexValue;
import calc.numeric.DecimalNumber;
import calc.numeric.DoubleNum;
import calc.numeric.IntNum;
import calc.numeric.NumberOps;
import calc.numeric.RationalNum;
import calc.numeric.RealNumber;
import measure.Quantity;
import java.math.BigDecimal;
import java.math.BigInteger;

public class FractionPart extends UnaryOp {

    public FractionPart(Expression inner) {
        super("frac", inner);
    }

    @Override
    protected Expression wrapOperand(Expression operand) {
        return new FractionPart(operand);
    }

    @Override
    protected LimitValue transformTex(LimitValue val, LimitPoint limit) throws ExpressionException {
        AbstractNumber value = val.getValue();
        // Example: as the operand x approaches 2 from the left (isRight false), the derivative
        // sign is 1, so toward is 1 and the result is 1, because values just below 2 have a
        // fractional part near 1.
        if (NumberOps.isInteger(value)) {
            // Positive when the operand rises toward the integer, negative when it falls toward it.
            int toward = operand.differentiate(limit.getVariable()).render(limit).getSignum() * (limit.isRight() ? -1 : 1);
            if (value.signum2() > 0) {
                if (toward > 0) {
                    return new LimitValue(IntNum.ONE);
                }
            }
            else if (value.signum2() < 0) {
                if (toward < 0) {
                    return new LimitValue(IntNum.ONE.negate2());
                }
            }
        }
        // Every other case falls through to the plain value, including a zero limit value and an
        // integer approached from the other side; for an integer value that gives 0.
        return new LimitValue(applyNumeric(value));
    }

    public FractionPart(Expression inner, ParseOperation op) {
        super("frac", inner, op);
    }

    @Override
    protected Expression simplifyOperand(Expression operand) throws ExpressionException {
        if (operand instanceof AbstractNumber) {
            return applyNumeric((AbstractNumber) operand);
        }
        return new FractionPart(operand);
    }

    @Override
    protected AbstractNumber applyNumeric(AbstractNumber operand) throws ExpressionException {
        // Each part is reduced separately, e.g. 2.5+3i gives 0.5+0i, which collapses to the real
        // number 0.5.
        if (operand instanceof ComplexValue) {
            ComplexValue complex = (ComplexValue) operand;
            RealNumber real = (RealNumber) applyNumeric(complex.getReal());
            RealNumber imaginary = (RealNumber) applyNumeric(complex.getImaginary());
            if (NumberOps.isZero(imaginary)) {
                return real;
            }
            else {
                return new ComplexValue(real, imaginary);
            }
        }
        else if (operand instanceof DoubleNum) {
            double value = ((DoubleNum) operand).doubleValue();
            // NaN and infinities have no integer part, so they are rejected rather than producing
            // NaN.
            if (Double.isNaN(value) || Double.isInfinite(value)) {
                throw new ExpressionException("Cannot compute");
            }
            // Floor for positives and ceil otherwise truncates toward zero: -2.75 gives ip -2 and
            // result -0.75.
            double ip = value > 0 ? Math.floor(value) : Math.ceil(value);
            return new DoubleNum(value - ip);
        }
        else if (operand instanceof DecimalNumber) {
            // BigDecimal.remainder keeps the dividend's sign, matching the double branch: -2.75
            // gives -0.75.
            BigDecimal value = ((DecimalNumber) operand).getValue().remainder(BigDecimal.ONE);
            return new DecimalNumber(value);
        }
        else if (operand instanceof RationalNum) {
            RationalNum r = (RationalNum) operand;
            BigInteger nm = r.getNumerator();
            BigInteger dm = r.getDenominator();
            if (dm.signum() == 0) {
                throw new ExpressionException("Cannot compute");
            }
            if (nm.signum() == 0) {
                return IntNum.ZERO;
            }
            // Only improper fractions are reduced; a proper one such as 2/-5 is returned
            // unchanged, sign placement included.
            if (nm.abs().compareTo(dm.abs()) >= 0) {
                // The denominator is made positive so the remainder's sign follows the whole
                // value: 7/-3 becomes -7/3, the remainder is -1, and the result is -1/3.
                if (dm.signum() < 0) {
                    nm = nm.negate();
                    dm = dm.negate();
                }
                BigInteger res = nm.remainder(dm);
                // An exact multiple such as 6/3 leaves no remainder and returns the integer zero
                // instead of 0/3.
                if (res.signum() == 0) {
                    return IntNum.ZERO;
                }
                return new RationalNum(new IntNum(res), new IntNum(dm));
            }
            else {
                return r;
            }
        }
        else if (operand instanceof IntNum) {
            return IntNum.ZERO;
        }
        else if (operand instanceof Quantity) {
            Quantity quantity = (Quantity) operand;
            // Only the numeric magnitude is reduced; withValue rebuilds the quantity around the
            // new value.
            return quantity.withValue((RealNumber) applyNumeric(quantity.getValue()));
        }
        else {
            throw new ExpressionException("Cannot compute");
        }
    }

    @Override
    protected Expression rebuild(Expression operand) throws ExpressionException {
        if (!NumberOps.isZero(operand)) {
            throw new ExpressionException("Cannot derive");
        }
        return IntNum.ZERO;
    }
}
