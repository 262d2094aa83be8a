package expr;

import app.expression.CalcContext;
import app.expression.Variable;
import app.limit.LimitPoint;
import app.limit.LimitValue;
import app.parser.HasParseInfo;
import app.parser.ParseInfo;
import calc.numeric.IntNum;

/**
 * Base class for expressions that stand for a fixed number.
 */
public abstract class AbstractNumber implements Expression, HasParseInfo {

	/**
	 * Null when the no-argument constructor is used, in which case getParseInfo returns null.
	 */
	protected ParseInfo context;
    
    public AbstractNumber() {
    }

	@Override
	public boolean equalsExpr(app.expression.Expression expr) {
		if (expr instanceof AbstractNumber) {
			return equalsExpr((AbstractNumber) expr); 
		}
		return false;
	}

	@Override
	public boolean equals(Object other) {
		// Equality and hashCode both depend only on getNumber(), so the parse info plays no part
		// in either.
		if (other instanceof AbstractNumber) {
			return equalsExpr((AbstractNumber) other); 
		}
		return false;
	}

	@Override
	public boolean isEquivalent(app.expression.Expression expr) {
		if (expr instanceof AbstractNumber) {
			// Equivalence here is by numeric value through numericallyEquals, which is looser than
			// the structural test in equalsExpr.
			return isLessThan((AbstractNumber) expr);
		}
		return false;
	}

    public AbstractNumber(ParseInfo parseInfo) {
        context=parseInfo;        
    }
        
	@Override
	public app.expression.Expression simplify() {
		return simplify2();		
	}
	
	@Override
	public calc.numeric.AbstractNumber evaluate(CalcContext context) {
		return getNumber();
	}

    @Override
    public calc.numeric.AbstractNumber differentiate(Variable wrt) {
        // A constant's derivative is zero, whatever the variable.
        return IntNum.ZERO;
    }

    /**
     * Compares two expressions to see if they are equal.
     * The parse info is ignored for this comparison.
     *
     * @param expr The expression to compare.
     * @return true if the expressions are equal
     *         false otherwise
     */
    public boolean equalsExpr(AbstractNumber expr) {
        return getNumber().structurallyEquals(expr.getNumber());
    }

    public boolean isLessThan(AbstractNumber expr) {
    	return getNumber().numericallyEquals(expr.getNumber());
    }

	/**
	 * Gets the parse information for this expression.
	 * 
	 * @return The parse information.
	 */
	public ParseInfo getParseInfo() {
		return context;
	}

	@Override
	public int hashCode() {
		return getNumber().hashCode();
	}

	@Override
	public AbstractNumber simplify2() {
		// Numbers are leaves, so simplifying or substituting returns this same object.
		return this;
	}

	@Override
	public AbstractNumber substitute(Variable x, app.expression.Expression theta) {
		return this;
	}
	
	public LimitValue render(LimitPoint lim) {
		return new LimitValue(getNumber());
	}
	
	public String toString() {
		return format2(false);
	}

	@Override
	public ValueType type() {
		return ValueType.Number;
	}
	
	public abstract calc.numeric.AbstractNumber getNumber();
	
	@Override
	public int precedence() {
		// Bracketed uses 190, so an operator that brackets an operand with lower precedence will
		// bracket a number only if its own precedence is above 200.
		return 200;
	}
}
