/*
 * Builds an ExpressionStyle from theme attributes. readStyle obtains the attribute array, with
 * mathStyle as the default attribute and MathStyle as the default style. parseStyle copies
 * colours, sizes, paddings and drawables, using resource values where the attributes give none,
 * and tints the three handles. readStyle then recycles the array.
 */
package app.license;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.flow.ExpressionStyle;
import app.flow.LineContainer;
import us.evveno.android.arithm.R;

public class StyleReader {

	private static ExpressionStyle parseStyle(Context context, TypedArray a) {
		ExpressionStyle s = new ExpressionStyle();
		// Each read falls back to the matching resource value when neither the view attributes nor
		// the style set it.
		s.textColor = a.getColor(R.styleable.ExpressionStyle_mathTextColor, ContextCompat.getColor(context, R.color.math_text));
		s.highlightColor = a.getColor(R.styleable.ExpressionStyle_mathHighlightColor, ContextCompat.getColor(context, R.color.math_highlight));
		s.startHandleColor = a.getColor(R.styleable.ExpressionStyle_mathStartHandleColor, ContextCompat.getColor(context, R.color.math_start_handle));
		s.endHandleColor = a.getColor(R.styleable.ExpressionStyle_mathEndHandleColor, ContextCompat.getColor(context, R.color.math_end_handle));
		s.cursorColor = a.getColor(R.styleable.ExpressionStyle_mathCursorColor, ContextCompat.getColor(context, R.color.math_cursor));
		s.strokeWidth = a.getDimension(R.styleable.ExpressionStyle_mathStrokeWidth, context.getResources().getDimension(R.dimen.math_stroke_width));
		s.handleSize = a.getDimensionPixelSize(R.styleable.ExpressionStyle_mathHandleSize, context.getResources().getDimensionPixelSize(R.dimen.math_handle_size));
		s.startHandle = DrawableCompat.wrap(a.getDrawable(R.styleable.ExpressionStyle_mathStartHandle));
		s.endHandle = DrawableCompat.wrap(a.getDrawable(R.styleable.ExpressionStyle_mathEndHandle));
		s.endHandlePadding = new Rect();
		// Padding comes from the drawable itself; top and bottom are scaled to two thirds and
		// truncated as ints, so 10 becomes 6.
		s.endHandle.getPadding(s.endHandlePadding);
		s.endHandlePadding.top *= 0.6666667F;
		s.endHandlePadding.bottom *= 0.6666667F;
		s.middleHandle = DrawableCompat.wrap(a.getDrawable(R.styleable.ExpressionStyle_mathMiddleHandle));
		s.middleHandlePadding = new Rect();
		s.middleHandle.getPadding(s.middleHandlePadding);
		s.middleHandlePadding.top *= 0.6666667F;
		s.middleHandlePadding.bottom *= 0.6666667F;
		s.body = DrawableCompat.wrap(a.getDrawable(R.styleable.ExpressionStyle_mathBody));
		s.fontSize = a.getDimension(R.styleable.ExpressionStyle_mathFontSize, context.getResources().getDimension(R.dimen.math_font_size));
		int spanPadding = a.getDimensionPixelSize(R.styleable.ExpressionStyle_mathSpanPadding, context.getResources().getDimensionPixelSize(R.dimen.math_span_padding));
		// The same padding applies on all four sides.
		s.bounds = new Rect(spanPadding, spanPadding, spanPadding, spanPadding);
		int annotationPadding = a.getDimensionPixelSize(R.styleable.ExpressionStyle_mathAnnotationPadding, context.getResources().getDimensionPixelSize(R.dimen.math_annotation_padding));
		s.padding = new Rect(annotationPadding, annotationPadding, annotationPadding, annotationPadding);
		// The first matching state set wins: focused or selected draw in the highlight colour, and
		// window focused alone in opaque grey.
		final ColorStateList colorStateList = new ColorStateList(new int[][]{LineContainer.STATE_FOCUSED, LineContainer.STATE_SELECTED, LineContainer.STATE_WINDOW_FOCUSED}, new int[]{s.highlightColor, s.highlightColor, 0xFF808080});
		// One list is shared by all three handles, so they change colour together.
		DrawableCompat.setTintList(s.startHandle, colorStateList);
		DrawableCompat.setTintList(s.endHandle, colorStateList);
		DrawableCompat.setTintList(s.middleHandle, colorStateList);
		return s;
	}

	public static ExpressionStyle readStyle(Context context, AttributeSet attrs) {
		final int[] attrIds = R.styleable.ExpressionStyle;
		// The mathStyle theme attribute supplies the style, and MathStyle is used when the theme
		// sets none.
		final TypedArray a = context.obtainStyledAttributes(attrs, attrIds, R.attr.mathStyle, R.style.MathStyle);
		final ExpressionStyle s = parseStyle(context, a);
		// Recycled right after parsing, so parseStyle must not keep the array.
		a.recycle();
		return s;
	}
}
