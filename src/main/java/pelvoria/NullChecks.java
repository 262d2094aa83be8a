/*
 * Throws NullArgumentException when the given reference is null.
 */
package pelvoria;

import exceptions.NullArgumentException;

public final class NullChecks
{
	public static void requireNonNull(Object ref)
	{
		if (ref==null)
			throw new NullArgumentException();
	}
}
