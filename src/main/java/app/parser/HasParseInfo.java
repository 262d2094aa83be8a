package app.parser;

/**
 * An object that carries parse information.
 */
public interface HasParseInfo {
	/**
	 * Get the parse information.
	 *
	 * @return the parse information of this object.
	 */
	public ParseInfo getParseInfo();
}
