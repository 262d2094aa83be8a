package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

/**
 * A table row of DataCells, with offsets set from shared column widths.
 */
public class RowLayout extends MathBox {
  protected CellAttributes attributes;
  protected List<DataCell> cells;
  protected List<Float> widths;
  protected float spacing;

  public RowLayout(CellAttributes attrs) {
    super(attrs);
    attributes = attrs;
  }

  @Override
  public boolean isBlank() {
    for (DataCell cell : cells) {
      if (!cell.isBlank()) return false;
    }
    return true;
  }

  protected void propagateAttributes() {
    for (int i = 0; i < cells.size(); i++) {
      DataAttributes a = cells.get(i).attributes;
      // columnAligns is indexed by cell position, so it needs at least as many entries as there
      // are cells.
      if (a.alignment == null && attributes.columnAligns != null) {
        a.alignment = attributes.columnAligns.get(i);
      }
      if (a.position == null)
        a.position = attributes.rowAlign;
    }
  }

  public void layoutColumns(List<Float> widths, float spacing) {
    this.widths = widths;
    this.spacing = spacing;

    float x = 0f;
    for (int i = 0; i < cells.size(); i++) {
      DataCell cell = cells.get(i);
      RectF bounds = cell.getBounds();
      float width = widths.get(i);

      // Align cell as specified
      switch (cell.attributes.alignment) {
        case center:
          x += width / 2f - bounds.centerX();
          break;
        case left:
          x += -bounds.left;
          break;
        case right:
          x += width - bounds.right;
          break;
      }
      cell.offsetX = x;

      // add column width and gap
      switch (cell.attributes.alignment) {
        case center:
          x += +bounds.centerX() + width / 2f;
          break;
        case left:
          x += width + bounds.left;
          break;
        case right:
          x += bounds.right;
          break;
      }

      // Update x to a bit beyond our column for next column
      x += spacing;
    }
  }

  public void setCells(List<DataCell> cells) {
    this.cells = cells;
    propagateAttributes();
  }

  @Override
  public void layout(PaintMetrics pm, MathBox parent) {
    super.layout(pm, parent);
    paint = new Paint(pm.getPaint());

    // Build screen view of combined boxes of cells
    for (DataCell cell : cells) {
      cell.layout(pm, this);
    }

    // Layout as from left starting at x=0
    RectF myBounds = bounds = new RectF();
    float x = 0;
    for (MathBox cell : cells) {
      // Place cell origins left edge at x
      RectF cellBounds = new RectF(cell.getBounds());
      float left = cellBounds.left;
      // The origin is shifted so that the cell's left edge lands at x.
      cell.offsetX = x - left;
      cell.offsetY = 0f;

      // Set 0,0 at right edge of bounding box for next cell
      cellBounds.offset(myBounds.right - left, 0f);
      myBounds.union(cellBounds);

      // advance by the width of the current cell
      x += cellBounds.width();
    }

    expandBounds(pm, bounds, state.compact);
  }

  @Override
  public void prepareRender(MathStyleState style) {
    super.prepareRender(style);

    for (MathBox cell : cells) {
      cell.prepareRender(style);
    }
  }

  @Override
  public void collectBoxes(List<MathBox> boxes) {
    for (MathBox cell : cells) {
      // The output holds a null before each cell and one after the last. Two cells give: null,
      // boxes of cell 0, null, boxes of cell 1, null. Readers must treat null as a separator.
      boxes.add(null); // denote start of cell (next to be added)
      cell.collectBoxes(boxes);
    }
    boxes.add(null); // denote last cell complete
  }

  protected static boolean debugDraw = false;
  protected static Paint debugPaint;

  @Override
  public void drawBackground(Canvas canvas) {
    super.drawBackground(canvas);

    if (debugDraw) {
      RectF c = getBounds();

      if (debugPaint == null) {
        debugPaint = new Paint();
        debugPaint.setStyle(Paint.Style.STROKE);
        debugPaint.setStrokeWidth(1f);
        debugPaint.setColor(0xff80ff80);
      }
      canvas.drawRect(c, debugPaint);
    }

    // Render each column, possibly with adjusted style
    for (int c = 0; c < cells.size(); c++) {
      MathBox cell = cells.get(c);
      canvas.translate(cell.offsetX, cell.offsetY);
      cell.drawBackground(canvas);
      canvas.translate(-cell.offsetX, -cell.offsetY);
    }
  }

  @Override
  public CellAttributes getStyle() {
    return attributes;
  }

  public List<DataCell> getCells() {
    return cells;
  }

  @Override
  public String toString() {
    return "MTRow [rowAttrs=" + attributes + "]";
  }
}
