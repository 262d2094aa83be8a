/*
 * Evaluates matrix and vector rows parsed from text and compares the formatted result, covering
 * functions, products and element-wise arithmetic.
 */
package app.matrix;

import static org.junit.Assert.assertEquals;

import app.expression.ExpressionException;
import app.parser.Parser;
import calc.format.FormatOptions;
import org.junit.Test;
import state.Term;

/** Matrix arithmetic and functions, through the Parser. */
public class MatrixTest {

	private static String value(String text) throws ExpressionException {
		return new Parser(new Term(), new FormatOptions()).parse(text).evaluate(new Term()).format2(false);
	}

	@Test
	public void functions() throws ExpressionException {
		// Expanding along the first row: 2(8-0)-1(0-1)+3(0-4) = 16+1-12 = 5.
		assertEquals("5", value("det([2,1,3;0,4,1;1,0,2])"));
		assertEquals("1", value("rank([1,2;2,4])"));
		assertEquals("[[1,3][2,4]]", value("[1,2;3,4]^T"));
		// The determinant is -2, so the inverse is [4,-2;-3,1] divided by -2.
		assertEquals("[[-2,1][3/2,-1/2]]", value("[1,2;3,4]^-1"));
		assertEquals("1", new Parser(new Term(), new FormatOptions()).parse("rank([0,1;0])").simplify().format2(false));
	}

	@Test
	public void products() throws ExpressionException {
		assertEquals("14", value("[1,2,3]\u00b7[1,2,3]"));
		// Cross product: (2*6-3*5, 3*4-1*6, 1*5-2*4) = (-3,6,-3).
		assertEquals("[-3,6,-3]", value("[1,2,3]*[4,5,6]"));
		assertEquals("[[7,10][15,22]]", value("[1,2;3,4]*[1,2;3,4]"));
		// Two-element vectors give a cross product with zero third parts, so only 1*4-2*3 = -2
		// remains.
		assertEquals("[0,0,-2]", value("[1,2]*[3,4]"));
	}

	@Test
	public void elementwise() throws ExpressionException {
		assertEquals("[4,6]", value("[1,2]+[3,4]"));
		assertEquals("[2,3]", value("[4,6]/2"));
		assertEquals("[2,2]", new Parser(new Term(), new FormatOptions()).parse("[4,6]/[2,3]").simplify().format2(false));
		assertEquals("[1.9142135623730951,7/2]", value("1/2+[sqrt(2),3]"));
	}
}
