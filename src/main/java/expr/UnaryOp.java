/*
 * Base for one-operand operators that maps the shared operations onto subclass hooks. simplify2
 * hands the simplified operand to simplifyOperand, evaluate passes numeric values through
 * applyNumeric, and render passes the operand's limit value to transformTex. substitute builds the
 * new node with wrapOperand, and differentiate with rebuild. A null operand makes simplify2,
 * evaluate and differentiate throw ExpressionException.
 */
package expr;

import app.expression.CalcContext;
import app.expression.ExpressionException;
import app.expression.Variable;
import app.limit.LimitPoint;
import app.limit.LimitValue;
import app.parser.ParseOperation;
import calc.numeric.AbstractNumber;
import expr2.FunctionCall;
import java.util.ArrayList;
import java.util.List;
import math.expr.collection.ExpressionCollection;
import math.expr.collection.SortedExpressionSet;

/**
 * This class is the base class for unary functions or operations.
 */
public abstract class UnaryOp extends FunctionCall<Expression, AbstractNumber> implements Expression {

	public UnaryOp(String operator, Expression operand) {
		super(operator, operand);
	}

	public UnaryOp(String functionName, Expression operands, ParseOperation delimited) {
		super(functionName, operands, delimited);		
	}

	@Override
	public app.expression.Expression simplify() throws ExpressionException {
		return simplify2();
	}

    @Override
    public Expression substitute(Variable x, app.expression.Expression expr) throws ExpressionException {
    	Expression op = operand.substitute(x, expr);
        // Reference equality means substitution left the operand untouched, so the existing node
        // is returned and no new one is built.
        if (op == operand) {
            // no change
            return this;
        }
        return wrapOperand(op);
	}
	
	@Override
	public Expression simplify2() throws ExpressionException {
		if (operand != null) {
			Expression simplified = operand.simplify2();
			return simplifyOperand(simplified);
		} else {
			throw new ExpressionException();
		}
	}
	
	@Override
	public AbstractNumber evaluate(CalcContext ctx) throws ExpressionException {
		if (operand != null) {
			AbstractNumber value = operand.evaluate(ctx);
			// A collection value is mapped item by item, and an item whose result is itself a
			// collection is flattened one level. For example, with items a and b, where a maps to
			// {c, d} and b maps to e, the result is the sorted set of c, d and e.
			if (value instanceof ExpressionCollection) {
				ExpressionCollection values = (ExpressionCollection)value;
				List<AbstractNumber> results = new ArrayList<AbstractNumber>();
				for (AbstractNumber v : values.getItems()) {
					AbstractNumber v2 = applyNumeric(v);
					if (v2 instanceof ExpressionCollection) {
						results.addAll(((ExpressionCollection)v2).getItems());
					} else {
						results.add(v2);
					}
				}
				return new SortedExpressionSet(results);
			} else {
				return applyNumeric(value);
			}
		} else {
			throw new ExpressionException();
		}
	}
	
	@Override
	public LimitValue render(LimitPoint lim) throws ExpressionException {
		LimitValue val = operand.render(lim);
		return transformTex(val, lim);
	}

	@Override
	public Expression differentiate(Variable wrt) throws ExpressionException {
		if (operand != null) {
			return rebuild(operand.differentiate(wrt));	
		} else {
			throw new ExpressionException();
		}	
	}

	abstract protected LimitValue transformTex(LimitValue val, LimitPoint limitPoint) throws ExpressionException;
	
	/**
	 * simplifyOperand receives an operand that is already simplified, wrapOperand builds the node
	 * after substitution, applyNumeric maps one number, and rebuild wraps the operand's
	 * derivative.
	 */
	protected abstract Expression simplifyOperand(Expression operand) throws ExpressionException;

	protected abstract Expression wrapOperand(Expression sym2);
		
	protected abstract AbstractNumber applyNumeric(AbstractNumber value) throws ExpressionException;

	protected abstract Expression rebuild(Expression operand) throws ExpressionException;

	@Override
	public ValueType type() {
		return ValueType.Number;
	}
}
