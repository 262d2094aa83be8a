/*
 * Contract for boxes that are laid out against metrics and then styled.
 */
package math.layout;

public interface LayoutElement {

  void layout(PaintMetrics pm, MathBox parent);

  void prepareRender(MathStyleState style);
}
