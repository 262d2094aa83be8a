/*
 * Declares the matrix-valued expression contract: substitution and simplification that stay matrix
 * expressions, and evaluation to an AbstractMatrix either in a given CalcContext or, through
 * evaluateDefault, without one.
 */
package app.matrix;

import app.expression.CalcContext;
import app.expression.Expression;
import app.expression.ExpressionException;
import app.expression.Variable;

/**
 * Expresion interface for matrix objects.
 */
public interface MatrixExpr extends Expression
{
	public AbstractMatrix evaluateDefault() throws ExpressionException;
	
	public MatrixExpr substitute(Variable var,
			Expression value) throws ExpressionException;
	
	public MatrixExpr simplify() throws ExpressionException;
	
	public AbstractMatrix evaluateWith(CalcContext context)
			throws ExpressionException;
}
