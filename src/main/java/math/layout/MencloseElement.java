/*
 * Holds the set of enclosure notations for an element; byName maps each notation's lowercase name
 * to its constant for lookup.
 */
package math.layout;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Attributes of the {@code <menclose>} element.
 */
public class MencloseElement extends Attributes {
    public static enum Notation {
        Box,
        RoundedBox,
        Circle,
        Left,
        Right,
        Top,
        Bottom,
        UpDiagonalStrike,
        DownDiagonalStrike,
        VerticalStrike,
        HorizontalStrike;

        public static Map<String, Notation> byName = new HashMap<String, Notation>();
        static {
            for (Notation op : values()) {
                // Locale.US keeps the lowercasing independent of the device's default locale.
                byName.put(op.name().toLowerCase(Locale.US), op);
            }
        }
    }

    public EnumSet<Notation> notations;
}
