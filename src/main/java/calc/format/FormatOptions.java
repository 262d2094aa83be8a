package calc.format;

/**
 * Output and number-display settings handed to the parser and the equation solver: the output
 * format, the number base or notation of results, the angle unit and the form of complex results.
 */
public class FormatOptions {

	/** Output format of the parsed rows. */
	public enum Format {
		MATHML
	}

	/** Base or notation in which results are shown; AUTO keeps each number's own form. */
	public enum Base {
		AUTO, DECIMAL, HEXADECIMAL, OCTAL, BINARY, SCIENTIFIC, ENGINEERING
	}

	/** Unit in which angles are read and shown. */
	public enum AngleMode {
		RADIANS, DEGREES
	}

	/** Form of complex results: rectangular (a+bi) or polar (r∠θ). */
	public enum ComplexMode {
		RECT, POLAR
	}

	private Format format;
	private boolean outputEnabled;
	private Base base = Base.AUTO;
	private AngleMode angleMode = AngleMode.RADIANS;
	private ComplexMode complexMode = ComplexMode.RECT;

	public void setFormat(Format format) {
		this.format = format;
	}

	public void setOutputEnabled(boolean outputEnabled) {
		this.outputEnabled = outputEnabled;
	}

	public Base getBase() {
		return base;
	}

	public AngleMode getAngleMode() {
		return angleMode;
	}

	public ComplexMode getComplexMode() {
		return complexMode;
	}
}
