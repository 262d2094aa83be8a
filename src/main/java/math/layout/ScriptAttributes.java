/*
 * Script placement data: a compass direction plus a set of strike styles, with byName mapping each
 * lowercase style name to its constant.
 */
package math.layout;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ScriptAttributes extends Attributes {

  public enum Direction {W, NW, N, NE, E, SE, S, SW}

  public Direction direction;

  public enum StrikeStyle {
    None,
    UpDiagonalStrike,
    DownDiagonalStrike,
    VerticalStrike,
    HorizontalStrike;

    public static Map<String, StrikeStyle> byName; // initialized just below

    static {
      byName = new HashMap<>();
      for (StrikeStyle s : StrikeStyle.values()) {
        // Lowercases with Locale.US so keys do not depend on the device locale.
        byName.put(s.name().toLowerCase(Locale.US), s);
      }
    }
  }

  public EnumSet<StrikeStyle> strikes;
}
