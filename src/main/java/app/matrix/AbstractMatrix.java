/*
 * Shared base for concrete matrix values, whether a single scalar or a list of rows. Subclasses
 * supply element, row and column access along with substitution and simplification. This class
 * fixes the reported value type as Matrix, renders toString through the non-terse format2, and
 * evaluates by handing the whole matrix and its context to ExprEvaluator.
 */
package app.matrix;

import app.expression.Callable2;
import app.expression.CalcContext;
import app.expression.Expression;
import app.expression.ExpressionException;
import app.expression.Variable;
import app.parser.HasParseInfo;

public abstract class AbstractMatrix implements app.matrix.MatrixExpr, Callable2, Iterable<expr.Expression>, HasParseInfo {

	public abstract int maxColumnCount();
	public abstract expr.Expression elementAt(int row, int col);
	public abstract int columnCount(int row);
	public abstract Vector rowAt(int row);
	public abstract int rowCount();
	@Override
	public abstract app.matrix.AbstractMatrix substitute(Variable var, Expression rpl) throws ExpressionException;
	@Override
	public abstract app.matrix.AbstractMatrix simplify() throws ExpressionException;

	@Override
	public String toString() {
		return format2(false);
	}

	@Override
	public ValueType type() {
		return ValueType.Matrix;
	}

	@Override
	public Callable2 evaluate(CalcContext calc) throws ExpressionException {
		return ExprEvaluator.evaluate(this, calc);
	}

}
