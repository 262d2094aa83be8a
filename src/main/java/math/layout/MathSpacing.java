package math.layout;

/**
 * Attributes of a group of stacked rows: rows start at the inherited {@code gap} offset and
 * each following row is shifted by {@code spacing}.
 */
public class MathSpacing extends GapBox {
    /**
     * Added once per following row in GroupElement.setBaseOffset. With 0, every row gets the same
     * offset.
     */
    public int spacing = 0;
}
