package math.layout;

/**
 * Style of a {@link DataRow} (mrow): plain attributes carrying the row's id, span and annotation.
 */
public class Layouter extends Attributes {
}
