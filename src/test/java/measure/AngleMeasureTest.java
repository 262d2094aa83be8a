/*
 * Converts quantities between angle measures and checks the formatted text and the numeric value.
 */
package measure;

import static org.junit.Assert.assertEquals;

import calc.numeric.DoubleNum;
import calc.numeric.IntNum;
import org.junit.Test;

public class AngleMeasureTest {

	@Test
	public void radiansConvertToDegreesAndBack() {
		// π/2 radians format as 90 degrees.
		Quantity deg = AngleMeasure.DEGREE.convert(new Quantity(new DoubleNum(Math.PI / 2), AngleMeasure.RADIAN));
		assertEquals("90°", deg.format2(true));
		Quantity rad = AngleMeasure.RADIAN.convert(new Quantity(new IntNum(180), AngleMeasure.DEGREE));
		assertEquals(Math.PI, calc.numeric.NumberOps.toDouble(rad.getValue()), 1e-12);
	}

	@Test
	public void degreesShowAsDegreesMinutesSeconds() {
		// 3723/3600° is 3723 seconds of arc: 1° (3600″), 2′ (120″) and 3″.
		Quantity q = AngleMeasure.DEGREE_MINUTE_SECOND.convert(new Quantity(new calc.numeric.RationalNum(3723, 3600), AngleMeasure.DEGREE));
		assertEquals("1°2′3″", q.format2(true));
	}
}
