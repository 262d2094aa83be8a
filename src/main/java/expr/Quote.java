/*
 * Postfix prime node for the derivative of its operand with respect to a variable: the first
 * derivative, or the second when squared is set. Simplification, evaluation and limits
 * differentiate the operand once, or twice when squared, and then simplify, evaluate or render
 * that derivative, so the Quote node itself does not survive. format2 prints the operand with one
 * or two prime marks.
 */
package expr;

import app.expression.CalcContext;
import app.expression.ExpressionException;
import app.expression.Variable;
import app.limit.LimitPoint;
import app.limit.LimitValue;
import app.parser.FractionNode;
import app.parser.SymbolTable;
import calc.numeric.IntNum;
import calc.numeric.NumberOps;
import expr2.Unary;

/**
 * Represents the derivative of an expression, written as a prime or
 * double prime suffix.
 * 
 */
public class Quote extends NumberNode {	
	protected Variable variable;
	/**
	 * The two-argument constructor leaves this false, so that form always denotes a first
	 * derivative.
	 */
	protected boolean squared;
	
	public Quote(Expression operand, Variable variable) {
		super(operand);
		this.variable = variable;
	}
	
	@Override
	protected boolean isSimilarTo(Unary<?, ?> other) {
		if (other instanceof Quote) {
			Quote quote = (Quote) other;
			if (squared != quote.isSquared()) {
				return false;
			}
			Variable v = quote.getVariable();
			// Variables match when they are the same reference, when this node has none, or when
			// both exist and are equivalent. A null variable on the other node fails only if this
			// node has one.
			if (variable != v && variable != null && (v == null || !variable.isEquivalent(v))) {
				return false;
			}
			return getOperand().isEquivalent(other.getOperand());
		}
		return false;
	}
	
	@Override
	protected Expression wrapOperand(Expression sym2) throws ExpressionException {
		// Derivative of u' (or u'') from the operand's derivative u': it is differentiated once
		// more, so the result is no longer a Quote node.
		if (NumberOps.isZero(sym2)) {
			return IntNum.ZERO;
		} else {
			Expression diff = sym2.differentiate(variable);		
			if (squared) {
				diff = diff.differentiate(variable);
			}
			return diff.simplify2();
		}
	}

	@Override
	public app.expression.Expression simplify() throws ExpressionException {
		return simplify2();
	}

	@Override
	public LimitValue render(LimitPoint lim) throws ExpressionException {
		Expression diff = operand.differentiate(variable);		
		if (squared) {
			diff = diff.differentiate(variable);
		}
		return diff.render(lim);
	}

	public String format2(boolean unicode) {
		StringBuilder s = new StringBuilder();		
		if (operand.precedence() >= precedence()) {
			s.append(operand.format2(unicode));
		} else {
			s.append("(");
			s.append(operand.format2(unicode));
			s.append(")");
		}
		if (squared) {
			s.append(unicode ? SymbolTable.DOUBLE_PRIME.getText() : SymbolTable.QUOTE.getText());
		} else {
			s.append(unicode ? SymbolTable.PRIME_UNICODE.getText() : SymbolTable.PRIME.getText());
		}
		return s.toString();
	}

	
	public Quote(Expression etorg, Variable variable, boolean b, FractionNode object) {
		super(etorg, object);
		this.variable = variable;
		this.squared = b;
	}
	
	

	@Override
	public Expression simplify2() throws ExpressionException {
		Expression sym = operand.simplify2();
		// A numeric operand has derivative zero, so no differentiation is attempted.
		if (sym instanceof AbstractNumber) {
			return IntNum.ZERO;
		} else {
			Expression diff = sym.differentiate(variable);		
			if (squared) {
				diff = diff.differentiate(variable);
			}
			return diff.simplify2();
		}
	}
	
	@Override
	public calc.numeric.AbstractNumber evaluate(CalcContext ctx) throws ExpressionException {
		if (operand != null) {
			Expression diff = operand.differentiate(variable);		
			if (squared) {
				diff = diff.differentiate(variable);
			}
			return diff.evaluate(ctx);
		} else {
			throw new ExpressionException();
		}
	}

	@Override
	protected LimitValue evaluateWith(LimitValue val, LimitPoint lim) throws ExpressionException {
		// Always throws; limit values for a prime come from render, which differentiates the
		// operand before rendering.
		throw new ExpressionException();
	}
	

	public Variable getVariable() {
		return variable;
	}

	public boolean isSquared() {
		return squared;
	}

	@Override
	protected Expression rebuild(Expression operand) {
		// Keeps the variable and the squared flag but carries no parse info.
		return new Quote(operand, variable, squared, null);
	}

	@Override
	public String getOperator() {
		if (squared) {
			// The double-prime form reports a double quote as its operator, and the single form
			// reports an apostrophe.
			return "\"";
		} else {
			return "'";
		}
	}

	@Override
	public boolean isPrefix() {
		return false;
	}
}
