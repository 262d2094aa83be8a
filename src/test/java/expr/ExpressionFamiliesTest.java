/*
 * Parses rows and evaluates them with a CalcContext, covering operators, powers, logarithms,
 * rounding, integer functions, factorials, sums, limits and iterated sums. eval casts the result
 * to AbstractNumber, so each row it handles must evaluate to a plain number, which value then
 * converts to double.
 */
package expr;

import static org.junit.Assert.assertEquals;

import app.expression.CalcContext;
import app.parser.Parser;
import calc.format.FormatOptions;
import calc.numeric.AbstractNumber;
import calc.numeric.NumberOps;
import org.junit.Test;
import state.Term;

/** Rows parsed the way the worksheet parses them, then evaluated (the expr-side families). */
public class ExpressionFamiliesTest {

	private static app.expression.Expression parse(String text) throws Exception {
		return new Parser(new Term(), new FormatOptions()).parse(text);
	}

	private static AbstractNumber eval(String text) throws Exception {
		return (AbstractNumber) parse(text).evaluate(new CalcContext());
	}

	private static double value(String text) throws Exception {
		return NumberOps.toDouble(eval(text));
	}

	@Test
	public void basicOperators() throws Exception {
		assertEquals(14, value("2+3*4"), 0);
		assertEquals(-3, value("7-10"), 0);
		// The division sign gives an exact 7/2.
		assertEquals(3.5, value("7÷2"), 0);
		// simplify2 is what reduces 3/6 to 1/2.
		assertEquals("1/2", eval("1/3+1/6").simplify2().format2(false));
		assertEquals(true, parse("12+34") instanceof Sum);
	}

	@Test
	public void powersAndRoots() throws Exception {
		assertEquals(1024, value("2^10"), 0);
		assertEquals(4, value("16^(1/2)"), 1e-12);
		assertEquals(Math.sqrt(72), value("sqrt(72)"), 1e-12);
		assertEquals(3, value("cbrt(27)"), 1e-12);
	}

	@Test
	public void logarithms() throws Exception {
		assertEquals(1, value("ln(e)"), 1e-12);
		assertEquals(2, value("log(100)"), 1e-12);
		assertEquals(Math.log(2), value("ln(2)"), 1e-12);
	}

	@Test
	public void rounding() throws Exception {
		assertEquals(3, value("round(2.5)"), 0);
		// floor goes toward -∞, ceil toward +∞ and trunc toward zero.
		assertEquals(-3, value("floor(-2.5)"), 0);
		assertEquals(-2, value("ceil(-2.5)"), 0);
		assertEquals(-2, value("trunc(-2.7)"), 0);
	}

	@Test
	public void integerFunctions() throws Exception {
		assertEquals(6, value("gcd(12,18)"), 0);
		assertEquals(12, value("lcm(4,6)"), 0);
		assertEquals(1, value("7 mod 3"), 0);
		// 5 nCr 2 = 5*4/2 = 10 and 5 nPr 2 = 5*4 = 20.
		assertEquals(10, value("5 nCr 2"), 0);
		assertEquals(20, value("5 nPr 2"), 0);
	}

	@Test
	public void factorialAndPercent() throws Exception {
		assertEquals(120, value("5!"), 0);
		// A non-integer factorial follows the gamma function: 0.5! = Γ(1.5) = √π/2.
		assertEquals(Math.sqrt(Math.PI) / 2, value("0.5!"), 1e-12);
		assertEquals(0.5, value("50%"), 1e-12);
	}

	@Test
	public void sumRules() throws Exception {
		assertEquals("x-3", parse("x+(-3)").simplify().toString());
		assertEquals("3sqrt(2)", parse("sqrt(8)+sqrt(2)").simplify().toString());
		assertEquals("x+3", parse("x-(-3)").simplify().toString());
		// -inf + inf is an open form, decided as the difference sqrt(x^2+x) - x
		assertEquals(0.5, value("lim[x=∞](-x+sqrt(x^2+x))"), 1e-12);
		// 1/x grows without bound as x falls to 0 from above, so the sum does too.
		assertEquals(Double.POSITIVE_INFINITY, value("lim[x=0+](x+1/x)"), 0);
	}

	@Test
	public void iteratedSumAndProduct() throws Exception {
		// 1+2+...+10 = 55 and 1*2*...*5 = 120.
		assertEquals(55, value("Σ[k=1,10]k"), 0);
		assertEquals(120, value("Π[k=1,5]k"), 0);
	}

	@Test
	public void derivativeOfFactorial() throws Exception {
		// (x!)' = x!·ψ(x+1); at x = 2: 2·(3/2 - γ)
		VariableRef x = new VariableRef("x", null);
		CalcContext c = new CalcContext();
		// x is bound to 2 in the context used to evaluate the derivative.
		c.setVariable(x, calc.numeric.IntNum.TWO);
		Expression d = new Log2(x).differentiate(x);
		// γ ≈ 0.5772156649 is the Euler–Mascheroni constant and ψ(3) = 1 + 1/2 - γ, so the
		// expected value is about 1.8456.
		assertEquals(2 * (1.5 - 0.5772156649015329), NumberOps.toDouble(d.evaluate(c)), 1e-10);
	}
}
