package app.expression;

/**
 * The interface of an expression.
 * 
 */
public interface Expression {

	/**
	 * Compares with the other expression.
	 * 
	 * @param other the other expression
	 * @return `true` if both represent the same expression
	 */
	public boolean equalsExpr(Expression other);

	/**
	 * Substitutes a variable with another expression
	 * 
	 * @return a *new* expression with the variable substituted
	 * @param var the variable
	 * @param sub the expression to substitute
	 * @throws ExpressionException 
	 */
	public Expression substitute(Variable var, Expression sub) 
	throws ExpressionException;

	/**
	 * Simplifies the expression
	 * @return a simplified expression as a class implementing this interface.
	 * @throws ExpressionException during simplification
	 */
	public Expression simplify() throws ExpressionException;

	/**
	 * Evaluates the expression and returns its value
	 * @param context the calculation context
	 *
	 * @return the computed value
	 * @throws ExpressionException on errors during evaluation
	 */
	public Callable2 evaluate(CalcContext context) 
	throws ExpressionException;

	/**
	 * Checks whether the given expression is equivalent to this one.
	 * @param e the other expression
	 * @return `true` if the given expression is equivalent
	 */
	public boolean isEquivalent(Expression e);

	/**
	 * @return the expression formatted as text
	 */
	public String toString();

	/**
	 * @return the semantic type of the expession
	 */
	public ValueType type();

	/**
	 * Formats the expression as text.
	 * @param anon formatting flag, passed on to the operands
	 * @return the formatted expression
	 */
	public String format2(boolean anon);

	/**
	 * Returns the precedence of the expression.
	 *
	 * @return the precedence of the expression (higher precedence binds more strongly)
	 */
	public int precedence();

	/**
	 * The semantic kind reported by type(). Among the shown classes, AndExpression reports Boolean
	 * and EmptyExpression reports Number, even though an empty operand cannot be evaluated.
	 */
	public enum ValueType {
		Boolean,

		Number,

		Matrix,

		Set,

		Variable,

		Any;

	}

}
