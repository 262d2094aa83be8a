/*
 * Represents an empty slot as one shared instance with empty bounds that contributes no selectable
 * boxes and draws no background.
 */
package math.layout;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.List;

public class NoneNode extends MathBox {
	/**
	 * The only instance, since the constructor is private.
	 */
	public static final NoneNode NONE = new NoneNode(new Attributes());
	private Attributes style;
	
	private NoneNode(Attributes data) {
		super(data);
		style = data;
		bounds = new RectF();
	}
	
	@Override
	public void layout(PaintMetrics metrics, MathBox parent) {
		super.layout(metrics, parent);
	}

	@Override
	public void collectBoxes(List<MathBox> boxes) { }
	
	@Override
	public void drawBackground(Canvas canvas) { }
	
	@Override
	public Attributes getStyle() { return style; }

	@Override
	public String toString() {
		return "MNone []";
	}
}
