/*
 * Attributes that add one spacing length to the shared base fields.
 */
package math.layout;

import app.mathml2.Length;

public class SpacedAttributes extends Attributes {
  public Length spacing;
}
