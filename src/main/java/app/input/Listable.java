package app.input;

/**
 * An item of a {@link LineModel}: one line of the model's text.
 */
public interface Listable {
}
