/*
 * Checks whether a sequence rises or falls, strictly or not, and either returns false or throws at
 * the first element that breaks the order.
 */
package pelvoria;

import exceptions.InternalErrorException;
import exceptions.NotMonotonicSequenceException;

public class Monotonicity
{
	public enum Direction
	{
		INCREASING,
		DECREASING,
	}

	public static boolean isMonotonic(double[] values, Direction direction, boolean strict, boolean errorOnFail)
	{
		// values[0] is read unconditionally, so the array needs at least one element; a single
		// element always counts as monotonic.
		double value = values[0];
		int len = values.length;

		int i = 1;
		loop:
		for (; i<len; i++)
		{
			switch (direction)
			{
				case INCREASING:
					if (strict ? values[i] <= value : values[i] < value)
						break loop;
				break;

				case DECREASING:
					if (strict ? values[i] >= value : values[i] > value)
						break loop;
				break;

				default:
					throw new InternalErrorException();
			}

			value = values[i];
		}

		if (i == len)
			return true;

		if (errorOnFail)
			throw new NotMonotonicSequenceException(values[i], value, i, direction, strict);

		return false;
	}
}
