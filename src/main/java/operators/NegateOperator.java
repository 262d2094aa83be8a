/*
 * Prefix "-" node for numbers and matrices. evaluate computes the operand and negates it according
 * to its value type. simplify applies the scalar negation rule or the matrix simplifier and
 * otherwise keeps a negation node around the simplified operand.
 */
package operators;

import expr2.AbstractUnary;
import expr2.Negation;

import calc.numeric.AbstractNumber;

import app.expression.CalcContext;
import app.expression.Callable2;
import app.expression.Expression;
import app.expression.Expression.ValueType;
import app.expression.ExpressionException;

import app.matrix.AbstractMatrix;
import app.matrix.MatrixExpr;
import app.matrix.NegateExpr;

import app.parser.FractionNode;

public class NegateOperator extends UnaryOperator implements Negation<Expression,Callable2> {
	/**
	 * The operand is evaluated once, and its value type picks the path. A Number goes through the
	 * scalar negate function, and a Matrix through NegateExpr.FACTORY with the same context.
	 */
	public static final AbstractUnary.UnaryFactory<Expression,Callable2> EVALUATOR = new AbstractUnary.UnaryFactory<Expression,Callable2>() {
		@Override
		public Callable2 create(Expression n, CalcContext context) throws ExpressionException {
			Expression value = n.evaluate(context);
			ValueType valueType = value.type();

			if (valueType == ValueType.Number)
				return expr.Negation.negateFunction.simplifyItem((AbstractNumber) value);
			else if (valueType == ValueType.Matrix)
				return NegateExpr.FACTORY.create((AbstractMatrix) value, context);

			// Any other value type fails, and the type name is included in the message.
			throw new ExpressionException("Unsupported type: " + valueType);
		}
	};

	/**
	 * Scalar expressions go to expr.Negation.negateRule and matrix expressions to
	 * NegateExpr.SIMPLIFIER, both given the simplified operand.
	 */
	public static final AbstractUnary.UnaryOp<Expression> SIMPLIFIER = new AbstractUnary.UnaryOp<Expression>() {
		@Override
		public Expression apply(Expression n) throws ExpressionException {
			Expression value = n.simplify();

			if (value instanceof expr.Expression)
				return expr.Negation.negateRule.apply((expr.Expression) value);
			else if (value instanceof MatrixExpr)
				return NegateExpr.SIMPLIFIER.apply((MatrixExpr) value);

			// When the simplified operand is neither kind, a new node wraps it without the
			// original fraction node.
			return new NegateOperator(value);
		}
	};

	public NegateOperator(Expression n) {
		super(n);
	}

	public NegateOperator(Expression n, FractionNode f) {
		super(n, f);
	}

	@Override
	protected Expression create(Expression n) {
		// Rebuilds through the shared negation factory and passes null in the second position.
		return Negation.NegationFactory.create(n, null);
	}

	@Override
	public Expression simplify() throws ExpressionException {
		return SIMPLIFIER.apply(operand);
	}

	@Override
	public Callable2 evaluate(CalcContext context) throws ExpressionException {
		return EVALUATOR.create(operand, context);
	}

	@Override
	public String getOperator() { return "-"; }

	/**
	 * Marks the symbol as written before the operand when printed.
	 */
	@Override
	public boolean isPrefix() { return true; }
}
