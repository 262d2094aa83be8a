/*
 * Decides matrix equality by casting both operands to MatrixExpr, wrapping them in a SubtractExpr,
 * simplifying that difference and evaluating it in the given context. The result is TRUE when no
 * non-null entry of the difference is zero-tested as nonzero by NumberOps. The buildBoolean and
 * simplify copies are made with the two-argument constructor, so they carry no parse range.
 */
package app.matrix;

import app.expression.BinaryBoolean;
import app.expression.BooleanExpression;
import app.expression.CalcContext;
import app.expression.Expression;
import app.expression.ExpressionException;
import app.parser.ParseRange;
import calc.numeric.BooleanConstant;
import calc.numeric.NumberOps;

public class EqualsExpr extends BinaryBoolean
{
	/**
	 * Subtract the matrices and return {@code true} if every
	 * entry of the difference is zero.
	 */
	@Override
	public BooleanConstant evaluate(CalcContext context) throws ExpressionException
	{
		// get difference between cells
		MatrixExpr diff = new SubtractExpr((MatrixExpr) left, (MatrixExpr) right);
		// simplify expression
		MatrixExpr sim = diff.simplify();
		// evaluate numeric value
		AbstractMatrix v = sim.evaluateWith(context);
		// assume matrices are equivalent
		boolean equals = true;
		int numRows = v.rowCount();
		for(int i = 0; i < numRows; i++)
		{
			Vector row = v.rowAt(i);
			int numValues = row.maxColumnCount();
			// Each row is scanned up to its maxColumnCount and null entries are skipped, so
			// missing cells count as zero; an empty difference leaves equals true.
			for(int j = 0; j < numValues; j++)
			{
				expr.Expression element = row.elementAt(j);
				if(element != null && !NumberOps.isZero(element))
				{
					equals = false;
					// The break leaves only the current row; later rows are still scanned, but
					// nothing sets equals back to true.
					break;
				}
			}
		}
		return equals ? BooleanConstant.TRUE : BooleanConstant.FALSE;
	}
	
	public EqualsExpr(MatrixExpr left,
			MatrixExpr right)
	{
		super(left, right);
	}
	
	public EqualsExpr(MatrixExpr left,
			MatrixExpr right,
			ParseRange parseRange)
	{
		super(left, right, parseRange);
	}
	
	@Override
	protected BooleanExpression buildBoolean(Expression left,
			Expression right)
	{
		return new EqualsExpr(
				(MatrixExpr) left, (MatrixExpr) right);
	}

	@Override
	public BooleanExpression simplify() throws ExpressionException
	{
		return new EqualsExpr(((MatrixExpr) left).simplify(),
				((MatrixExpr) right).simplify());
	}

	@Override
	public String getOperator() 
	{
		return "=";
	}

	@Override
	public int precedence()
	{
		// Lower than every operator precedence declared in these files (120 to 190).
		return 90;
	}
}
