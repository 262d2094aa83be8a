/*
 * Parses MathML-style length strings into a float value and a unit. Named spaces map to fractions
 * of an em, a trailing % gives percent, a two-letter suffix found among the unit names picks that
 * unit, and anything else is read as a plain factor scaled to percent.
 */
package app.mathml2;

import java.util.HashMap;
import java.util.Map;

public class Length {
	public static final Length ZERO = new Length(0, Unit.px);
	private static final Map<String, Unit> UNITS = new HashMap<String, Unit>();
	private static final Map<String, Float> NAMED_SPACES;
	
	static {
		Unit[] values = Unit.values();
		for (Unit unit : values) {
			UNITS.put(unit.name(), unit);
		}
		
		NAMED_SPACES = new HashMap<String, Float>();
		NAMED_SPACES.put("veryverythinmathspace", 1/18f);
		NAMED_SPACES.put("verythinmathspace", 1/9f);
		NAMED_SPACES.put("thinmathspace", 1/6f);
		NAMED_SPACES.put("mediummathspace", 2/9f);
		NAMED_SPACES.put("thickmathspace", 5/18f);
		NAMED_SPACES.put("verythickmathspace", 1/3f);
		NAMED_SPACES.put("veryverythickmathspace", 7/18f);
		
		NAMED_SPACES.put("negativeveryverythinmathspace", -1/18f);
		NAMED_SPACES.put("negativeverythinmathspace", -1/9f);
		NAMED_SPACES.put("negativethinmathspace", -1/6f);
		NAMED_SPACES.put("negativemediummathspace", -2/9f);
		NAMED_SPACES.put("negativethickmathspace", -5/18f);
		NAMED_SPACES.put("negativeverythickmathspace", -1/3f);
		NAMED_SPACES.put("negativeveryverythickmathspace", -7/18f);
		
		NAMED_SPACES.put("infinity", Float.POSITIVE_INFINITY);
	}
	
	final float value;
	final Unit unit;
	
	public enum Unit {
		em, ex, px, in, cm, mm, pt, pc, percent, dp, sp
	}
	
	public Length(float value, Unit unit) {
		this.value = value;
		this.unit = unit;
	}
	
	/**
	 * Checks run in this order: named space, percent sign, two-character unit suffix, plain
	 * number. For example, "2.5pt" gives 2.5 pt, "1.5" gives 150 percent, and "thinmathspace"
	 * gives about 0.1667 em. A malformed number throws NumberFormatException from
	 * Float.parseFloat.
	 */
	public Length(String value) {
		if (NAMED_SPACES.containsKey(value)) {
			unit = Unit.em;
			this.value = NAMED_SPACES.get(value);
		} else if (value.endsWith("%")) {
			unit = Unit.percent;
			this.value = Float.parseFloat(value.substring(0, value.length()-1));
		} else {
			Unit findUnit = null;
			if (value.length()>=2) {
				// Only the last two characters are looked up, so only the two-letter unit names
				// can match here. percent is reached only through the % sign or the plain-number
				// branch.
				String unitName = value.substring(value.length()-2);
				findUnit = UNITS.get(unitName);
			}
			if (findUnit==null) {
				// A plain number is a factor, stored as percent
				unit = Unit.percent;
				this.value = Float.parseFloat(value)*100.0f;
			} else {
				unit = findUnit;
				this.value = Float.parseFloat(value.substring(0, value.length()-2));
			}
		}
	}
	
	public float getValue() {
		return value;
	}
	
	public Unit getUnit() {
		return unit;
	}
}
