/*
 * Represents the constant pi as a symbol node whose numeric value is PI_VALUE, a radian Quantity.
 * INSTANCE is a shared instance, and parsed occurrences use the public constructor.
 */
package expr;

import app.parser.ParseInfo;
import app.parser.SymbolTable;
import calc.numeric.AbstractNumber;
import calc.numeric.DoubleNum;
import measure.AngleMeasure;
import measure.Quantity;

public class PiConstant extends expr.AbstractNumber
{
	static final Quantity PI_VALUE = new Quantity(new DoubleNum(3.141592653589793, true), AngleMeasure.RADIAN, true);

	public static final PiConstant INSTANCE = new PiConstant();

	private PiConstant()
	{
	}

	@Override
	public String format2(boolean matchCase)
	{
		// matchCase picks the symbol form when true and the word form otherwise.
		return (matchCase ? SymbolTable.PI_SYMBOL : SymbolTable.PI_WORD).getText();
	}

	@Override
	public AbstractNumber getNumber()
	{
		return PI_VALUE;
	}

	public PiConstant(ParseInfo name)
	{
		super(name);
	}
}
