/*
 * Holds a conjunction of comparisons in an ordered list and evaluates it to TRUE only when every
 * operand evaluates true. The public constructor starts with exactly two operands and a parse
 * position. substitute builds new instances through the protected list constructor, and those
 * instances carry no parse position. equals and equalsExpr compare operands pairwise in order,
 * while isEquivalent defers to ExpressionEquality. Formatting prints the first comparison whole
 * and only the operator and right side of each later one.
 */
package app.expression;

import app.parser.HasParseInfo;
import app.parser.ParseInfo;
import calc.numeric.BooleanConstant;
import expr2.ExpressionEquality;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents an AND expression, holding multiple operands.
 * 
 */
public class AndExpression 
implements BooleanExpression, HasParseInfo {

	/** Holding the operands */
	private List<Comparison> operands;

	/** Parse position in the source code */
	private ParseInfo source;

	/**
	 * Creates a new instance from `lhs` and `rhs`, and copy
	 * the parse position from `src`
	 * @param lhs the left-hand side expression
	 * @param rhs the right-hand side expression
	 * @param src the parse position to copy
	 */
	public AndExpression(Comparison lhs, Comparison rhs, ParseInfo src) {
		super();
		operands = new ArrayList<>();
		source = src;

		operands.add(lhs);
		operands.add(rhs);
	}

	@Override
	public boolean equalsExpr(Expression e) {
		if (e instanceof AndExpression)
			return sameOperands((AndExpression) e);
		else
			return false;
	}

	@Override
	public BooleanConstant evaluate(CalcContext context)
	throws ExpressionException {

		// Operands after the first false one are never evaluated, so their exceptions are not
		// raised; an empty operand list yields TRUE.
		for (Comparison c: operands)
			if (!c.evaluate(context).getValue())
				return BooleanConstant.FALSE;

		return BooleanConstant.TRUE;
	}

	/**
	 * Order matters here: the same comparisons in a different order are not equal.
	 */
	protected boolean sameOperands(AndExpression e) {
		int size = operands.size();

		if (size != e.operands.size())
			return false;

		for (int i = 0; i < size; i++)
			if (!operands.get(i).equalsExpr(e.operands.get(i)))
				return false;

		return true;
	}

	@Override
	public boolean equals(Object e) {
		if (e instanceof AndExpression)
			return sameOperands((AndExpression) e);
		else
			return false;
	}

	@Override
	public BooleanExpression substitute(Variable var, Expression expr)
	throws ExpressionException {

		List<Comparison> newHolder = new ArrayList<>(operands.size());
		boolean modified = false;
		
		for (Comparison comparison: operands) {
			Comparison newSub = comparison.substitute(var, expr);
			newHolder.add(newSub);
			
			// This is a reference comparison, so an operand counts as changed only if its
			// substitute call returned a different object.
			if (newSub != comparison)
				modified = true;
		}
		
		// When nothing changed, the same instance is returned and keeps its parse position.
		if (modified)
			return new AndExpression(newHolder);
		else
			return this;
	}

	@Override
	public boolean isEquivalent(Expression e) {
		if (e instanceof AndExpression)
			return ExpressionEquality.equalLists(operands, ((AndExpression) e).operands);
		else
			return false;
	}

	@Override
	public String format2(boolean anon) {
		StringBuilder builder = new StringBuilder();
				
		for (int i = 0; i < operands.size(); i++) {
			Comparison comp = operands.get(i);
			
			if (i == 0) {
				builder.append(comp.format2(anon));
			} else {
				// Later operands skip their left side, so only the operator and the right
				// expression are appended after the text built so far.
				builder.append(comp.getOperator());
				
				Expression rhs = comp.getRight();
				
				// Parentheses are left out only when the right side's precedence is strictly
				// higher than the comparison's; equal precedence still gets them.
				if (rhs.precedence() > comp.precedence()) {
					builder.append(rhs.format2(anon));
				} else {
					builder.append("(");
					builder.append(rhs.format2(anon));
					builder.append(")");
				}
			}
		}
		
		return builder.toString();
	}

	/**
	 * Creates a new instance
	 * @param ops the operands
	 */
	protected AndExpression(List<Comparison> ops) {
		operands = new ArrayList<>();
		operands = ops;	
	}

	/**
	 * @return the operands
	 */
	public List<Comparison> getOperands() {
		return operands;
	}

	@Override
	public ParseInfo getParseInfo() {
		return source;
	}

	@Override
	public int hashCode() {
		// Only the operand count feeds the hash; instances that are equal here have the same size,
		// so the hash stays consistent with equals.
		return operands.size();
	}

	@Override
	public BooleanExpression simplify() {
		return this;
	}

	@Override
	public String toString() {
		return format2(false);
	}

	@Override
	public ValueType type() {
		return ValueType.Boolean;
	}

	@Override
	public int precedence() {
		return 90;
	}

}
