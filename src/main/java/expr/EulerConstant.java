/*
 * Leaf expression for the constant e, available as the shared INSTANCE or as a copy that carries
 * parse info; both print "e" and evaluate to the single stored DoubleNum VALUE.
 */
package expr;

import app.parser.ParseInfo;
import calc.numeric.DoubleNum;

/**
 * The Euler constant.
 */
public class EulerConstant extends AbstractNumber {
	static final DoubleNum VALUE = new DoubleNum(2.71828182845904523536, true);
	public static final EulerConstant INSTANCE = new EulerConstant();
	
	private EulerConstant() {
		super();
	}
	
	public EulerConstant(ParseInfo parseInfo) {
		super(parseInfo);
	}

	public String format2(boolean unicode) {
		return "e";
	}

	public calc.numeric.AbstractNumber getNumber() {
		return VALUE;
	}
}
