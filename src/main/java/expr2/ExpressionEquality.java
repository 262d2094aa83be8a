/*
 * Helpers that compare collections of expressions entry by entry with isEquivalent rather than
 * equals.
 */
package expr2;

import java.util.List;
import java.util.Map;

import app.expression.Expression;

public class ExpressionEquality
{
	public static boolean equalLists(
			List<? extends Expression> args1,
			List<? extends Expression> args2)
	{
		// Order matters: [a, b] and [b, a] match only if each a is equivalent to its b
		// counterpart.
		if (args1.size() != args2.size())
			return false;

		for (int i = 0; i<args1.size(); i++)
		{
			Expression arg1 = args1.get(i);
			Expression arg2 = args2.get(i);

			if (!arg1.isEquivalent(arg2))
				return false;
		}

		return true;
	}

	public static boolean equalMaps(
			Map<?, ? extends Expression> m1, Map<?, ? extends Expression> m2)
	{
		if (m1.size() != m2.size())
			return false;

		for (Map.Entry<?, ? extends Expression> entry : m1.entrySet())
		{
			Object key = entry.getKey();
			Expression value = entry.getValue();

			// A null lookup, whether the key is missing or maps to null, fails the match; with
			// equal sizes and every key of m1 found, both maps hold the same keys.
			Expression value2 = m2.get(key);
			if (value2==null || !value.isEquivalent(value2))
				return false;
		}

		return true;
	}
}
