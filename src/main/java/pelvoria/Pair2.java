/*
 * Immutable key-value pair with null-safe equality and hashing; the alias getters return the same
 * two fields.
 */
package pelvoria;

public class Pair2<K, V>
{
	private final K key;
	private final V value;

	public Pair2(K key, V value)
	{
		this.key = key;
		this.value = value;
	}

	public boolean equals(Object other)
	{
		if (this == other)
			return true;
		else if (!(other instanceof Pair2))
			return false;

		@SuppressWarnings("unchecked")
		Pair2<K, V> that = (Pair2<K, V>) other;

		return (key==null ? that.key==null : key.equals(that.key)) &&
				(value==null ? that.value==null : value.equals(that.value));
	}

	public int hashCode()
	{
		int hashKey = key==null ? 0 : key.hashCode();
		int hashValue = value==null ? 0 : value.hashCode();

		// Example: key hash 1 and value hash 65536 give (37 + 65536) ^ 1 = 65572, and a pair of
		// two nulls hashes to 0.
		return (hashKey * 37 + hashValue) ^ (hashValue >>> 16);
	}

	public K getKey()
	{
		return key;
	}

	public K getKeyAlias()
	{
		return key;
	}

	public V getValue()
	{
		return value;
	}

	public V getValueAlias()
	{
		return value;
	}

	@Override
	public String toString()
	{
		return "[" + getKeyAlias() + ", " + getValueAlias() + "]";
	}
}
