/*
 * Abstract base for one-operand matrix functions. evaluateWith and evaluateDefault evaluate the
 * operand and pass the concrete matrix to transform, and simplify passes the simplified operand to
 * rebuild. substitute calls wrap only when the operand changes. Subclasses supply those three
 * hooks.
 */
package app.matrix;

import app.expression.CalcContext;
import app.expression.Callable2;
import app.expression.Expression;
import app.expression.ExpressionException;
import app.expression.Variable;
import app.parser.ParseOperation;
import expr2.FunctionCall;

public abstract class UnaryMatrixExpr extends FunctionCall<MatrixExpr, AbstractMatrix> implements
		MatrixExpr
{
	public UnaryMatrixExpr(String op,
			MatrixExpr expr)
	{
		super(op, expr);
	}

	@Override
	public AbstractMatrix evaluateDefault() throws ExpressionException
	{
		if(operand == null)
			throw new ExpressionException();
		// Evaluated without a context; the null check above turns a missing operand into an
		// ExpressionException.
		AbstractMatrix m = operand.evaluateDefault();
		return transform(m);
	}

	@Override
	public Callable2 evaluate(CalcContext context) throws ExpressionException
	{
		return evaluateWith(context);
	}

	public UnaryMatrixExpr(String op,
			MatrixExpr expr,
			ParseOperation parseOp)
	{
		super(op, expr, parseOp);
	}

	@Override
	public MatrixExpr substitute(Variable var,
			Expression value) throws ExpressionException
	{
		MatrixExpr gsub = this.operand.substitute(var, value);
		// Reference comparison: when substitution returns the same operand object, this node is
		// reused unchanged.
		if(gsub == this.operand)
			return this;
		return wrap(gsub);
	}

	@Override
	public MatrixExpr simplify() throws ExpressionException
	{
		if(operand == null)
			throw new ExpressionException();
		MatrixExpr s = operand.simplify();
		return rebuild(s);
	}
	
	/**
	 * Evaluates the operation of the function.
	 */
	@Override
	public AbstractMatrix evaluateWith(CalcContext context) throws ExpressionException
	{
		if(operand == null)
			throw new ExpressionException();
		AbstractMatrix m = operand.evaluateWith(context);
		return transform(m);
	}
	
	protected abstract MatrixExpr wrap(MatrixExpr matrix);
	
	/**
	 * Receives the already simplified operand, which may be a concrete matrix or still symbolic.
	 */
	protected abstract MatrixExpr rebuild(MatrixExpr matrix) throws ExpressionException;
	
	protected abstract AbstractMatrix transform(AbstractMatrix matrix) throws ExpressionException;

	@Override
	public ValueType type()
	{
		return Expression.ValueType.Matrix;
	}
}
