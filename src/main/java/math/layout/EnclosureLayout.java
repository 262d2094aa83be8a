/*
 * Draws enclosure notations around a single enclosed box, which setEnclosed must supply first.
 * Layout lays out that box at the origin and builds a stroke paint whose width is 1.5 dp in
 * pixels. The enclosure's bounds are the enclosed box's bounds, expanded. drawBackground strokes
 * each of the element's notations over those bounds in its text colour, then draws the enclosed
 * box on top.
 */
package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import app.mathml2.Length;

import java.util.List;

import math.layout.MencloseElement.Notation;

public class EnclosureLayout extends MathBox {
  public static final Length DEFAULT_BORDER_WIDTH = new Length(1.5f, Length.Unit.dp);

  protected float borderWidth;
  protected MencloseElement element;
  protected MathBox enclosed;

  public EnclosureLayout(MencloseElement element) {
    super(element);
    this.element = element;
  }

  @Override
  public void layout(PaintMetrics pm, MathBox parent) {
    super.layout(pm, parent);

    enclosed.layout(pm, this);
    // Placing the enclosed box at the origin makes its bounds line up with this box's coordinates,
    // which the notations are drawn against.
    enclosed.offsetX = 0f;
    enclosed.offsetY = 0f;

    // Compute border thickness and ask for bigger area
    paint = new Paint(pm.getPaint());
    borderWidth = pm.toPixels(DEFAULT_BORDER_WIDTH, paint);
    paint.setStrokeWidth(borderWidth);
    paint.setStyle(Paint.Style.STROKE);

    bounds = new RectF(enclosed.getBounds());
    expandBounds(pm, bounds, state.compact);
  }

  // Set fonts and colors, that is, propagate style down.
  @Override
  public void prepareRender(MathStyleState style) {
    super.prepareRender(style);
    enclosed.prepareRender(style);
  }

  @Override
  public void drawBackground(Canvas canvas) {
    super.drawBackground(canvas);

    if (element.notations != null) {
      // Reads the element's text colour directly, so that colour must already be set when drawing
      // happens.
      paint.setColor(element.textColor.getArgb());

      // Draw the basic shape
      for (Notation notation : element.notations) {
        // Notations combine: each one in the list is stroked in turn, so a Box and a
        // DownDiagonalStrike give an outlined rectangle crossed corner to corner.
        switch (notation) {
          case RoundedBox:
            // Corner radii are a sixth of each side; a 60 by 30 box gets radii of 10 and 5.
            canvas.drawRoundRect(bounds, bounds.width() / 6, bounds.height() / 6, paint);
            break;
          case Box:
            canvas.drawRect(bounds, paint);
            break;
          case Top:
            canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.top, paint);
            break;
          case Bottom:
            canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, paint);
            break;
          case Left:
            canvas.drawLine(bounds.left, bounds.top, bounds.left, bounds.bottom, paint);
            break;
          case Right:
            canvas.drawLine(bounds.right, bounds.top, bounds.right, bounds.bottom, paint);
            break;
          case DownDiagonalStrike:
            canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.bottom, paint);
            break;
          case UpDiagonalStrike:
            canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.top, paint);
            break;
          case Circle:
            // A full 360-degree sweep inside the bounds, so a box that is not square gets an
            // ellipse.
            canvas.drawArc(bounds, 0, 360, false, paint);
            break;
          case VerticalStrike:
            canvas.drawLine(bounds.centerX(), bounds.top, bounds.centerX(), bounds.bottom, paint);
            break;
          case HorizontalStrike:
            canvas.drawLine(bounds.left, bounds.centerY(), bounds.right, bounds.centerY(), paint);
            break;
        }
      }
    }

    // The content is drawn after the notation lines, so it paints over any strike that crosses it.
    canvas.translate(enclosed.offsetX, enclosed.offsetY);
    enclosed.drawBackground(canvas);
    canvas.translate(-enclosed.offsetX, -enclosed.offsetY);
  }

  @Override
  public boolean isBlank() {
    // Blankness depends only on the enclosed content; notations alone do not make the box
    // non-blank.
    return enclosed.isBlank();
  }

  @Override
  public MencloseElement getStyle() {
    return element;
  }

  public MathBox getEnclosed() {
    return enclosed;
  }

  public void setEnclosed(MathBox enclosed) {
    this.enclosed = enclosed;
  }

  @Override
  public void collectBoxes(List<MathBox> boxes) {
    enclosed.collectBoxes(boxes);
  }

  @Override
  public String toString() {
    return "MEnclose [enclosed=" + enclosed + "]";
  }
}
