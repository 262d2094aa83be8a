/*
 * Represents a definite integral of an operand over one variable between two bound expressions, as
 * a unary expression node. Substitution and simplification rebuild the node from its parts.
 * evaluate computes the integral numerically: it evaluates the bounds, samples the operand through
 * an anonymous RealFunction fed to an IterativeIntegrator, and converts the double result to a
 * DecimalNumber. Sampling is cut off after five seconds or when context.isEnabled() returns true.
 */
package app.limit;

import expr.Bracketed;
import expr.Expression;
import expr.UnaryOp;

import calc.numeric.AbstractNumber;
import calc.numeric.DecimalNumber;
import calc.numeric.DoubleNum;
import calc.numeric.IntNum;
import calc.numeric.NumberOps;

import java.math.BigDecimal;

import app.expression.CalcContext;
import app.expression.ExpressionException;
import app.expression.Variable;
import app.parser.ParsePower;
import app.quadrature.IterativeIntegrator;
import app.quadrature.RealFunction;
import functions.Evaluator;
import expr2.FunctionCall;

public class IntegralExpression extends UnaryOp {
	
	/**
	 * The integration variable; it is bound inside the operand, but not in the bounds.
	 */
	private Variable variable;
	
	/**
	 * Bounds stay symbolic and are only turned into numbers in evaluate.
	 */
	private Expression lower;
	private Expression upper;
	
	public IntegralExpression(Expression operand, Variable variable, Expression lower, Expression upper) {
		super("int", operand);
		
		this.variable = variable;
		
		this.lower = lower;
		this.upper = upper;
	}
	
	public IntegralExpression(Expression operand, Variable variable, Expression lower, Expression upper, ParsePower info) {
		super("int", operand, info);
		
		this.variable = variable;
		
		this.lower = lower;
		this.upper = upper;
	}
	
	@Override
	protected boolean isEqualTo(FunctionCall<?,?> object) {
		
		if (!(object instanceof IntegralExpression)) {
			return false;
		}
		IntegralExpression other = (IntegralExpression) object;

		// Two integrals are equal only if operand, variable and both bounds match; isSimilarTo
		// below does the same with isEquivalent.
		boolean equal = super.isEqualTo(other)
				&&	variable.equalsExpr(other.variable)
				&&	lower.equalsExpr(other.lower)
				&&	upper.equalsExpr(other.upper);
		
		return equal;
	}
    	
	@Override
	protected boolean isSimilarTo(FunctionCall<?,?> object) {
		
		if (!(object instanceof IntegralExpression)) {
			return false;
		}
		IntegralExpression other = (IntegralExpression) object;

		boolean equal = super.isSimilarTo(other)
				&&	variable.isEquivalent(other.variable)
				&&	lower.isEquivalent(other.lower)
				&&	upper.isEquivalent(other.upper);
		
		return equal;
	}
    	

	@Override
	public app.expression.Expression simplify() throws ExpressionException {
		return simplify2();
	}

	@Override
	public String format2(boolean unicode) {

	    StringBuilder builder = new StringBuilder();
	    
	    // Produces int[lower,upper](operand)dvar, e.g. int[0,1](x^2)dx; an operand that is already
	    // Bracketed is not wrapped in another pair of parentheses.
	    builder.append("int").append("[");
	    builder.append(lower.format2(unicode));
	    builder.append(",");
	    builder.append(upper.format2(unicode));
	    builder.append("]");
	    
	    if (operand instanceof Bracketed) {
	        builder.append(operand.format2(unicode));
	    }
	    else {
	        builder.append("(").append(operand.format2(unicode)).append(")");
	    }
	    
	    builder.append("d").append(variable.format2(unicode));	    
	    return builder.toString();	    
	}
	
    @Override 
    public Expression substitute(Variable variable, app.expression.Expression replacement) throws ExpressionException {

        // The integration variable is bound, so substituting it leaves the operand untouched; the
        // bounds lie outside that scope and are always substituted.
        Expression newOperand = variable.equalsExpr(this.variable) ? operand : operand.substitute(variable, replacement);
        
        Expression lower = this.lower.substitute(variable, replacement);
        Expression upper = this.upper.substitute(variable, replacement);
        
        // Identity checks return this node when nothing changed, so unchanged trees stay shared; a
        // rebuilt node carries no parse info.
        if (newOperand == operand && lower == this.lower && upper == this.upper) {
            return this;
        }        
        return new IntegralExpression(newOperand, this.variable, lower, upper);
    }
	
    @Override 
    public Expression simplify2() throws ExpressionException {

        if (operand == null) {
            throw new ExpressionException();
        }
        Expression newOperand = operand.simplify2();
        
        Expression lower = this.lower.simplify2();
        Expression upper = this.upper.simplify2();
        
        return new IntegralExpression(newOperand, variable, lower, upper);
    }
    
	@Override
	public AbstractNumber evaluate(CalcContext context) throws ExpressionException {
		
		AbstractNumber lower = this.lower.evaluate(context);
		AbstractNumber upper = this.upper.evaluate(context);
		
		// Equal bounds give an exact integer zero without sampling the operand at all.
		if (lower.numericallyEquals(upper)) {
			return IntNum.ZERO;
		}
		
		// The deadline is five seconds from now and is checked on each sample in valueAt.
		long timeout = System.currentTimeMillis() + 5000;
		
		IterativeIntegrator optimizer = new IterativeIntegrator(5, 5.0e-7, 5.0e-16, 3, 100);

		/**
		 * Integration function
		 */
		RealFunction function = new RealFunction() {
		
			// One Evaluator built from the caller's context is reused for every sample; only the
			// integration variable is reset each time.
			Evaluator evaluator = new Evaluator(context);
			
			@Override
			public double valueAt(double x) {
				
				// Throwing here stops the integrator mid-run; the catch in evaluate then decides
				// between the last estimate and failure.
				if (context.isEnabled() || System.currentTimeMillis() > timeout) {
					throw new IllegalStateException("Cancelled");
				}
				try {
					evaluator.setVariable(getVariable(IntegralExpression.this), new DoubleNum(x));
					
					AbstractNumber value = operand.evaluate(evaluator);
					return NumberOps.toDouble(value);
				}
				catch (ExpressionException cause) {
					// valueAt cannot throw a checked exception, so the ExpressionException travels
					// as the cause of an unchecked one and is unwrapped in the catch below.
					throw new IllegalStateException("Aborted", cause);
				}
			}			
		};
		
		boolean reverse = false;
		
		double min = NumberOps.toDouble(lower);
		double max = NumberOps.toDouble(upper);
		
		// The integrator gets an ordered interval; the integral from b to a is minus the integral
		// from a to b, so bounds 1 and 0 integrate over [0,1] and negate the result.
		if (min > max) {
			
			double value = max; max = min; min = value;
			reverse = true;
		}
		try {
			// Integrate the function between min and max
			
			double root = optimizer.integrate(10_000_000, function, min, max);
			
			if (reverse) {
				root = -root;
			}
			// BigDecimal.valueOf uses the double's shortest decimal string, so 0.1 becomes 0.1
			// rather than its full binary expansion.
			return new DecimalNumber(BigDecimal.valueOf(root), true);					
		}
		catch (RuntimeException cause) {
			
			if (cause.getCause() instanceof ExpressionException) {
				throw (ExpressionException) cause.getCause();
			}
			// When the context is not enabled and this check on the optimizer passes,
			// the last estimate is returned instead of failing. It gets the same sign correction as
			// the main result.
			if (!context.isEnabled() && optimizer.getLastError() < optimizer.getAccuracy() * 10.0) {

				// A timeout also reaches this branch, so a slow but nearly converged integral
				// still yields a value.
				double value = optimizer.getLastEstimate();
				
				if (reverse) {
					value = -value;
				}			
				return new DecimalNumber(BigDecimal.valueOf(value), true);					
			}
			// Any other runtime failure, including a stop caused by context.isEnabled(), ends as
			// an ExpressionException.
			throw new ExpressionException("Failed", cause);
		}		
	}
	
	/**
	 * Lets the anonymous sampling function read the integration variable of its enclosing node.
	 */
	static Variable getVariable(IntegralExpression expression) {
		return expression.variable;
	}
    
	// For internal use
	
	@Override 
	protected Expression simplifyOperand(Expression operand) {
		// Keeps the variable and bounds but drops the parse info.
		return new IntegralExpression(operand, variable, lower, upper);
	}
	
	@Override 
	protected Expression rebuild(Expression operand) throws ExpressionException { 
		// Throws for any operand; applyNumeric and transformTex below do the same.
		throw new ExpressionException();
	}

	@Override
	protected Expression wrapOperand(Expression operand) {
		return new IntegralExpression(operand, variable, lower, upper);
	}

    @Override 
    public ParsePower getParseInfo() {
        // The cast matches the ParsePower accepted by the second constructor.
        return (ParsePower) info;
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
