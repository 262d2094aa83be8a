/*
 * Table cell box that holds one DataRow, which setRow must supply before any other call. Layout
 * lays out the row and takes its bounds as the cell's, expanded by the cell's own spacing. Style,
 * drawing and box collection are passed on to the row, and drawing applies the row's offset.
 */
package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

public class DataCell extends MathBox {
  protected DataAttributes attributes;
  protected DataRow row;

  public DataCell(DataAttributes attrs) {
    super(attrs);
    attributes = attrs;
  }

  // Lay out our one expression element
  @Override
  public void layout(PaintMetrics pm, MathBox parent) {
    super.layout(pm, parent);
    paint = new Paint(pm.getPaint());
    paint.setTextSize(state.fontSize);

    // Precompute our baseline
    lineHeight = pm.getMinusCenterOffset(paint);

    // Layout the contained element
    row.layout(pm, this);
    // Copies the row's bounds so that expanding them does not change the row's own rectangle.
    bounds = new RectF(row.getBounds());
    expandBounds(pm, bounds, state.compact);
  }

  // Set fonts and colors, that is, propagate style down.
  @Override
  public void prepareRender(MathStyleState style) {
    super.prepareRender(style);
    row.prepareRender(style);
  }

  protected static boolean debugOn = false;
  protected static Paint debugPaint;

  @Override
  public void drawBackground(Canvas canvas) {
    super.drawBackground(canvas);

    // When the static flag is on, outlines the cell's bounds; the stroke paint is built once and
    // shared by every cell.
    if (debugOn) {
      if (debugPaint == null) {
        debugPaint = new Paint();
        debugPaint.setStyle(Paint.Style.STROKE);
        debugPaint.setStrokeWidth(1f);
        debugPaint.setColor(0xff8080ff);
      }
      canvas.drawRect(bounds, debugPaint);
    }

    // Shifts the canvas to the row's offset and shifts it back afterwards, so siblings drawn later
    // see the canvas unchanged.
    canvas.translate(row.offsetX, row.offsetY);
    row.drawBackground(canvas);
    canvas.translate(-row.offsetX, -row.offsetY);
  }

  @Override
  public DataAttributes getStyle() {
    return attributes;
  }

  public DataRow getRow() {
    return row;
  }

  protected void setRow(DataRow row) {
    this.row = row;
  }

  @Override
  public void collectBoxes(List<MathBox> boxes) {
    row.collectBoxes(boxes);
  }

  @Override
  public String toString() {
    return "MTData [row=" + row + "]";
  }
}
