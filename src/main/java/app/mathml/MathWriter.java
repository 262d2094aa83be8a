package app.mathml;

/**
 * Receives a MathML document as a stream of element events. An element with attributes is written
 * as openWithAttrs, attr..., then endOpenTag (children follow, then close) or endEmpty (no
 * children).
 */
public interface MathWriter {
	/** Begins the document. */
	void start();

	/** Ends the document. */
	void end();

	/** Opens an element without attributes. */
	void open(String name);

	/** Opens an element whose attributes follow. */
	void openWithAttrs(String name);

	void attr(String name, String value);

	/** Ends the attributes of the element being opened; its children follow. */
	void endOpenTag();

	/** Ends the attributes of the element being opened and closes it. */
	void endEmpty();

	void close(String name);

	/** Character content of the open element. */
	void text(String text);

	/** An element holding only text. */
	void leaf(String name, String text);

	/** An element without attributes or content. */
	void empty(String name);
}
