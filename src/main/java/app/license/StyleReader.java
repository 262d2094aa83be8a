package app.license;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;

import app.flow.ExpressionStyle;
import app.flow.LineContainer;
import app.res.AttrRes;
import app.res.ColorRes;
import app.res.DimenRes;
import app.res.StyleableAttributes;
import app.res.StyleableRes;

public class StyleReader {

	private static ExpressionStyle parseStyle(Context context, TypedArray a) {
		ExpressionStyle s = new ExpressionStyle();
		s.textColor = a.getColor(StyleableAttributes.textColor, androidx.core.content.a_2.c(context, ColorRes.textColor));
		s.highlightColor = a.getColor(StyleableAttributes.highlightColor, androidx.core.content.a_2.c(context, ColorRes.highlightColor));
		s.startHandleColor = a.getColor(StyleableAttributes.startHandleColor, androidx.core.content.a_2.c(context, ColorRes.startHandleColor));
		s.endHandleColor = a.getColor(StyleableAttributes.endHandleColor, androidx.core.content.a_2.c(context, ColorRes.endHandleColor));
		s.cursorColor = a.getColor(StyleableAttributes.cursorColor, androidx.core.content.a_2.c(context, ColorRes.cursorColor));
		s.strokeWidth = a.getDimension(StyleableAttributes.strokeWidth, context.getResources().getDimension(DimenRes.strokeWidth));
		s.handleSize = a.getDimensionPixelSize(StyleableAttributes.handleSize, context.getResources().getDimensionPixelSize(DimenRes.handleSize));
		s.startHandle = androidx.core.graphics.drawable.a_2.r(a.getDrawable(StyleableAttributes.startHandle));
		s.endHandle = androidx.core.graphics.drawable.a_2.r(a.getDrawable(StyleableAttributes.endHandle));
		s.endHandlePadding = new Rect();
		s.endHandle.getPadding(s.endHandlePadding);
		s.endHandlePadding.top *= 0.6666667F;
		s.endHandlePadding.bottom *= 0.6666667F;
		s.middleHandle = androidx.core.graphics.drawable.a_2.r(a.getDrawable(StyleableAttributes.middleHandle));
		s.middleHandlePadding = new Rect();
		s.middleHandle.getPadding(s.middleHandlePadding);
		s.middleHandlePadding.top *= 0.6666667F;
		s.middleHandlePadding.bottom *= 0.6666667F;
		s.body = androidx.core.graphics.drawable.a_2.r(a.getDrawable(StyleableAttributes.body));
		final ColorStateList colorStateList = new ColorStateList(new int[][]{LineContainer.STATE_FOCUSED, LineContainer.STATE_SELECTED, LineContainer.STATE_WINDOW_FOCUSED}, new int[]{s.highlightColor, s.highlightColor, 0xFF808080});
		androidx.core.graphics.drawable.a_2.o(s.startHandle, colorStateList);
		androidx.core.graphics.drawable.a_2.o(s.endHandle, colorStateList);
		androidx.core.graphics.drawable.a_2.o(s.middleHandle, colorStateList);
		return s;
	}

	public static ExpressionStyle readStyle(Context context, AttributeSet attrs) {
		final int[] attrIds = StyleableAttributes.expressionStyleable;
		final TypedArray a = context.obtainStyledAttributes(attrs, attrIds, AttrRes.expressionStyle, StyleableRes.defaultStyle);
		final ExpressionStyle s = parseStyle(context, a);
		a.recycle();
		return s;
	}
}
