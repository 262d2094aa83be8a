package app.mathml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns the writer calls into element events for a {@link Listener}: each element is reported
 * when it opens (with its attributes) and when it closes (attributes null, with its text), so the
 * nesting follows from the order of the events.
 */
public class MathWriterImpl implements MathWriter {

	public interface Listener {
		/** A new document begins. */
		void onBegin();

		/**
		 * attrs non-null: the element opens (its children follow); attrs null: the element closes,
		 * text being its character content (null if none).
		 */
		void onElement(String name, Map<String, String> attrs, String text);
	}

	private final Listener listener;
	/** Element whose attributes are being written (openWithAttrs before endOpenTag/endEmpty). */
	private String pendingName;
	private Map<String, String> pendingAttrs;
	/** Text of each open element, innermost last. */
	private final List<StringBuilder> texts = new ArrayList<StringBuilder>();

	public MathWriterImpl(Listener listener) {
		this.listener = listener;
	}

	@Override
	public void start() {
		texts.clear();
		pendingName = null;
		listener.onBegin();
	}

	@Override
	public void end() {
	}

	@Override
	public void open(String name) {
		texts.add(new StringBuilder());
		listener.onElement(name, new LinkedHashMap<String, String>(), null);
	}

	@Override
	public void openWithAttrs(String name) {
		pendingName = name;
		pendingAttrs = new LinkedHashMap<String, String>();
	}

	@Override
	public void attr(String name, String value) {
		pendingAttrs.put(name, value);
	}

	@Override
	public void endOpenTag() {
		texts.add(new StringBuilder());
		listener.onElement(pendingName, pendingAttrs, null);
		pendingName = null;
	}

	@Override
	public void endEmpty() {
		String name = pendingName;
		endOpenTag();
		close(name);
	}

	@Override
	public void close(String name) {
		StringBuilder text = texts.remove(texts.size() - 1);
		listener.onElement(name, null, text.length() > 0 ? text.toString() : null);
	}

	@Override
	public void text(String text) {
		texts.get(texts.size() - 1).append(text);
	}

	@Override
	public void leaf(String name, String text) {
		open(name);
		text(text);
		close(name);
	}

	@Override
	public void empty(String name) {
		open(name);
		close(name);
	}
}
