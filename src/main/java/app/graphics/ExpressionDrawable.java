package app.graphics;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;

import androidx.annotation.NonNull;

/**
 * Background of the worksheet (the row list and the exported image): a fill in the theme's
 * background colour. Its text colour is the theme's primary text colour, for text drawn on it.
 */
public class ExpressionDrawable extends android.graphics.drawable.Drawable {
	private final Paint paint = new Paint();
	private final int textColor;

	public ExpressionDrawable(Context context) {
		TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorBackground, android.R.attr.textColorPrimary});
		paint.setColor(a.getColor(0, 0xFFFFFFFF));
		textColor = a.getColor(1, 0xFF000000);
		a.recycle();
	}

	public int getTextColor() {
		return textColor;
	}

	@Override
	public void draw(@NonNull Canvas canvas) {
		canvas.drawRect(getBounds(), paint);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return paint.getAlpha() == 255 ? PixelFormat.OPAQUE : PixelFormat.TRANSLUCENT;
	}
}
