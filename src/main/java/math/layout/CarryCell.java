/*
 * Box holding one carry entry: setContent wraps the content in a StrikeElement built from this
 * cell's ScriptAttributes. Layout, style preparation, drawing and box collection are all passed on
 * to that wrapper, so setContent must be called before any of them.
 */
package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

public class CarryCell extends MathBox {
  protected ScriptAttributes attributes;
  protected StrikeElement data;

  public CarryCell(ScriptAttributes attrs) {
    super(attrs);
    attributes = attrs;
  }

  public void setContent(MathBox element) {
    // Each call builds a new wrapper, which replaces any earlier content.
    data = new StrikeElement(attributes);
    data.setElement(element);
  }

  @Override
  public void layout(PaintMetrics pm, MathBox parent) {
    super.layout(pm, parent);
    paint = new Paint(pm.getPaint());
    // Sizes the paint to the state's font size so the baseline below is measured at this cell's
    // scale.
    paint.setTextSize(state.fontSize);

    // Precompute our baseline
    lineHeight = pm.getMinusCenterOffset(paint);

    // Layout the contained element
    data.layout(pm, this);
    // Copies the content's bounds so that expanding them here leaves the content's own rectangle
    // unchanged.
    bounds = new RectF(data.getBounds());
    expandBounds(pm, bounds, state.compact);
  }

  // Set fonts and colors, that is, propagate style down.
  @Override
  public void prepareRender(MathStyleState style) {
    super.prepareRender(style); // set state
    data.prepareRender(style);
  }

  protected static boolean debugDraw = false;
  protected static Paint debugPaint;

  @Override
  public void drawBackground(Canvas canvas) {
    super.drawBackground(canvas);

    if (debugDraw && debugPaint == null) {
      debugPaint = new Paint();
      debugPaint.setStyle(Paint.Style.STROKE);
      debugPaint.setStrokeWidth(1f);
      debugPaint.setColor(0xff8080ff);
    }

    // Draws the content at this cell's origin without applying any offset of its own.
    data.drawBackground(canvas);
  }

  @Override
  public ScriptAttributes getStyle() {
    return attributes;
  }

  public StrikeElement getData() {
    return data;
  }

  @Override
  public void collectBoxes(List<MathBox> boxes) {
    data.collectBoxes(boxes);
  }

  @Override
  public String toString() {
    return "MSCarry [data=" + data + "]";
  }
}
