/*
 * Represents a limit as a unary expression node in one of two forms: a variable with a limit point
 * and direction, or a single abstract expression set by the third constructor, which leaves
 * variable, point and direction unset. Equality, similarity, formatting, substitution and wrapping
 * branch on the form in use, while simplify2 and evaluate need the variable form. evaluate turns
 * the point into a number and asks limitAt, which delegates to the operand's render, for one or
 * both one-sided limits.
 */
package app.limit;

import calc.numeric.AbstractNumber;
import calc.numeric.ComplexValue;
import expr.Expression;
import expr.UnaryOp;
import expr.VariableRef;
import math.expr.collection.ExpressionVector;

import app.expression.CalcContext;
import app.expression.ExpressionException;
import app.expression.Variable;
import app.parser.ParseFraction;
import expr2.FunctionCall;

import java.util.Arrays;

/**
 * This class models limit expressions {@code lim_x->a f(x)} and their 
 * simplified form {@code f(t)} where {@code t} denotes an abstract 
 * expression when simplifying a limit expression in sub-expressions.
 */
public class LimitExpression extends UnaryOp {
	
	/**
	 * Null in the abstract-expression form; point is null there too.
	 */
	private VariableRef variable;

	private Expression point;
	/**
	 * Positive means approach from the right, negative from the left, and zero means from both
	 * sides.
	 */
	private int direction;

	/**
	 * Non-null only in the abstract-expression form.
	 */
	private app.expression.Expression expression;
		
	public LimitExpression(Expression operand, VariableRef variable, Expression point, int direction) {
		super("lim", operand);
		
		this.variable = variable;
		
		this.point = point;
		this.direction = direction;
	}
	
	public LimitExpression(Expression operand, VariableRef variable, Expression point, int direction, ParseFraction info) {
		super("lim", operand, info);
		
		this.variable = variable;
		
		this.point = point;
		this.direction = direction;
	}
	
	public LimitExpression(Expression operand, app.expression.Expression expression, ParseFraction info) {
		super("lim", operand, info);
		
		this.expression = expression;
	}
	
	@Override 	
	protected Expression simplifyOperand(Expression operand) {
		
		// The rebuilt node keeps the same form but loses its parse info.
		if (expression != null) {
			return new LimitExpression(operand, expression, null);
		}
		return new LimitExpression(operand, variable, point, direction);
	}
	
	/**
	 * Returns a limit value for the limit of the operand with respect to 
	 * the specified limit point.
	 * 
	 * @param point  the limit point to get limit value for
	 * @return  a limit value at the specified point 
	 * 
	 * @throws ExpressionException if an error occurred
	 */
	public LimitValue limitAt(LimitPoint point) throws ExpressionException {
		
		// Delegates the actual limit computation to the operand's render for this point.
		LimitValue result = operand.render(point);
		
		// Only real limits are accepted: a finite value that is a ComplexValue is reported as
		// NOT_A_NUMBER, while infinite and NaN results pass through unchanged.
		if (result.isFinite() && result.getValue() instanceof ComplexValue) {
			return LimitValue.NOT_A_NUMBER;
		}
		return result;
	}
	
	@Override
	protected boolean isEqualTo(FunctionCall<?,?> object) {
		
		if (!(object instanceof LimitExpression)) {
			return false;
		}
		LimitExpression other = (LimitExpression) object;

		boolean equal;
		
		// Only the fields of this node's form are compared; two nodes in the variable form must
		// agree on variable, point and direction.
		if (expression != null) {

			equal = super.isEqualTo(other)
					&&	expression.equalsExpr(other.expression);
		}
		else {
			equal = super.isEqualTo(other)
					&&	variable.equalsExpr(other.variable)
					&&	point.equalsExpr(other.point)
					&&	direction == other.direction;
		}
		
		return equal;
	}
    
	@Override
	protected boolean isSimilarTo(FunctionCall<?,?> object) {
		
		if (!(object instanceof LimitExpression)) {
			return false;
		}
		LimitExpression other = (LimitExpression) object;

		boolean equal;
		
		if (expression != null) {

			equal = super.isSimilarTo(other)
					&&	expression.isEquivalent(other.expression);
		}
		else {
			equal = super.isSimilarTo(other)
					&& variable.isEquivalent(other.variable)
					&&	point.isEquivalent(other.point)
					&&	direction == other.direction;
		}
		
		return equal;
	}
    
	@Override
	public app.expression.Expression simplify() throws ExpressionException {
		return simplify2();
	}

	@Override
	public String format2(boolean unicode) {

	    StringBuilder builder = new StringBuilder();
	    
	    // Gives lim[x=0+](operand) for a right-hand limit, lim[x=0-] for a left-hand one, lim[x=0]
	    // for a two-sided one, or lim[expr](operand) in the abstract form; the operand is always
	    // parenthesised.
	    builder.append("lim").append("[");
	    
	    if (expression != null) {
	        builder.append(expression.format2(unicode));
	    }
	    else {
	        builder.append(variable.format2(unicode));
	        
	        builder.append("=");
	        builder.append(point.format2(unicode));
	        
	        if (direction > 0) {
	        	builder.append("+");
	        }
	        else if (direction < 0) {
	        	builder.append("-");
	        }
	    }
	    builder.append("]");
	    
	    builder.append("(").append(operand.format2(unicode)).append(")");
	    
	    return builder.toString();	    
	}
	
    @Override 
    public Expression substitute(Variable variable, app.expression.Expression replacement) throws ExpressionException {

        // The limit variable is bound inside the operand, so substituting it leaves the operand
        // alone; in the abstract form there is no bound variable, and the operand is always
        // substituted.
        Expression newOperand = this.variable != null && variable.equalsExpr(this.variable) ? operand : operand.substitute(variable, replacement);
        
        app.expression.Expression newExpression;
        
        if (expression != null) {
            newExpression = expression.substitute(variable, replacement);

	        if (newOperand == operand && newExpression == expression) {
	            return this;
	        }
	        return new LimitExpression(newOperand, newExpression, null);
        }
        // In the variable form the point lies outside the binding and is substituted in every
        // case.
        Expression newPoint = point.substitute(variable, replacement);
        
        // Identity checks keep this node when nothing changed; a rebuilt node has no parse info.
        if (newOperand == operand && newPoint == point) {
            return this;
        }        
        return new LimitExpression(newOperand, this.variable, newPoint, direction);
    }
	
    @Override 
    public Expression simplify2() throws ExpressionException {

        // Only the variable form can be simplified; the abstract form throws here.
        if (operand == null || variable == null) {
            throw new ExpressionException();
        }
        Expression newOperand = operand.simplify2();
        
        Expression newPoint = point.simplify2();
        return new LimitExpression(newOperand, variable, newPoint, direction);
    }

    @Override
    public AbstractNumber evaluate(CalcContext context) throws ExpressionException {

        // The abstract form has no point to evaluate, so it cannot be evaluated numerically.
        if (variable == null) {
        	throw new ExpressionException();
        }
        AbstractNumber value = point.evaluate(context);

        // One-sided: a positive direction asks for the limit from the right, a negative one from
        // the left.
        if (direction != 0) {
        	return limitAt(new LimitPoint(variable, value, direction > 0 
        			? true : false)).getValue();
        }
        // Two-sided: both one-sided limits are computed. If they agree numerically and in
        // limitedness, that value is returned; otherwise both come back as a vector, so a left
        // limit of -1 and a right limit of 1 give {-1, 1}.
        LimitValue left = limitAt(new LimitPoint(variable, value, false));
        LimitValue right = limitAt(new LimitPoint(variable, value, true));
        
        if (left.hasSameValue(right)) {
        	return left.getValue();
        }
        return new ExpressionVector(Arrays.asList(left.getValue(), right.getValue()), "{", "}");
    }
    
	// For internal use
	
	@Override 
	protected Expression rebuild(Expression operand) throws ExpressionException { 
		// Throws for any operand, as do applyNumeric and transformTex below.
		throw new ExpressionException();
	}
	
	@Override
	protected Expression wrapOperand(Expression operand) {
		// Preserves the node's form, like simplifyOperand.
		if (expression != null) {
			return new LimitExpression(operand, expression, null);
		}
		return new LimitExpression(operand, variable, point, direction);
	}
	
    @Override 
    public ParseFraction getParseInfo() {
        // The cast matches the ParseFraction accepted by the second and third constructors.
        return (ParseFraction) super.getParseInfo();
    }
	
	@Override
	protected AbstractNumber applyNumeric(AbstractNumber value) throws ExpressionException {
		throw new ExpressionException();
	}
	
	@Override 
	protected LimitValue transformTex(LimitValue expression, LimitPoint point) throws ExpressionException {
		throw new ExpressionException();
	}
	
	@Override
	public int precedence() {
	    return 150;
	}
}
