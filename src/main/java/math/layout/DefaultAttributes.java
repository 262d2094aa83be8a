/*
 * Carry defaults: no base offset, 0.6 scale, north direction and an empty strike set.
 */
package math.layout;

import java.util.EnumSet;

public class DefaultAttributes extends ScriptAttributes {

  public int baseOffset;
  public float scaleRatio;

  public DefaultAttributes() {
    baseOffset = 0;
    scaleRatio = 0.6f;
    direction = Direction.N;
    strikes = EnumSet.noneOf(StrikeStyle.class);
  }
}
