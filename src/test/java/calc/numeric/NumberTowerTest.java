/*
 * Checks that exact numbers stay exact through arithmetic: fractions, decimals, rational powers,
 * complex products, mixed numbers and fractions with a zero denominator.
 */
package calc.numeric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;

/** Exact arithmetic across the number tower. */
public class NumberTowerTest {

	@Test
	public void fractionsStayExact() {
		// 1/3+1/6 = 2/6+1/6 = 3/6, reduced to 1/2.
		AbstractNumber sum = new RationalNum(1, 3).add2(new RationalNum(1, 6)).simplify2();
		assertEquals("1/2", sum.format2(false));
		// 1/2*2 = 1, and simplify2 turns the whole-number result into an IntNum.
		AbstractNumber product = sum.multiply2(IntNum.TWO).simplify2();
		assertTrue(product instanceof IntNum);
		assertEquals("1", product.format2(false));
	}

	@Test
	public void decimalQuotientThatDoesNotEndTurnsIntoAFraction() {
		// 0.5/(3/7) = 3.5/3 = 7/6 has no finite decimal, yet the result stays exact.
		AbstractNumber q = new DecimalNumber(new BigDecimal("0.5")).divide2(new RationalNum(3, 7));
		assertFalse(q.isInexact());
		assertTrue(q.numericallyEquals(new RationalNum(7, 6)));
		AbstractNumber sum = new DecimalNumber(new BigDecimal("0.1")).add2(new DecimalNumber(new BigDecimal("0.2")));
		// With BigDecimal, 0.1+0.2 is exactly 0.3.
		assertEquals(0, ((RealNumber) sum).compareTo(new DecimalNumber(new BigDecimal("0.3"))));
	}

	@Test
	public void rootsArePulledOutExactly() {
		assertEquals("6", new IntNum(36).power(new RationalNum(1, 2)).format2(false));
		// The cube root of 8 is 2, and squared that gives 4.
		assertEquals("4", new IntNum(8).power(new RationalNum(2, 3)).format2(false));
		AbstractNumber r = new IntNum(72).power(new RationalNum(1, 2));
		assertEquals(Math.sqrt(72), NumberOps.toDouble(r), 1e-12);
	}

	@Test
	public void complexProductAndMixedNumbers() {
		AbstractNumber p = new ComplexValue(new IntNum(1), new IntNum(2)).multiply2(new ComplexValue(new IntNum(3), new IntNum(4)));
		// (1+2i)(3+4i) = 3+4i+6i+8i² = -5+10i.
		assertEquals("(-5+10i)", p.format2(false));
		assertEquals("2 1/3", new MixedNumber(new RationalNum(7, 3)).format2(false));
		assertEquals("-2 1/3", new MixedNumber(new RationalNum(-7, 3)).format2(false));
	}

	@Test
	public void infinitiesOrderAroundFractions() {
		// A zero denominator orders as an infinity carrying the numerator's sign.
		assertEquals(-1, new RationalNum(1, 2).compareTo(new RationalNum(1, 0)));
		assertEquals(1, new RationalNum(1, 2).compareTo(new RationalNum(-1, 0)));
	}
}
