/*
 * Represents an iterated product over a counter variable, using hooks overridden from
 * IteratedFunction. initial evaluates the lower bound into the context's variable and supplies 1
 * as the starting value. hasNext re-evaluates the upper bound and tests the variable against it
 * inclusively. element evaluates the operand, combine multiplies, and advance adds one to the
 * variable. The variable and lower bound come either directly or, in the parser constructor, from
 * an equation such as k=x.
 */
package expr;

import app.expression.CalcContext;
import app.expression.ExpressionException;
import app.limit.LimitPoint;
import app.limit.LimitValue;
import app.matrix.MatrixOps;
import app.parser.ParseOperation;
import calc.numeric.AbstractNumber;
import calc.numeric.IntNum;
import calc.numeric.RealNumber;
import expr2.AbstractBinary;
import app.expression.EqualsOperator;

/**
 * 
 * Represents an expression like <code>product[k=x, y](f(k))</code>
 * 
 *
 */
public class Product2 extends IteratedFunction {
	private VariableRef variable;
	private Expression lower;
	private Expression upper;
	private app.expression.Expression source;

	/**
	 * Constructs a new product expression.
	 */
	public Product2(VariableRef variable, Expression lower, Expression upper, Expression expr) {
		super("product", expr);
		this.variable = variable;
		this.lower = lower;
		this.upper = upper;
	}
	
	@Override
	protected Expression elementExpression(CalcContext c)
			throws ExpressionException {
		// The variable's current value in the context is substituted into the operand, and the
		// result is simplified to give the symbolic term for that step.
		return operand.substitute(variable, c.getVariable(variable)).simplify2();
	}

	@Override
	protected void advance(CalcContext context) {
		// The counter lives in the context and is read and written back there, so the context
		// carries the iteration state between calls. It must hold a RealNumber, as initial checks.
		RealNumber i = (RealNumber)context.getVariable(variable);
		i = i.plusReal(IntNum.ONE);
		context.setVariable(variable, i);
	}

	@Override
	protected boolean hasNext(CalcContext context) throws ExpressionException {
		if (upper == null)
			throw new ExpressionException("Postcondition is missing");
		// The upper bound is evaluated on every call with the current context, not once. With
		// lower 1 and upper 3, the variable takes 1, 2 and 3, and the test fails at 4.
		AbstractNumber jn = upper.evaluate(context);
		if (!(jn instanceof RealNumber))
			throw new ExpressionException("Expected real value");
		RealNumber i = (RealNumber)context.getVariable(variable);
		RealNumber j = (RealNumber)jn;
		return i.compareTo(j) <= 0;
	}

	@Override
	protected AbstractNumber initial(CalcContext context) throws ExpressionException {
		// The variable and the lower bound must both be present, because the parser constructor
		// can leave either one null.
		if (variable == null || lower == null)
			throw new ExpressionException("Precondition is missing");
		AbstractNumber left = lower.evaluate(context);
		if (!(left instanceof RealNumber))
			throw new ExpressionException("Expected real value");
		context.setVariable(variable, left);
		// One is the neutral starting value for the running product.
		return IntNum.ONE;
	}


	@Override
	public String format2(boolean tex) {
		StringBuilder s = new StringBuilder();
		if (tex)
			s.append("\u03A0");
		else
			s.append("product");
		s.append("[");
		if (variable != null)
			s.append(variable.format2(tex));
		else
			s.append("?");
		s.append("=");
		if (lower != null)
			s.append(lower.format2(tex));
		else
			s.append("?");
		s.append(", ");
		if (upper != null)
			s.append(upper.format2(tex));
		else
			s.append("?");
		s.append("]");
		String exprFormat = operand.format2(tex);
		// The operand text is wrapped in parentheses unless it already starts with one.
		if (exprFormat.charAt(0) == '(')
			s.append(exprFormat);
		else {
			s.append("(");
			s.append(exprFormat);
			s.append(")");
		}
		return s.toString();
	}

	public Product2(app.expression.Expression a, Expression b, Expression expr, ParseOperation parentOp) {
		super("product", expr, parentOp);
		// For an equation, the left side becomes the variable only if it is a VariableRef, and the
		// right side becomes the lower bound. A bare VariableRef sets only the variable, and any
		// other expression becomes the lower bound.
		if (a instanceof EqualsOperator) {
			AbstractBinary bin = (AbstractBinary)a;
			Expression left = (Expression)bin.getLeft();
			if (left instanceof VariableRef)
				variable = (VariableRef) left;
			lower = (Expression)bin.getRight();
		}
		else {
			if (a instanceof VariableRef)
				variable = (VariableRef) a;
			else
				lower = MatrixOps.toExpression(a);
		}
		source = a;
		upper = b;
	}
	@Override
	protected Expression wrapOperand(Expression inner) {
		// The copy keeps the same variable and bounds but has no parent operation.
		return new Product2(variable, lower, upper, inner);
	}
	@Override
	protected AbstractNumber combine(AbstractNumber acc, AbstractNumber elem) {
		// acc is passed through elem.coerce before multiply2 is applied with elem.
		return elem.coerce(acc).multiply2(elem);
	}
	@Override
	protected Expression simplifyOperand(Expression operand) {
		return operand;
	}
	@Override
	protected Expression foldStep(Expression a, Expression b) throws ExpressionException {
		// Two symbolic terms are joined as a Product and simplified at once.
		return new expr.Product(a, b).simplify2();
	}
	@Override
	protected LimitValue transformTex(LimitValue innerTex, LimitPoint point)
			throws ExpressionException {
		throw new ExpressionException();
	}
	@Override
	protected AbstractNumber element(CalcContext context) throws ExpressionException {
		return operand.evaluate(context);
	}

	@Override
	protected Expression rebuild(Expression expr) throws ExpressionException {
		throw new ExpressionException();
	}
	@Override
	protected AbstractNumber applyNumeric(AbstractNumber result) {
		return result;
	}
}
