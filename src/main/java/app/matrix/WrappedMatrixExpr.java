/*
 * Keeps a matrix expression together with the delimiter text it was parsed with. format2 surrounds
 * the inner text with the open and close text, while substitution, simplification and both
 * evaluations go straight to the inner expression. Equality holds only against another
 * WrappedMatrixExpr, through isEqualTo.
 */
package app.matrix;

import app.expression.CalcContext;
import app.expression.Callable2;
import app.expression.Expression;
import app.expression.ExpressionException;
import app.expression.Variable;
import app.parser.ParseDelimited;
import expr2.DelegatingExpr;

public class WrappedMatrixExpr extends DelegatingExpr<MatrixExpr> implements MatrixExpr
{
	/** Prefix text for formatting string */
	private String prefix;
	
	/** Suffix text for formatting string */
	private String suffix;
	
	/** Parseable information for formatting string */
	private ParseDelimited source;

	public WrappedMatrixExpr(MatrixExpr de, ParseDelimited source)
	{
		super(de);
		// The delimiter strings are read once here, so reassigning the ParseDelimited's fields
		// later does not change the formatting.
		this.prefix = source.openText;
		this.suffix = source.closeText;
		this.source = source;
	}

	@Override
	public boolean equalsExpr(Expression other)
	{
		if(other instanceof WrappedMatrixExpr)
		{
			return isEqualTo((WrappedMatrixExpr) other);
		}
		return false;
	}
	
    @Override
    public boolean equals(Object other)
    {
    	if(other instanceof WrappedMatrixExpr)
    	{
    		return isEqualTo((WrappedMatrixExpr) other);
    	}
    	return false;
    }

	@Override
	public Callable2 evaluate(CalcContext context) throws ExpressionException
	{
		return evaluateWith(context);
	}

	@Override
	public String format2(boolean imaginary)
	{
		return prefix + inner.format2(imaginary) + suffix;
	}

	@Override
	public MatrixExpr substitute(Variable var,
			Expression value) throws ExpressionException
	{
		// Returns the inner result directly, so substituted and simplified expressions no longer
		// carry the delimiters.
		return inner.substitute(var, value);
	}

	@Override
	public MatrixExpr simplify() throws ExpressionException
	{
		return inner.simplify();
	}

	@Override
	public AbstractMatrix evaluateWith(CalcContext context)
			throws ExpressionException
	{
		return inner.evaluateWith(context);
	}

	@Override
	public AbstractMatrix evaluateDefault() throws ExpressionException
	{
		return inner.evaluateDefault();
	}
	
	@Override
	public ParseDelimited getParseInfo()
	{
		return source;
	}

	@Override
	public ValueType type()
	{
		return Expression.ValueType.Matrix;
	}

	@Override
	public int precedence()
	{
		// Above every operator precedence declared in these files (90 to 180), so PowerExpr and
		// TransposeExpr never add parentheses around a wrapped operand.
		return 190;
	}
}
