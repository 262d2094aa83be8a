/*
 * Checks that exception messages are filled with their arguments.
 */
package exceptions;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import pelvoria.Monotonicity;

public class ExceptionMessageTest {

	@Test
	public void messagesFillTheirArguments() {
		assertEquals("10 is larger than, or equal to, the maximum (10)",
				new NumberTooLargeException(10, 10, false).getMessage());
		try {
			// In 1, 3, 3 the values at indices 1 and 2 are equal, which breaks strict increase.
			Monotonicity.isMonotonic(new double[] {1, 3, 3}, Monotonicity.Direction.INCREASING, true, true);
		} catch (NotMonotonicSequenceException e) {
			assertEquals("points 1 and 2 are not strictly increasing (3 >= 3)", e.getMessage());
			return;
		}
		// Reached only when no exception was thrown.
		throw new AssertionError("no exception");
	}
}
