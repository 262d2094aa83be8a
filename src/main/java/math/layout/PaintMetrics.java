/*
 * Resolves MathML lengths and spacing keywords to pixels from the display metrics and a paint's
 * text size, and sets typeface and skew on a paint for a font variant. It owns one anti-aliased
 * Paint and stores bounds and padding rectangles handed in by callers. The measuring methods take
 * their own Paint argument, so em and ex follow whichever paint is passed.
 */
package math.layout;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import app.mathml2.Length;
import app.mathml2.SpacingValue;

public class PaintMetrics
{
	private Paint paint = new Paint();
	private DisplayMetrics metrics;
	
	private Rect bounds;
	private Rect padding;
	
	public PaintMetrics(DisplayMetrics metrics)
	{
		paint.setAntiAlias(true);
		this.metrics = metrics;
	}
	
	/**
	 * METRIC VALUES RESOLVING
	 */
	
	/**
	 * Converts spaces to pixels
	 * 
	 */
	public float measureValue(SpacingValue value, Paint paint)
	{
		// An explicit length wins; otherwise the default space is scaled by the keyword, so a
		// default of 6 px gives 9 px for Loose, 4 px for Tight, and stays 6 otherwise.
		if (value.length != null) {
			return toPixels(value.length, paint);
		}
		
		float result = toPixels(SpacingValue.DEFAULT_SPACE, paint);
		
		switch (value.spacing) {
		case Loose:
			result *= 1.5f;
			break;
		case Tight:
			result /= 1.5f;
			break;
		default:
			break;
		}
		
		return result;
	}
	
	public float toPixels(Length value, Paint paint)
	{
		// Physical units go through the horizontal dpi, so 12pt at xdpi 160 is 12 × 160 / 72 ≈
		// 26.7 px; ex is half the text size, and an unmatched unit yields 0.
		switch (value.getUnit())
		{
			case cm: return value.getValue() * metrics.xdpi / 2.54f;
			case em: return value.getValue() * paint.getTextSize();
			case ex: return value.getValue() * paint.getTextSize() / 2.0f;
			case in: return value.getValue() * metrics.xdpi;
			case mm: return value.getValue() * metrics.xdpi / 25.4f;
			case pc: return value.getValue() * metrics.xdpi / 6.0f;
			case pt: return value.getValue() * metrics.xdpi / 72.0f;
			case px: return value.getValue();
			case dp: return value.getValue() * metrics.density;
			case sp: return value.getValue() * metrics.scaledDensity;
		}
		return 0;
	}
	
	/**
	 * Returns offset that should be applied to height-centered characters like minus
	 */
	public float getMinusCenterOffset(Paint paint)
	{
		Rect bf = new Rect();
		// exactCenterY is relative to the baseline and is negative for a glyph above it; 0.5 is
		// then added.
		paint.getTextBounds("\u2212", 0, 1, bf);
		return bf.exactCenterY() + 0.5f;
	}
	
	/**
	 * TEXT-RELATED METHODS
	 */
	public void applyFont(TextOptions.FontVariant variant, Paint paint)
	{
		// Fractur leaves this null, so that variant keeps the paint's current typeface.
		Typeface typeface = null;
		boolean italic = false;
		switch (variant)
		{
			case Normal: 
				typeface = Typeface.DEFAULT; 
				break;
			case Bold: 
				typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD); 
				break;
			case Italic: 
				typeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC); 
				// skew the text when the font has no italic style
				italic = !typeface.isItalic();
				break;
			case BoldItalic: 
				typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC); 
				break;
			case SansSerif: 
				typeface = Typeface.SANS_SERIF; 
				break;
			case BoldSansSerif: 
				typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD); 
				break;
			case SansSerifItalic: 
				typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC); 
				break;
			case SansSerifBoldItalic: 
				typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC); 
				break;
			case Script: 
				typeface = Typeface.create(Typeface.SERIF, Typeface.ITALIC); 
				break;
			case Fractur: 
				break;
			case Monospace: 
				typeface = Typeface.MONOSPACE; 
				break;
		}
		
		if (typeface != null) {
			paint.setTypeface(typeface);
		}
		
		// Skew is reset for every other variant, so a reused paint does not stay slanted after an
		// Italic call.
		if (italic) {
			paint.setTextSkewX(-0.2f);
		} else {
			paint.setTextSkewX(0.0f);
		}
	}
	
	public Rect getBounds()
	{
		// Null until setBounds is called; the rectangle is stored as given.
		return bounds;
	}
	
	public Paint getPaint()
	{
		return paint;
	}
	
	public Rect getPadding()
	{
		return padding;
	}
	
	public float dpToPx(float value)
	{
		return value*metrics.density;
	}
	
	public void setBounds(Rect bounds) {
		this.bounds = bounds;
	}

	public void setPadding(Rect padding) {
		this.padding = padding;
	}
}
