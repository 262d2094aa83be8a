/*
 * Reads a named value from a NameMapper, treating null and the empty string alike as missing and
 * giving null or the supplied default.
 */
package math.layout;

public final class StringLookup
{
    public static String getNonEmptyString(final LayoutBuilder.NameMapper lookup, final String name)
    {
        final String s = lookup.getValue(name);
        return (s == null || s.length() == 0) ? null : s;
    }
    
    public static String getStringOrDefault(final LayoutBuilder.NameMapper lookup, final String name, final String defaultValue)
    {
        final String s = lookup.getValue(name);
        return (s == null || s.length() == 0) ? defaultValue : s;
    }
}
