/*
 * Checks the expression parser's hyperbolic functions and their inverses on real arguments, on
 * complex arguments and under differentiation. Each text is parsed, evaluated against a Term, and
 * the number is compared as a double within 1e-12.
 */
package math.hyperbolic;

import static org.junit.Assert.assertEquals;

import app.parser.Parser;
import calc.format.FormatOptions;
import calc.numeric.AbstractNumber;
import calc.numeric.ComplexValue;
import calc.numeric.NumberOps;
import org.junit.Test;
import state.Term;

public class HyperbolicTest {

	private static AbstractNumber eval(String text) throws Exception {
		// Parses with one fresh Term and evaluates with another, so no variable is defined here;
		// the derivative test builds its own Term holding x.
		return new Parser(new Term(), new FormatOptions()).parse(text).evaluate(new Term()).asNumber();
	}

	/** Asserts that text evaluates to the complex number re + im·i. */
	private static void assertComplex(double re, double im, String text) throws Exception {
		// The cast throws ClassCastException when the result is not complex, which fails the test
		// as well.
		ComplexValue c = (ComplexValue) eval(text);
		assertEquals(re, NumberOps.toDouble(c.getReal()), 1e-12);
		assertEquals(im, NumberOps.toDouble(c.getImaginary()), 1e-12);
	}

	@Test
	public void realArguments() throws Exception {
		assertEquals(Math.tanh(1), NumberOps.toDouble(eval("tanh(1)")), 1e-12);
		assertEquals(1 / Math.sinh(1), NumberOps.toDouble(eval("csch(1)")), 1e-12);
	}

	@Test
	public void inverseFunctions() throws Exception {
		// Pairs share values through identities: arcoth(2) = artanh(1/2), arcsch(1) = arsinh(1)
		// and arsech(0.5) = arcosh(2).
		assertEquals(0.5493061443340549, NumberOps.toDouble(eval("artanh(0.5)")), 1e-12);
		assertEquals(0.8813735870195430, NumberOps.toDouble(eval("arsinh(1)")), 1e-12);
		assertEquals(1.3169578969248166, NumberOps.toDouble(eval("arcosh(2)")), 1e-12);
		assertEquals(0.5493061443340549, NumberOps.toDouble(eval("arcoth(2)")), 1e-12);
		assertEquals(0.8813735870195430, NumberOps.toDouble(eval("arcsch(1)")), 1e-12);
		assertEquals(1.3169578969248166, NumberOps.toDouble(eval("arsech(0.5)")), 1e-12);
	}

	@Test
	public void complexArguments() throws Exception {
		// Worked case: sinh(1+i) = sinh 1·cos 1 + i·cosh 1·sin 1 = 1.1752·0.5403 +
		// i·1.5431·0.8415.
		assertComplex(0.6349639147847361, 1.2984575814159773, "sinh(1+i)");
		assertComplex(0.8337300251311491, 0.9888977057628651, "cosh(1+i)");
		assertComplex(1.0839233273386946, 0.2717525853195118, "tanh(1+i)");
		assertComplex(0.8680141428959249, -0.21762156185440273, "coth(1+i)");
		assertComplex(0.30393100162842646, -0.6215180171704284, "csch(1+i)");
		assertComplex(0.49833703055518686, -0.5910838417210451, "sech(1+i)");
	}

	@Test
	public void derivatives() throws Exception {
		Term t = new Term();
		// At x = 0.5, tanh' is sech²(0.5), and arcosh(4x)' = 4/√(16x²−1) = 4/√(4−1) = 4/√3.
		t.setVariable(new expr.VariableRef("x", null), new calc.numeric.DoubleNum(0.5));
		double sech = 1 / Math.cosh(0.5);
		assertEquals(sech * sech, NumberOps.toDouble(
				new Parser(t, new FormatOptions()).parse("∂/∂x(tanh(x))").evaluate(t).asNumber()), 1e-12);
		assertEquals(4 / Math.sqrt(3), NumberOps.toDouble(
				new Parser(t, new FormatOptions()).parse("∂/∂x(arcosh(4x))").evaluate(t).asNumber()), 1e-12);
	}
}
