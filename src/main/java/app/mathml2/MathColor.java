/*
 * Represents a color as a packed ARGB int, parsed from a hex spec or a color name, and keeps the
 * original spec for toString. Equality and hashing use only the ARGB value, so instances built
 * from different specs that yield the same color are equal.
 */
package app.mathml2;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class MathColor {
	public static final MathColor TRANSPARENT = new MathColor("#00000000");
	public static final MathColor BLACK = new MathColor("#000000");
	public static final MathColor SILVER = new MathColor("#C0C0C0");
	public static final MathColor GRAY = new MathColor("#808080");
	public static final MathColor WHITE = new MathColor("#FFFFFF");
	public static final MathColor MAROON = new MathColor("#800000");
	public static final MathColor RED = new MathColor("#FF0000");
	public static final MathColor PURPLE = new MathColor("#800080");
	public static final MathColor FUCHSIA = new MathColor("#FF00FF");
	public static final MathColor GREEN = new MathColor("#008000");
	public static final MathColor LIME = new MathColor("#00FF00");
	public static final MathColor OLIVE = new MathColor("#808000");
	public static final MathColor YELLOW = new MathColor("#FFFF00");
	public static final MathColor NAVY = new MathColor("#000080");
	public static final MathColor BLUE = new MathColor("#0000FF");
	public static final MathColor TEAL = new MathColor("#008080");
	public static final MathColor AQUA = new MathColor("#00FFFF");
	
	/**
	 * Filled only after every constant above has been built. Those constants use hex specs, so
	 * building them never consults this map.
	 */
	private static final Map<String, MathColor> NAMED_COLORS = new HashMap<String, MathColor>();
	
	static {
		NAMED_COLORS.put("TRANSPARENT", TRANSPARENT);
		NAMED_COLORS.put("BLACK", BLACK);
		NAMED_COLORS.put("SILVER", SILVER);
		NAMED_COLORS.put("GRAY", GRAY);
		NAMED_COLORS.put("WHITE", WHITE);
		NAMED_COLORS.put("MAROON", MAROON);
		NAMED_COLORS.put("RED", RED);
		NAMED_COLORS.put("PURPLE", PURPLE);
		NAMED_COLORS.put("FUCHSIA", FUCHSIA);
		NAMED_COLORS.put("GREEN", GREEN);
		NAMED_COLORS.put("LIME", LIME);
		NAMED_COLORS.put("OLIVE", OLIVE);
		NAMED_COLORS.put("YELLOW", YELLOW);
		NAMED_COLORS.put("NAVY", NAVY);
		NAMED_COLORS.put("BLUE", BLUE);
		NAMED_COLORS.put("TEAL", TEAL);
		NAMED_COLORS.put("AQUA", AQUA);
	}
	
	private String spec;
	private int argb;
	
	public MathColor(String color) {
		spec = color;
		// The string must be non-empty, because charAt(0) is read before anything else.
		if (color.charAt(0)=='#') {
			if (color.length()==4) {
				// The short #rgb form doubles each hex digit by multiplying it by 0x11, and alpha
				// is forced to 0xff. For example, #C08 gives red 0xCC, green 0x00 and blue 0x88.
				argb =
						0xff000000
								| (Character.digit(color.charAt(1), 16)*0x11)<<16
								| (Character.digit(color.charAt(2), 16)*0x11)<<8
								| (Character.digit(color.charAt(3), 16)*0x11);
			} else if (color.length()==7) {
				// Six digits get full alpha OR'ed in, so #808080 becomes 0xff808080.
				argb = Integer.parseInt(color.substring(1), 16) | 0xff000000;
			} else {
				// Any other length is parsed as a long and truncated to int, so eight digits
				// supply their own alpha in the top byte. Parsing as a long avoids overflow when
				// that byte is 0x80 or higher.
				argb = (int)(Long.parseLong(color.substring(1), 16));
			}
		} else {
			// Names are matched case-insensitively by upper-casing them with a fixed locale. An
			// unknown name leaves argb at 0, which then equals TRANSPARENT.
			MathColor named = NAMED_COLORS.get(color.toUpperCase(Locale.US));
			if (named!=null) {
				argb = named.argb;
			}
		}
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this==obj)
			return true;
		if (obj==null)
			return false;
		if (getClass()!=obj.getClass())
			return false;
		MathColor other = (MathColor)obj;
		if (argb!=other.argb)
			return false;
		return true;
	}
	
	public MathColor(int argb) {
		this.argb = argb;
		// Integer.toHexString drops leading zeros, so this spec can have fewer than eight digits.
		this.spec = "#"+Integer.toHexString(argb);
	}
	
	public int getArgb() {
		return argb;
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(argb);
	}
	
	@Override
	public String toString() {
		return "MColor [color="+spec+", argb="+argb+"]";
	}
}
