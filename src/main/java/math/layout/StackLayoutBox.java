/*
 * Holds a stacked layout's type, leftTop by default, and maps lowercase layout names, punctuation
 * included, to it.
 */
package math.layout;

import java.util.HashMap;
import java.util.Map;

public class StackLayoutBox extends TextStyle {
	public static enum LayoutType {
		leftTop, stackedRightRight, mediumStackedRightRight, shortStackedRightRight, rightTop,
		leftRight, leftRight2, rightRight, stackedLeftLeft, stackedLeftLineTop;

		/**
		 * Keys match exactly, case included; fromName returns null for any unlisted name.
		 */
		private static Map<String, LayoutType> lookup = new HashMap<>();
		static {
			lookup.put("lefttop", leftTop);
			lookup.put("stackedrightright", stackedRightRight);
			lookup.put("mediumstackedrightright", mediumStackedRightRight);
			lookup.put("shortstackedrightright", shortStackedRightRight);
			lookup.put("righttop", rightTop);
			lookup.put("left/\\right", leftRight);
			lookup.put("left)(right", leftRight2);
			lookup.put(":right=right", rightRight);
			lookup.put("stackedleftleft", stackedLeftLeft);
			lookup.put("stackedleftlinetop", stackedLeftLineTop);
		}

		public static LayoutType fromName(String name) {
			return lookup.get(name);
		}
	}
	public LayoutType layoutType = LayoutType.leftTop;
}
