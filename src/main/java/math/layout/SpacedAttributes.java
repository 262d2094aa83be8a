package math.layout;

import app.mathml2.MathLength;

/**
 * Attributes that add a spacing length.
 */
public class SpacedAttributes extends Attributes {
  public MathLength spacing;
}
