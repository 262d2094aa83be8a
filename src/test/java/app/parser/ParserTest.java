/*
 * Runs whole rows through the Parser and then evaluates, simplifies or solves them, so each test
 * covers the path from text to result. It also checks the node types and parse positions the
 * renderer relies on, and that a token with no matching node fails with its span in the message.
 */
package app.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.expression.EqualsOperator;
import app.expression.Expression;
import app.expression.ExpressionException;
import calc.format.FormatOptions;
import calc.numeric.AbstractNumber;
import calc.numeric.IntNum;
import calc.numeric.NumberOps;
import expr.Product;
import expr.ProductExpression;
import expr.SubExpr;
import expr.Sum;
import expr.VariableRef;
import math.expr.collection.ExpressionGroup;
import org.junit.Test;
import solver.EquationSolver;
import state.Term;

/** The engine's jobs, each run from the text of a row through the Parser. */
public class ParserTest {

	private static Expression parse(String text) throws ExpressionException {
		return new Parser(new Term(), new FormatOptions()).parse(text);
	}

	private static AbstractNumber value(String text) throws ExpressionException {
		return parse(text).evaluate(new Term()).asNumber();
	}

	private static double approx(String text) throws ExpressionException {
		return NumberOps.toDouble(value(text));
	}

	@Test
	public void appRowsGiveTheTreesTheRendererDraws() throws ExpressionException {
		Sum sum = (Sum) parse("12+5");
		// The right operand 5 begins at index 3, after "1", "2" and "+".
		assertEquals(3, ((IntNum) sum.getRight()).getParseInfo().start);
		assertTrue(parse("12-5") instanceof SubExpr);
		assertTrue(parse("12*5") instanceof Product);
		// Slash and division sign both give a ProductExpression that keeps the operator as typed.
		assertEquals("/", ((ProductExpression) parse("12/5")).getOperator());
		assertEquals("\u00f7", ((ProductExpression) parse("12\u00f75")).getOperator());
	}

	@Test
	public void numbers() throws ExpressionException {
		assertEquals("1/2", value("1/3+1/6").format2(false));
		assertEquals(3.75, approx("1.5*2.5"), 1e-12);
		assertEquals(120, approx("5!"), 0);
		// The percentage is taken of the left operand: 200 + 10% of 200 = 220.
		assertEquals(220, approx("200+10%"), 0);
		assertEquals(-1, approx("i*i"), 0);
		// A space between a whole number and a fraction reads as a mixed number, 2 + 1/2.
		assertEquals(2.5, approx("2 1/2"), 0);
	}

	@Test
	public void functions() throws ExpressionException {
		assertEquals(0.5, approx("sin(30\u00b0)"), 1e-12);
		// A function name takes its argument without parentheses.
		assertEquals(1, approx("ln e"), 1e-12);
		assertEquals(6, approx("gcd(12, 18)"), 0);
		assertEquals(2, approx("floor(2.7)"), 0);
	}

	@Test
	public void exactAlgebra() throws ExpressionException {
		Expression root = parse("sqrt(12)").simplify();
		assertEquals("2sqrt(3)", root.format2(false));
	}

	@Test
	public void equation() throws ExpressionException {
		EqualsOperator eq = (EqualsOperator) parse("x^2-5x+6=0");
		// The right side is moved over as left minus right and simplified into a sum before
		// solving; x^2-5x+6 = (x-2)(x-3) gives the roots 2 and 3.
		ExpressionGroup roots = new EquationSolver(new FormatOptions()).solveFor(
				algebra.PolyGcdUtil.toSum(new SubExpr(eq.getLeft(), eq.getRight()).simplify2()),
				new VariableRef("x", null), new Term());
		assertEquals("[2, 3]", roots.getItems().toString());
	}

	@Test
	public void matrix() throws ExpressionException {
		assertEquals(-2, approx("det([[1,2],[3,4]])"), 0);
	}

	@Test
	public void statistics() throws ExpressionException {
		assertEquals(3, approx("mean(1, 2, 3, 6)"), 0);
	}

	@Test
	public void limitAndIntegral() throws ExpressionException {
		assertEquals(1, approx("lim[x=0](sin(x)/x)"), 1e-12);
		assertEquals(1.0 / 3, approx("\u222b[0,1](x^2)dx"), 1e-9);
	}

	@Test
	public void tokenWithoutNodeIsAnErrorWithItsPosition() {
		try {
			parse("1+gamma(2)");
			fail();
		} catch (ExpressionException e) {
			// The span 2-7 covers "gamma", which follows "1+".
			assertTrue(e.getMessage(), e.getMessage().endsWith("at 2-7"));
		}
	}
}
