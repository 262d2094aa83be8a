package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.Collections;
import java.util.List;

import math.layout.TextStyle.HorizontalAlign;
import math.layout.TextStyle.StackAlign;

/**
 * Lays out one row of carries, one CarryCell per column, placed by column widths that are shared
 * with the other rows of the stack.
 */
public class CarriesLayout extends LayoutElement2 {

  /*
   * Internal state
   */
  private int alignOffset, baseOffset; // column offsets used for alignment
  protected DefaultAttributes attributes;
  protected List<CarryCell> carries;
  protected List<Float> widths;
  protected float spacing;

  public CarriesLayout(DefaultAttributes attrs) {
    super(attrs);
    attributes = attrs;
  }

  @Override
  public void setAlignment(StackAlign alignment) {
    switch (alignment) {
      case left:
        // Offsets are in columns. Example with 4 carries and baseOffset 1: left gives 3, right
        // gives -1, center gives (1+4)/2-1 = 1. Integer division rounds the center down.
        alignOffset = carries.size() - baseOffset;
        break;
      case right:
        alignOffset = -baseOffset;
        break;
      case center:
        alignOffset = (1 + carries.size()) / 2 - baseOffset;
        break;
      case decimalpoint:
        alignOffset = -baseOffset;
        break;
    }
  }

  @Override
  public int getColumnCount() {
    return carries.size();
  }

  @Override
  public int getAlignOffset() {
    return alignOffset;
  }

  // Copy carries from lead row
  @Override
  public void alignWith(CarriesLayout aligned) {
    if (aligned == null) return;

    // column shift between our carries and theirs
    int shift = carries.size() - alignOffset - (aligned.getColumnCount() - aligned.getAlignOffset());
    List<CarryCell> theirCarries = aligned.getCarries();
    for (int cc = Math.max(0, shift); cc < Math.min(carries.size(), aligned.getColumnCount() + shift); cc++) {
      // Fill in each carry with the attributes of the carry from the aligned row.
      CarryCell c = theirCarries.get(cc - shift);
      carries.get(cc).getData().applyAttributes(c, 0);
    }
  }

  @Override
  public void layoutWidths(List<Float> widths, float spacing, HorizontalAlign hAlign) {
    this.widths = widths;
    this.spacing = spacing;
    // Rebuilt from scratch so bounds from an earlier layout pass are not carried over.
    bounds = new RectF();

    float offset = 0f;
    for (int col = 0; col < carries.size(); col++) {
      CarryCell carry = carries.get(col);
      RectF cBox = carry.getBounds();
      // The right edge is taken as the width, so the carry box is assumed to start at x=0.
      float cWidth = cBox.right;
      float colWidth = widths.get(col);

      // Directions other than N, NE and NW leave the carry at the running offset.
      switch (carry.attributes.direction) {
        case N:
          offset += (colWidth - cWidth) / 2;  // center it in the column
          break;
        case NE:
          offset += colWidth - cWidth;        // right align
          break;
      }
      carry.offsetX = offset;
      carry.offsetY = 0;

      // add column width and gap
      switch (carry.attributes.direction) {
        case N:
          // Example: column 10, carry 4. N adds 3 before the carry and 7 after it, which is 10 in
          // all. NE adds 6 and then 4. NW adds 10 after the carry. Other directions add only the
          // spacing.
          colWidth = (colWidth + cWidth) / 2; // remainder of the column after the centered carry
          // fall through
        case NW:
          offset += colWidth;
          break;
        case NE:
          offset += cWidth;
          break;
      }
      offset += spacing;

      // Update our boundaries with carry
      RectF carryBounds = new RectF(cBox);
      carryBounds.offset(carry.offsetX, 0);
      bounds.union(carryBounds);
    }
  }

  // Align to the shared decimal point column
  @Override
  public void adjustDecimal(StackAlign alignment, int pointColumn, int maxPointColumn) {
    if (alignment == StackAlign.decimalpoint) {
      // Only decimalpoint alignment moves here; the shift is the widest point column over all
      // rows.
      alignOffset = -baseOffset + maxPointColumn;
    }
  }

  /**
   * Null direction or strikes inherit the row's values. The strikes set is shared by reference, so
   * changing it in place affects every carry that inherited it.
   */
  protected void propagateAttributes() {
    for (int col = 0; col < carries.size(); col++) {
      ScriptAttributes attrs = carries.get(col).attributes;
      if (attrs.direction == null)
        attrs.direction = attributes.direction;
      if (attrs.strikes == null)
        attrs.strikes = attributes.strikes;
    }
  }

  /**
   * Must be called before alignment, layout, rendering or drawing, since they all read carries
   * without a null check.
   */
  public void setCarries(List<CarryCell> carries) {
    this.carries = carries;
    propagateAttributes();
  }

  @Override
  public void layout(PaintMetrics pm, MathBox parent) {
    super.layout(pm, parent);
    // Copied so that changes made here do not alter the caller's paint.
    paint = new Paint(pm.getPaint());

    // Lay out each carry
    for (CarryCell carry : carries) {
      carry.layout(pm, this);
    }

    // Always layout as from left starting at x=0
    RectF myBounds = bounds = new RectF();
    for (CarryCell carry : carries) {
      RectF carryBounds = new RectF(carry.getBounds());

      // Place each cell at the right edge of the bounds so far
      float offset = bounds.right - carryBounds.left;
      carryBounds.offset(offset, 0f);
      myBounds.union(carryBounds);
    }

    expandBounds(pm, bounds, state.compact);
  }

  // Set fonts and colors, that is, propagate style down.
  @Override
  public void prepareRender(MathStyleState style) {
    super.prepareRender(style.copy2());
    // Set before derive so that the script style uses the carries' scale ratio, which is 0.6 by
    // default.
    state.shrinkFactor = attributes.scaleRatio;
    MathStyleState script = state.derive(false, 1);

    // Prepare each carry with the script style
    for (CarryCell carry : carries) {
      carry.prepareRender(script);
    }
  }

  @Override
  public void collectBoxes(List<MathBox> boxes) {
    for (CarryCell carry : carries) {
      carry.collectBoxes(boxes);
    }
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
      debugPaint.setColor(0xff80ff80);
    }

    // Each translate is undone so that every carry draws in its own coordinates and the canvas
    // ends where it started.
    for (int c = 0; c < carries.size(); c++) {
      CarryCell carry = carries.get(c);
      canvas.translate(carry.offsetX, carry.offsetY);
      carry.drawBackground(canvas);
      canvas.translate(-carry.offsetX, -carry.offsetY);
    }
  }

  @Override
  public List<Float> defaultWidths() {
    // Carries ask for no column width of their own.
    return Collections.nCopies(carries.size(), 0f);
  }

  @Override
  public void setBaseOffset(int newBaseOffset) {
    // The new base offset is relative to the base offset of our style
    baseOffset = attributes.baseOffset + newBaseOffset;
  }

  @Override
  public ScriptAttributes getStyle() {
    return attributes;
  }

  public List<CarryCell> getCarries() {
    return carries;
  }

  @Override
  public String toString() {
    return "MSCarries [columns=" + carries + "]";
  }
}
