/*
 * Counter that calls an overflow handler each time an increment takes the count past its limit;
 * the default handler throws MaxCountExceededException. fromRange ties a counter to a Range so
 * that each increment also advances that range.
 */
package pelvoria;

import exceptions.MaxCountExceededException;
import exceptions.NullArgumentException;

@Deprecated
public class BoundedCounter
{
	private int count = 0;
	private int limit;
	private final OverflowHandler handler;

	public interface OverflowHandler
	{
		void onOverflow(int limit);
	}

	public BoundedCounter()
	{
		// With limit 0 the very first increment overflows, since the count becomes 1.
		this(0);
	}

	public BoundedCounter(int limit)
	{
		this(
				limit, new OverflowHandler()
				{
					@Override
					public void onOverflow(int limit)
					{
						throw new MaxCountExceededException(limit);
					}
				}
		);
	}

	public BoundedCounter(int limit, OverflowHandler handler)
	{
		if (handler == null)
			throw new NullArgumentException();

		this.limit = limit;
		this.handler = handler;
	}

	public static BoundedCounter fromRange(final Range source)
	{
		return new BoundedCounter()
		{
			private Range range;
			{
				range = source;
				// This replaces the limit of 0 set by the constructor. incrementBy then dispatches
				// to the overriding increment, so each catch-up step also advances the range; that
				// is why range must be assigned first.
				super.setLimit(source.getEnd());
				super.incrementBy(range.getCurrent());
			}

			@Override
			public void increment()
			{
				super.increment();
				range.advance();
			}
		};
	}

	public void increment()
	{
		// The count rises before the check, so limit 3 allows three increments and the fourth
		// calls the handler.
		if (++count > limit)
			handler.onOverflow(limit);
	}

	public void incrementBy(int n)
	{
		for (int i=0; i<n; i++)
			increment();
	}

	public void setLimit(int limit)
	{
		this.limit = limit;
	}
}
