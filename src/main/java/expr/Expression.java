package expr;

import app.expression.CalcContext;
import app.expression.ExpressionException;
import app.expression.Variable;
import app.limit.LimitPoint;
import app.limit.LimitValue;
import calc.numeric.AbstractNumber;

/**
 * This interface is implemented by all the classes which represent mathematical
 * expressions. It provides methods that can be used to evaluate the expression,
 * substitute variables, simplify, and so forth.
 */
public interface Expression extends app.expression.Expression {

	/**
	 * Substitutes an expression for a variable in this expression.
	 * 
	 * @param x The variable to replace.
	 * @param theta The expression to put in place of the variable.
	 * @return The expression formed by substituting all instances of x with theta.
	 * @throws ExpressionException 
	 */
	public Expression substitute(Variable x, app.expression.Expression theta) throws ExpressionException;

    /**
     * Simplify the expression as far as possible without evaluating
     * functions or substituting for variables.
     *
     * Leaf classes such as AbstractNumber simplify to the expression itself.
     *
     * @return the simplified expression or leaf value.
     * @throws ExpressionException
     */
    public Expression simplify2() throws ExpressionException;
    
	/**
	 * Evaluates the expression, returning a simplified constant.
     * 
	 * @param ctx The context to use for evaluating the expression.
	 * @return the result of evaluating the expression.
	 * @throws ExpressionException 
	 */
	public AbstractNumber evaluate(CalcContext ctx) throws ExpressionException;
	        
    /**
     * Evaluates the expression at the given limit point.
     * 
     * @param lim The limit point.
     * @return the resulting limit value.
     * @throws ExpressionException 
     */
    public LimitValue render(LimitPoint lim) throws ExpressionException;

    /**
     * Differentiate the expression.
     * 
     * @param x - the variable wrt which the differentiation should be performed
     * @return the derivative of this expression if one can be evaluated. 
     * @throws ExpressionException 
     */
    public Expression differentiate(Variable x) throws ExpressionException;	
}
