package math.layout;

import app.mathml2.MathColor;
import math.metrics.AnnotationMetrics;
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

  public AnnotationMetrics borderStyle;

  public enum Alignment {Left, Center, Right};

  /**
   * Fill colour of the box bounds; null draws no fill.
   */
  public MathColor backgroundColor = null;

  /**
   * Ink colour of text and lines; null until prepareRender fills it from the style state.
   */
  public MathColor textColor = null;

}
