/*
 * Parses limit, integral and partial-derivative rows, evaluates or simplifies them against an
 * empty Term and compares the formatted or numeric result. Besides values it checks that
 * substitution leaves a bound variable alone, that the approach side is part of a limit's
 * identity, and that mismatched derivative orders fail.
 */
package app.limit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import app.expression.Expression;
import app.expression.ExpressionException;
import app.parser.Parser;
import calc.format.FormatOptions;
import calc.numeric.IntNum;
import calc.numeric.NumberOps;
import expr.VariableRef;
import org.junit.Test;
import state.Term;

/** Limits, integrals and partial derivatives, through the Parser. */
public class LimitTest {

	private static Expression parse(String text) throws ExpressionException {
		return new Parser(new Term(), new FormatOptions()).parse(text);
	}

	private static String value(String text) throws ExpressionException {
		return parse(text).evaluate(new Term()).format2(false);
	}

	@Test
	public void limits() throws ExpressionException {
		assertEquals("2", value("lim[x=\u221e]((2x+1)/x)"));
		// sqrt(x^2+x)-x equals x/(sqrt(x^2+x)+x), which tends to 1/2.
		assertEquals("1/2", value("lim[x=\u221e](sqrt(x^2+x)-x)"));
		assertEquals("3/2", value("lim[x=2](3/x)"));
		// The two one-sided limits differ, so both come back as a set.
		assertEquals("{-Infinity, Infinity}", value("lim[x=0](1/x)"));
		// Just below 3, round gives 3 but floor gives 2.
		assertEquals("3", value("lim[x=3-](round(x))"));
		assertEquals("2", value("lim[x=3-](floor(x))"));
		// 6-x falls toward 3 from above on the left, and rises toward 3 on the right
		assertEquals("0", value("lim[x=3-](frac(6-x))"));
		assertEquals("2", value("lim[x=3+](trunc(6-x))"));
		// A base below 1 makes the logarithm rise without bound as x falls to 0.
		assertEquals("Infinity", value("lim[x=0+](log[0.5](x))"));
		// poles: csc, arcsch and arsech diverge at 0
		assertEquals("Infinity", value("lim[x=0+](csc(x))"));
		assertEquals("-Infinity", value("lim[x=0-](arcsch(x))"));
		assertEquals("Infinity", value("lim[x=0+](arsech(x))"));
	}

	@Test
	public void boundVariableAndSideKeepTheirMeaning() throws ExpressionException {
		// Replacing x with 5 must not touch the integration variable, so the integral of x over
		// [0,1] stays 0.5.
		Expression integral = parse("\u222b[0,1](x)dx").substitute(new VariableRef("x", null), new IntNum(5));
		assertEquals(0.5, NumberOps.toDouble(integral.evaluate(new Term()).asNumber()), 1e-12);
		assertFalse(parse("lim[x=0+](1/x)").equalsExpr(parse("lim[x=0-](1/x)")));
	}

	@Test
	public void integralWithReversedBounds() throws ExpressionException {
		assertEquals(-0.5, NumberOps.toDouble(parse("\u222b[1,0](x)dx").evaluate(new Term()).asNumber()), 1e-12);
	}

	@Test
	public void partialDerivatives() throws ExpressionException {
		// Differentiating x^2*y by y gives x^2, then by x gives 2x.
		assertEquals("2x", parse("\u2202^2/\u2202x\u2202y (x^2*y)").simplify().format2(false));
		try {
			// Order 3 is declared, but only two variables are listed.
			parse("\u2202^3/\u2202x\u2202y (x^2*y)").simplify();
			fail();
		} catch (ExpressionException e) {
			assertEquals("Orders don't match", e.getMessage());
		}
	}
}
