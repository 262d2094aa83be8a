/*
 * Integer iterator that steps from start towards an exclusive end and calls an out-of-range
 * handler when asked to move from a position already at or past end. Ranges come only from
 * ofNaturals and the with- copies, which keep the step and handler.
 */
package pelvoria;

import java.util.Iterator;

import exceptions.LocalizedUnsupportedOperationException;
import exceptions.MaxCountExceededException;
import exceptions.NotPositiveException;
import exceptions.NullArgumentException;

public class Range implements Iterator<Integer>
{
	private static final OutOfRangeHandler THROWING_HANDLER = new OutOfRangeHandler()
	{
		@Override
		public void onOutOfRange(int end)
		{
			throw new MaxCountExceededException(end);
		}
	};

	private int current = 0;

	private final int start, end, step;
	private final OutOfRangeHandler handler;

	public interface OutOfRangeHandler
	{
		void onOutOfRange(int end);
	}

	private Range(int start, int end, int step, OutOfRangeHandler handler)
	{
		if (handler==null)
			throw new NullArgumentException();

		this.start = start;
		this.end = end;
		this.step = step;
		this.handler = handler;

		current = start;
	}

	public boolean canAdvance(int amount)
	{
		// A negative step counts down, so the result must stay above end; any other step, zero
		// included, must stay below it. For example, step 3 and amount 2 from 1 give 7, which
		// passes for end 8.
		int next = current + step*amount;

		if (step < 0)
			return next>end;

		return next<end;
	}

	public void advanceBy(int amount)
	{
		if (amount<=0)
			throw new NotPositiveException(amount);

		// Only the current position is checked, not where the move lands: from 2 with end 3 and
		// step 1, advanceBy(5) reaches 7 without the handler. If the handler returns, the move
		// still happens.
		if (!canAdvance(0))
			handler.onOutOfRange(end);

		current += step*amount;
	}

	public static Range ofNaturals()
	{
		// Start and end are both 0, so hasNext is false at once and the first next() runs the
		// throwing handler.
		return new Range(0, 0, 1, THROWING_HANDLER);
	}

	public int getCurrent()
	{
		return current;
	}

	public int getEnd()
	{
		return end;
	}

	public void advance()
	{
		advanceBy(1);
	}

	public Range withEnd(int end)
	{
		// The copy restarts at start rather than at this range's current position.
		return new Range(start, end, step, handler);
	}

	public Range withStart(int start)
	{
		return new Range(start, end, step, handler);
	}

	@Override
	public boolean hasNext()
	{
		return canAdvance(0);
	}

	@Override
	public Integer next()
	{
		// Returns the position before moving, so a range from 0 to 3 with step 1 yields 0, 1, 2.
		int next = current;
		advance();
		return next;
	}

	@Override
	public void remove()
	{
		throw new LocalizedUnsupportedOperationException();
	}
}
