/*
 * Evaluates statistics functions on short lists and compares the formatted results.
 */
package app.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import app.expression.ExpressionException;
import app.parser.Parser;
import calc.format.FormatOptions;
import org.junit.Test;
import state.Term;

/** Statistics of a small list, through the Parser. */
public class StatsTest {

	private static String value(String text) throws ExpressionException {
		return new Parser(new Term(), new FormatOptions()).parse(text).evaluate(new Term()).format2(false);
	}

	@Test
	public void statistics() throws ExpressionException {
		assertEquals("2", value("median(3,1,2)"));
		// The mean is 5, the squared deviations sum to 32, 32/8 = 4, and its root is 2.
		assertEquals("2", value("stdevp(2,4,4,4,5,5,7,9)"));
		// Position (4-1)*0.25 = 0.75 lies between the values 1 and 2, giving 1+0.75 = 1.75.
		assertEquals("1.75", value("quantile([1,2,3,4],0.25)"));
		assertEquals("[1,2,3]", value("sort(3,1,2)"));
		assertEquals("0.9933992677987828", value("corr([1,2,3],[2,4,7])"));
	}

	@Test
	public void modeNeedsOneMostFrequentValue() throws ExpressionException {
		assertEquals("2", value("mode(1,2,2,3)"));
		try {
			// Each value occurs once, so there is no single most frequent value.
			value("mode(1,2,3)");
			fail();
		} catch (ExpressionException e) {
			assertEquals("Duplicate", e.getMessage());
		}
	}
}
