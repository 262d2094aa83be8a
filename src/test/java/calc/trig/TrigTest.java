/*
 * Parses trigonometric rows and checks exact simplification at special angles, numeric values in
 * degrees and radians, conversions between the two, and inverse functions, including a complex
 * result outside the real domain.
 */
package calc.trig;

import static org.junit.Assert.assertEquals;

import app.expression.Expression;
import app.parser.Parser;
import calc.format.FormatOptions;
import calc.numeric.ComplexValue;
import calc.numeric.NumberOps;
import measure.AngleMeasure;
import measure.Quantity;
import org.junit.Test;
import state.Term;

public class TrigTest {

	private static Expression parse(String text) throws Exception {
		return new Parser(new Term(), new FormatOptions()).parse(text);
	}

	private static double value(String text) throws Exception {
		return NumberOps.toDouble(parse(text).evaluate(new Term()).asNumber());
	}

	@Test
	public void specialAnglesSimplifyExactly() throws Exception {
		assertEquals("1/2", parse("sin(30°)").simplify().toString());
		assertEquals("1/2sqrt(2)", parse("sin(45°)").simplify().toString());
		assertEquals("1/2", parse("cos(π/3)").simplify().toString());
		assertEquals("-1", parse("cos(pi)").simplify().toString());
		assertEquals("1", parse("tan(pi/4)").simplify().toString());
		assertEquals("2", parse("sec(60°)").simplify().toString());
		assertEquals("2", parse("csc(30°)").simplify().toString());
		assertEquals("1", parse("cot(45°)").simplify().toString());
	}

	@Test
	public void degreesAndRadiansEvaluate() throws Exception {
		assertEquals(0.5, value("sin(30°)"), 1e-12);
		// Without a degree sign the argument is in radians.
		assertEquals(Math.sin(30), value("sin(30)"), 1e-12);
		assertEquals(Math.PI, value("rad(180°)"), 1e-12);
		// deg turns π radians into a 180-degree quantity.
		assertEquals("180 deg", parse("deg(pi)").evaluate(new Term()).toString());
		// 1.5 rad is about 85.94367°; 0.94367*60 ≈ 56.62' and 0.62*60 ≈ 37.2".
		assertEquals("85 deg56'37.20937064453\"", parse("dms(1.5)").evaluate(new Term()).toString());
	}

	@Test
	public void inverseFunctionsGiveRadians() throws Exception {
		// The result is a Quantity carrying the radian measure, not a bare number.
		Quantity asin = (Quantity) parse("arcsin(1/2)").evaluate(new Term());
		assertEquals(AngleMeasure.RADIAN, asin.getMeasure());
		assertEquals(Math.PI / 6, NumberOps.toDouble(asin), 1e-12);
		assertEquals(Math.PI / 3, value("arccos(0.5)"), 1e-12);
		assertEquals(Math.PI / 4, value("arctan(1)"), 1e-12);
		// arccot(1) = arctan(1) = π/4, arcsec(2) = arccos(1/2) = π/3 and arccsc(2) = arcsin(1/2) =
		// π/6.
		assertEquals(Math.PI / 4, value("arccot(1)"), 1e-12);
		assertEquals(Math.PI / 3, value("arcsec(2)"), 1e-12);
		assertEquals(Math.PI / 6, value("arccsc(2)"), 1e-12);
	}

	@Test
	public void inverseOutsideRealDomainIsComplex() throws Exception {
		// arcsin 2 = π/2 ∓ i·ln(2 + √3)
		ComplexValue z = (ComplexValue) parse("arcsin(2)").evaluate(new Term());
		assertEquals(Math.PI / 2, NumberOps.toDouble(z.getReal()), 1e-12);
		// ln(2+√3) ≈ 1.3169578969; the absolute value is compared because the sign depends on the
		// branch.
		assertEquals(1.3169578969248166, Math.abs(NumberOps.toDouble(z.getImaginary())), 1e-12);
	}
}
