/*
 * Lays out and draws a square root. The base is measured first and moved right to make room for
 * the radical sign. The box then grows above, below and to the right by amounts derived from the
 * base height and a rule thickness that scales with it. layout must run before drawing or before
 * getBoundingBox and getExtent, which use the rectangles, paint and offsets it sets.
 */
package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.List;

public class SqrtNode extends MathBox {

	/** Operand expression */
	protected MathBox base;
	/** Style data */
	protected Attributes style;
	protected RectF radicalRect;
	protected RectF barRect;
	/** Size of the operand */
	protected float height;
	
	/** Radical rule thickness. */
	protected float ruleThickness = 2.25f;
	
	/** Shift radical right. */
	protected float shift;
	
	public SqrtNode(Attributes data) {
		super(data);
		style = data;
	}

	@Override
	public void layout(PaintMetrics metrics, MathBox parent) {
		super.layout(metrics, parent);

		// Layout base.		
		base.layout(metrics, this);
		RectF baseRect = base.getBounds();
		height = baseRect.height();
		// Example: with a height of 40 and dpToPx(1.5) equal to 3, ruleThickness is 3.5, shift is
		// 3.5 and barTop is 31.5. The bounds then grow 10.5 upward, 3.5 downward and 37.5 to the
		// right.
		ruleThickness = metrics.dpToPx(1.5f) + height * 0.0125f;
		shift = ruleThickness;
		float barTop = shift + 0.7f * height;
		base.offsetX = barTop;
		base.offsetY = 0;
		
		//Expand bounds
		bounds = new RectF(baseRect);
		bounds.top -= 3f * ruleThickness;
		bounds.bottom += 1f * ruleThickness;
		bounds.right += 0.85f * height + shift;
		expandBounds(metrics, bounds, state.compact);

		radicalRect = new RectF(bounds.left, baseRect.top, bounds.right, baseRect.bottom);
		barRect = new RectF(bounds.left, bounds.top, barTop, bounds.bottom);
		
		paint = new Paint(metrics.getPaint());
		paint.setTextSize(state.fontSize);
		paint.setStrokeWidth(ruleThickness);
		paint.setStrokeJoin(Paint.Join.MITER);
		paint.setStyle(Paint.Style.STROKE);
	}
	
	@Override
	public void prepareRender(MathStyleState state) {
		super.prepareRender(state);
		base.prepareRender(state);
	}

	@Override
	public void collectBoxes(List<MathBox> boxes) {
		if(span == null) return;
		// Null entries bracket the base's boxes in the collected list.
		boxes.add(null);
		
		base.collectBoxes(boxes);
		boxes.add(null);
	}
	
	@Override
	public void drawBackground(Canvas canvas) {
		super.drawBackground(canvas);
		
		//Paint actual radical symbol.
		paint.setColor(style.textColor.getArgb());
		RectF baseRect = base.getBounds();
		
		Path path = new Path();
		// Coordinates are relative, starting at shift. The path draws a tick, a stroke down, a
		// rise to the bar, the bar across the base width plus a margin, and a short drop. It then
		// moves back to the foot and retraces the down stroke and tick.
		path.moveTo(shift, baseRect.bottom - height*0.56f - ruleThickness*0.5f);
		path.rLineTo(height*0.16f, -height*0.08f);
		path.rLineTo(height*0.30f, height*0.60f);
		path.rLineTo(height*0.16f, -height*0.96f);
		path.rLineTo(baseRect.right + height*0.16f, 0);
		path.rLineTo(0, height*0.09f);
		path.rMoveTo(0, -height*0.09f);
		path.rMoveTo(-baseRect.right - height*0.16f, 0);
		path.rMoveTo(-height*0.156f, height*0.936f); //Move to a pointy end
		path.rLineTo(-height*0.2912f, -height*0.5822f);
		path.rLineTo(-height*0.16f, height*0.08f);

		canvas.drawPath(path, paint);
		// The base draws in its own coordinates, and the translation is undone afterward.
		canvas.translate(base.offsetX, base.offsetY);
		base.drawBackground(canvas);
		canvas.translate(-base.offsetX, -base.offsetY);
	}

	@Override
	public float getXForIndex(int index) {
		// Only the low 12 bits of index are compared with the span. Indices beyond midIndex but
		// inside the span give Float.MIN_VALUE.
		int targetDepth = index & 0xfff;
		if(targetDepth >= span.end)
			return bounds.right;
		else if(targetDepth <= span.start)
			return bounds.left;
		else if(targetDepth <= span.midIndex)
			return base.offsetX;
		else
			return Float.MIN_VALUE;
	}
	
	@Override
	public int getIndexForX(float x) {
		// A hit on the left half of the radical returns span.start flagged with 0x1000000. A hit
		// right of the base packs span.start from bit 12 up and span.end in the low bits, with two
		// flags set. A hit over the base returns -1.
		if(x < base.offsetX/2)
			return 0x1000000 | span.start;
		else if(x > base.offsetX + base.bounds.right)
			return 0x2000000 | 0x8000000 | (span.start << 12) | span.end;
		else
			return -1;
	}

	@Override
	public int getEndIndexAt(float x) {
		if(x < base.offsetX)
			return span.midIndex;
		else if(x > base.offsetX + base.bounds.right)
			return 0x2000000 | 0x8000000 | (span.start << 12) | span.end;
		else
			return -1;
	}

	@Override
	public int getStartIndexAt(float x) {
		if(x < base.offsetX)
			return super.getStartIndexAt(x);
		else if(x > base.offsetX + base.bounds.right)
			return 0x2000000 | 0x8000000 | (span.start << 12) | span.end;
		else
			return -1;
	}
	
	public MathBox getBase() {
		return base;
	}
	
	public void setBase(MathBox base) {
		this.base = base;
	}

	@Override
	public Attributes getStyle() { return style; }
	
	@Override
	public RectF getBoundingBox() {
		return barRect;
	}

	@Override
	public String toString() {
		return "MSqrt [base=" + base + "]";
	}

	@Override
	public RectF getExtent() {
		return radicalRect;
	}
	
}
