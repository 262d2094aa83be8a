/*
 * Postfix degree operator that turns an angle given in degrees into radians. Simplification goes
 * through DEGREE_EVAL. Evaluation and limit values go through TO_RADIANS, which multiplies by
 * pi/180. Operands that are not numbers stay wrapped in a DegreeOp, and format2 prints the operand
 * followed by a degree sign or " deg".
 */
package expr;

import app.expression.CalcContext;
import app.expression.ExpressionException;
import app.limit.LimitPoint;
import app.limit.LimitValue;
import app.parser.FractionNode;
import app.parser.SymbolTable;
import calc.numeric.AbstractNumber;
import calc.numeric.DoubleNum;
import calc.numeric.IntNum;
import calc.numeric.NumberOps;
import calc.numeric.RealNumber;
import expr2.AbstractUnary;
import measure.AngleMeasure;
import measure.Quantity;

/**
 * Implements the unary degree operator. It takes a real number as input,
 * and returns the value in radians.
 * 
 */
public class DegreeOp extends NumberNode {
	/**
	 * Factor pi/180, so 180 degrees maps to pi and 90 degrees to pi/2.
	 */
	public static final DoubleNum DEG_TO_RAD = new DoubleNum(Math.PI/180);
	
	public static final ResultFlattener TO_RADIANS = new ResultFlattener() {

		@Override
		public AbstractNumber simplifyItem(AbstractNumber item) {
			return DegreeOp.DEG_TO_RAD.multiply2(item);
		}
		
	};	
	
	public static final AbstractUnary.UnaryOp<Expression> DEGREE_EVAL = new AbstractUnary.UnaryOp<Expression>() {

		@Override
		public Expression apply(Expression simplified) throws ExpressionException {
			simplified = simplified.simplify2();
			// A real number that is not yet a Quantity becomes a Quantity tagged with
			// AngleMeasure.DEGREE, which keeps the unit. Other numbers, such as an existing
			// Quantity, are scaled to radians, and symbolic results stay a DegreeOp.
			if (simplified instanceof AbstractNumber) {
				if (simplified instanceof RealNumber && !(simplified instanceof Quantity)) {
					return new Quantity((RealNumber)simplified, AngleMeasure.DEGREE);
				}
				return TO_RADIANS.simplifyItem((AbstractNumber) simplified);
			} else {
				return new DegreeOp(simplified);
			}
		}		
	};
	
	public DegreeOp(Expression expr) {
		super(expr);		
	}
	
	@Override
	protected Expression wrapOperand(Expression sym2) {
		// A zero operand collapses to plain zero, since 0 degrees is 0 radians.
		if (NumberOps.isZero(sym2)) {
			return IntNum.ZERO;
		} else {
			return new DegreeOp(sym2);
		}
	}

	@Override
	public app.expression.Expression simplify() throws ExpressionException {
		return simplify2();
	}

	public String format2(boolean unicode) {
		StringBuilder s = new StringBuilder();		
		// An operand that binds less tightly than this node is put in parentheses, so the degree
		// sign applies to the whole operand.
		if (operand.precedence() >= precedence()) {
			s.append(operand.format2(unicode));
		} else {
			s.append("(");
			s.append(operand.format2(unicode));
			s.append(")");
		}
		s.append(unicode ? SymbolTable.DEGREE_SIGN.getText() : " deg");
		return s.toString();
	}

	
	public DegreeOp(Expression etorg, FractionNode object) {
		super(etorg, object);
	}

	@Override
	public Expression simplify2() throws ExpressionException {
		return DegreeOp.DEGREE_EVAL.apply(operand);
	}

	@Override
	public AbstractNumber evaluate(CalcContext ctx) throws ExpressionException {
		return DegreeOp.TO_RADIANS.create(operand, ctx);
	}

	@Override
	protected LimitValue evaluateWith(LimitValue val, LimitPoint lim) throws ExpressionException {
		AbstractNumber n = DegreeOp.TO_RADIANS.simplifyItem(val.getValue());
		return new LimitValue(n);
	}

	@Override
	protected Expression rebuild(Expression operand) {
		return new DegreeOp(operand);
	}

	@Override
	public String getOperator() {
		return "deg";
	}

	@Override
	public boolean isPrefix() {
		return false;
	}
}
