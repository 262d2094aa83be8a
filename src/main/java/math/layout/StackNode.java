/*
 * Lays out a GroupElement of rows as one box. The group is aligned, decimal-adjusted and laid out,
 * and its column widths are fitted with a spacing measured from the style. The resulting bounds
 * are then shifted vertically by the baseline row alignment. The group is created once in the
 * constructor, and the offsets set in layout are applied when drawing.
 */
package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

/*
 * Lays out a stacked group of rows.
 */
public class StackNode extends MathBox {

	protected GroupElement group;

	/** Style data */
	protected TextStyle style;
	/** Measured spacing passed to row placement. */
	protected float spacing;
	/** Axis offset used for axis alignment. */
	protected float ascent;
	
	protected List<Float> positions;
	
	protected static Paint debugPaint;
	protected static boolean debugOutline;

	public StackNode(TextStyle data) {
		super(data);
		style = data;
		
		// The group gets its own spacing style that carries only this style's text and background
		// colors.
		MathSpacing spacing = new MathSpacing();
		spacing.textColor = data.textColor;
		spacing.backgroundColor = data.backgroundColor;
		group = new GroupElement(spacing);
	}

	@Override
	public void layout(PaintMetrics metrics, MathBox parent) {
		super.layout(metrics, parent);
		
		//Setup paint
		paint = new Paint(metrics.getPaint());
		paint.setTextSize(state.fontSize);
		ascent = metrics.getMinusCenterOffset(paint);
		
		group.setBaseOffset(0);
		group.setAlignment(style.columnAlign);

		int count = group.getColumnCount();
		int alignIndex = group.getAlignOffset();
		
		// Adjusting decimals can change the column count. When it does, a second pass runs with
		// the new count, and count is updated.
		group.adjustDecimal(style.columnAlign, count, alignIndex);
		if(group.getColumnCount() != count) {
			group.adjustDecimal(style.columnAlign, group.getColumnCount(), alignIndex);
			count = group.getColumnCount();
		}
		
		group.alignWith(null);

		group.layout(metrics, this);
		
		spacing = metrics.measureValue(style.mathVariant, paint);
		positions = group.defaultWidths();
		group.layoutWidths(positions, spacing, style.horizontalAlign);
		

		bounds = new RectF(group.getBounds());
		
		// midY is taken before any shift. top and bottom put that edge at the baseline, center and
		// baseline center the box on it, and axis also shifts by ascent. A null rowAlign leaves
		// the bounds unshifted.
		float midY = bounds.centerY();
		if(style.baseline.rowAlign != null)
		switch(style.baseline.rowAlign) {
		case top:
			bounds.offset(0, -bounds.top);
			break;
		case bottom:
			bounds.offset(0, -bounds.bottom);
			break;
		case center:
			bounds.offset(0, -midY);
			break;
		case axis:
			bounds.offset(0, -midY + ascent);
			break;
		case baseline:
			bounds.offset(0, -midY);
			break;
		default:
		}
		
		// The group's offsets are taken before the left edge is moved to zero.
		group.offsetX = -bounds.left;
		group.offsetY = bounds.top;
		
		bounds.offset(-bounds.left, 0); //Move origin to the left edge.

	}
	
	@Override
	public void prepareRender(MathStyleState state) {
		super.prepareRender(state);
		group.prepareRender(state);
	}

	@Override
	public void drawBackground(Canvas canvas) {
		super.drawBackground(canvas);
		
		// debugPaint is created lazily, only when debugOutline is set, and is shared by all
		// instances.
		if(debugOutline && debugPaint == null) {
			debugPaint = new Paint();
			debugPaint.setStyle(Paint.Style.STROKE);
			debugPaint.setStrokeWidth(0);
			debugPaint.setColor(0xFFFF8080);
		}
		
		canvas.translate(group.offsetX, group.offsetY);
		group.drawBackground(canvas);
		canvas.translate(-group.offsetX, -group.offsetY);
	}
	
	@Override
	public boolean isBlank() {
		// A stack counts as blank when its group does, which lets a DataRow skip it when assigning
		// operator forms.
		return group.isBlank();
	}

	@Override
	public TextStyle getStyle() {
		return style;
	}

	/**
	 * Get the grouped layout element.
	 * @return group element
	 */
	public GroupElement getGroup() {
		return group;
	}

	@Override
	public void collectBoxes(List<MathBox> boxes) {
		group.collectBoxes(boxes);
	}

	@Override
	public String toString() {
		return "MStack [group=" + group + "]";
	}
	
}
