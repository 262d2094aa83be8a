package math.layout;

import app.mathml2.MathColor;
import math.metrics.BorderStyle;
import math.metrics.BoxMetrics;

public class Attributes implements Cloneable {
  /**
   * This is a shallow clone, so objects such as border and the colors are shared. The class is
   * Cloneable, so null is not reached.
   */
  public Attributes copy() {
    try {
      return (Attributes) clone();
    } catch (CloneNotSupportedException e) {
    }
    return null;
  }

  public String fontFamily = null;

  public String fontStyle = null;

  public BoxMetrics border;

  public BorderStyle borderStyle;

  public enum Alignment {Left, Center, Right};

  public MathColor backgroundColor = null;

  /**
   * The text color defaults to transparent, while the background color has no default.
   */
  public MathColor textColor = MathColor.TRANSPARENT;

}
