package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

public class NumberNode extends MathBox {

	/** Formatted value */
	private String text;
	/** Style data */
	TextOptions style;
	private float[] charWidths;
	
	public NumberNode(TextOptions data) {
		super(data);
		style = data;
	}
	
	public NumberNode slice(int start, int end) {
		NumberNode child = new NumberNode(style);
		// paint must already be set, so slice only works after layout. The slice copies the
		// vertical extent and measures only its own width.
		child.setText(text.substring(start, end));
		child.prepareRender(state);
		child.paint = paint;
		child.bounds = new RectF();
		child.bounds.top = bounds.top;
		child.bounds.bottom = bounds.bottom;
		child.bounds.right = paint.measureText(child.text);
		// A labelled source gets a fresh unique id, so the slice never shares its label.
		if(label != null)
			child.label = LayoutBuilder.nextId();
		return child;
	}

	public String getText() {
		return text;
	}
	
	public void setText(String text) {
		//Replace hyphens with minus signs
		if(text.contains("-"))
			this.text = text.replace('-', '\u2212');
		else
			this.text = text;
	}

	@Override
	public void layout(PaintMetrics metrics, MathBox parent) {
		super.layout(metrics, parent);

		paint = new Paint(metrics.getPaint());
		paint.setTextSize(state.fontSize);
		metrics.applyFont(style.variant, paint);
		
		int length = text.length();
		// Widths are measured on every layout and reused by later lookups.
		charWidths = new float[length];
		paint.getTextWidths(text, charWidths);
		float internalRight = 0;
		for(int i = 0; i < length; i++)
			internalRight += charWidths[i];
		
		bounds = new RectF();
		bounds.top = paint.ascent();
		bounds.bottom = paint.descent();
		bounds.right = internalRight;
		expandBounds(metrics, bounds, state.compact);
		
		boolean displayMode = state.displayMode;
	}

	@Override
	public void collectBoxes(List<MathBox> boxes) {
		if(span != null)
			boxes.add(this);
	}
	
	@Override
	public void drawBackground(Canvas canvas) {
		super.drawBackground(canvas);
		
		paint.setColor(style.textColor.getArgb());
		canvas.drawText(text, 0, 0, paint);
	}
	
	@Override
	public float getXForIndex(int index) {
		if(span != null) {
			int length = text.length();
			// The index is relative to span.start and clamped to the text length. Ignored
			// characters take no index, so for "1,000" with ',' ignored, index start+2 sums the
			// widths of "1,0".
			int endAt = Math.min((index & 0xfff) - span.start, length);
			float offsetX = 0;
			for(int k = 0; k < endAt; k++) {
				offsetX += charWidths[k];
				if(text.charAt(k) == span.ignoredChar && endAt < length)
					endAt++;
			}
			return offsetX;
		}
		else return Float.MIN_VALUE;
	}
	
	@Override
	public int getIndexForX(float x) {
		if(span != null) {
			int length = text.length();
			int k;
			int ignoreCount = 0;
			
			//Scan characters until we find a character that is greater than the current offset.
			for(k = 0; k < length; k++) {
				float width = charWidths[k];
				// A point left of a character's midpoint rounds to the boundary before that
				// character.
				if(x < width/2) break;
				x -= width;
				if(text.charAt(k) == span.ignoredChar) ignoreCount++;
			}
			// Hitting the very start or end sets a flag bit in place of, or alongside, the
			// position.
			if(k == 0) k = 0x1000000;
			else if(k == length) k |= 0x2000000;
			
			return span.start + k - ignoreCount;
		}
		else return -1;
	}

	@Override
	public TextOptions getStyle() { return style; }
	
	@Override
	public String toString() {
		return "MNumber [text=" + text + "]";
	}
	
}
