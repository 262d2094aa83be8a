package algebra;

import static org.junit.Assert.assertEquals;

import app.expression.ExpressionException;
import app.parser.Parser;
import calc.format.FormatOptions;
import org.junit.Test;
import state.Term;

/** Exact algebra, from the text of a row through the Parser. */
public class AlgebraTest {

	private static String simplified(String text) throws ExpressionException {
		return new Parser(new Term(), new FormatOptions()).parse(text).simplify().format2(false);
	}

	private static SumExpr sum(String text) throws ExpressionException {
		return PolyGcdUtil.toSum((expr.Expression) new Parser(new Term(), new FormatOptions()).parse(text).simplify());
	}

	@Test
	public void polynomialGcd() throws ExpressionException {
		assertEquals("x+1", PolyGcdUtil.gcdOfSums(sum("x^2-1"), sum("x^2+2x+1")).format2(false));
		// The common factor is divided out of a quotient, and so is the scaling of the division.
		assertEquals("x+1", simplified("(x^3+x^2)/x^2"));
		assertEquals("1/2", simplified("(2x+2)/(4x+4)"));
	}

	@Test
	public void radicalsOfNegativeNumbers() throws ExpressionException {
		assertEquals("2i", simplified("sqrt(-4)"));
		assertEquals("-2", simplified("sqrt(-2)*sqrt(-2)"));
		assertEquals("2sqrt(2)", simplified("3sqrt(2)-sqrt(2)"));
	}
}
