/*
 * Represents a partial-derivative node over an operand: an optional total order, a list of
 * variables and a parallel list of optional per-variable orders. applyOrders evaluates those
 * orders to integers and differentiates the operand repeatedly, one variable after another,
 * checking that the per-variable orders add up to the total. render, differentiate, simplify2 and
 * evaluate all expand the node this way first and then delegate to the resulting expression.
 * format2 prints the notation back without expanding it.
 */
package app.limit;

import calc.numeric.AbstractNumber;
import calc.numeric.IntNum;
import calc.numeric.NumberOps;
import app.expression.CalcContext;
import app.expression.ExpressionException;
import app.expression.Variable;
import app.parser.ParseTable;
import app.parser.SymbolTable;
import expr.Expression;
import expr.NumberNode;

import java.util.List;

/**
 * Derivative-style node whose operand sits in the inherited `operand` field. It is expanded into
 * repeated `differentiate` calls on demand.
 */
public class IteratedGrowth extends NumberNode {

	/**
	 * Total order; null counts as 1, so without it only a single variable of order 1 passes the
	 * sum check.
	 */
	protected Expression leadingOrder;
	/**
	 * terms and exponents are parallel: exponents needs an entry for every term, where a null
	 * entry means order 1.
	 */
	protected List<Variable> terms;
	protected List<Expression> exponents;
	private boolean strict;

	public IteratedGrowth(Expression expr, Expression leadingOrder,
			List<Variable> terms, List<Expression> exponents, boolean strict) {
		super(expr);
		this.leadingOrder = leadingOrder;
		this.terms = terms;
		this.exponents = exponents;
		this.strict = strict;
	}

	public IteratedGrowth(Expression expr, Expression leadingOrder,
			List<Variable> terms, List<Expression> exponents, ParseTable o) {
		super(expr, o);
		this.leadingOrder = leadingOrder;
		this.terms = terms;
		this.exponents = exponents;
		// strict is taken from the parse table's hasHeader flag.
		this.strict = o.hasHeader;
	}

	/**
	 * Orders are evaluated in a fresh CalcContext here, so they cannot use the caller's variables;
	 * evaluate passes its own context instead.
	 */
	@Override
	protected Expression wrapOperand(Expression expr) throws ExpressionException {
		return applyOrders(expr, new CalcContext());
	}
	
	/**
	 * Example: total 3, terms [x, y], exponents [2, null] differentiates by x twice, then by y
	 * once, and 3 - 2 - 1 = 0 passes the final check; with exponents [3, null] the sum is 4 and it
	 * fails.
	 */
	protected Expression applyOrders(Expression expr, CalcContext context) throws ExpressionException {
		int lorder = 1;
			
		if( leadingOrder != null) {
			AbstractNumber n = leadingOrder.evaluate(context);
			// A non-integer order is mapped to -1 so the check below rejects it.
			if( NumberOps.isInteger(n) )
				lorder = NumberOps.toIntegerValue(n).getValue().intValue();
			else
				lorder = -1;
		}
		
		if( lorder <= 0 )
			throw new ExpressionException("Invalid order");
		
		for( int n = 0; n < terms.size(); n++ ) {
			Variable term = terms.get(n);
			Expression texpr = exponents.get(n);
			
			int order = 1;
			
			if( texpr != null ) {
				AbstractNumber exp = texpr.evaluate(context);
				if( NumberOps.isInteger(exp) )
					order = NumberOps.toIntegerValue(exp).getValue().intValue();
				else
					order = -1;
			}
				
			// Each variable's order must lie in 1..20; the total has no upper bound of its own but
			// must equal the sum of these.
			if( order <= 0 || order > 20 )
				throw new ExpressionException("Invalid order");
			
			for( int i = 0; i < order; i++ ) {
				expr = expr.differentiate(term);
			}
			
			lorder -= order;
		}
			
		if( lorder != 0 )
			throw new ExpressionException("Orders don't match");

		return expr;
	}

	@Override
	protected LimitValue evaluateWith(LimitValue value, LimitPoint x) throws ExpressionException {
		throw new ExpressionException();
	}

	@Override
	protected Expression rebuild(Expression expr) {
		return new IteratedGrowth(expr, leadingOrder, terms, exponents, strict);
	}

	@Override
	public ParseTable getParseInfo() {
		return (ParseTable) info;
	}
	
	@Override
	public String getOperator() {
		return SymbolTable.PARTIAL.getText();
	}

	@Override
	public boolean isPrefix() {
		return true;
	}

	public boolean isSelfDelimiting() {
		return true;
	}

	@Override
	public int precedence() {
		return 130;
	}
	
	@Override
	public app.expression.Expression simplify() throws ExpressionException {
		return simplify2();
	}

	@Override
	public LimitValue render(LimitPoint x) throws ExpressionException {
		return wrapOperand(operand).render(x);
	}

	@Override
	public Expression differentiate(Variable term) throws ExpressionException {
		if( operand == null )
			throw new ExpressionException();
			
		// The stored orders are expanded first, then the extra variable is applied and the result
		// simplified.
		return wrapOperand(operand).differentiate(term).simplify2();
	}
	
	@Override
	public String format2(boolean unicode) {
		StringBuilder sb = new StringBuilder();

		sb.append( SymbolTable.PARTIAL.getText() );
		if( leadingOrder != null ) {
			sb.append('^');
			sb.append(leadingOrder.format2(unicode));
		}
		sb.append('/');
		// Example: total 3 with x^2 and y prints the partial symbol, ^3 and a slash, then partial
		// x ^2 and partial y, then a space and the operand.
		for( int n = 0; n < terms.size(); n++ ) {
			Variable term = terms.get(n);
			sb.append(SymbolTable.PARTIAL.getText());
			sb.append(term.format2(unicode));
			Expression texpr = exponents.get(n);

			if( texpr != null ) {
				sb.append('^');
				sb.append(texpr.format2(unicode));
			}
		}
		sb.append(' ');

		// Operands binding weaker than this prefix operator (precedence 130) are parenthesized.
		if( operand.precedence() >= precedence() ) {
			sb.append(operand.format2(unicode));
		} else {
			sb.append("(").append(operand.format2(unicode)).append(")");
		}

		return sb.toString();
	}
	
	@Override
	public Expression simplify2() throws ExpressionException {
		Expression s = operand.simplify2();

		// A numeric operand has zero derivative, so no differentiation is done; otherwise the
		// expanded derivative is simplified again.
		return (s instanceof AbstractNumber) ? IntNum.ZERO : wrapOperand(s).simplify2();
	}
	
	@Override
	public AbstractNumber evaluate(CalcContext context) throws ExpressionException {
		if( this.operand == null )
			throw new ExpressionException();

		return applyOrders(this.operand, context).evaluate(context);
	}	

}
