package app.limit;

import calc.numeric.AbstractNumber;
import calc.numeric.DoubleNum;
import calc.numeric.IntNum;
import calc.numeric.NumberOps;
import calc.numeric.RealNumber;
import app.expression.ExpressionException;

/**
 * This class models real or infinite limit values for limits 
 * or limit functions.
 */
public class LimitValue {
    
    // Values
    
    public static final LimitValue ZERO = new LimitValue(IntNum.ZERO);
	
	public static final LimitValue POSITIVE_ZERO = new LimitValue(DoubleNum.ZERO, 1);
	public static final LimitValue NEGATIVE_ZERO = new LimitValue(DoubleNum.ZERO.negate2(), -1);
	
	public static final LimitValue POSITIVE_INFINITY = new LimitValue(DoubleNum.POSITIVE_INFINITY);
	public static final LimitValue NEGATIVE_INFINITY = new LimitValue(DoubleNum.NEGATIVE_INFINITY);

	public static final LimitValue NOT_A_NUMBER = new LimitValue(new DoubleNum(Double.NaN));

	public static LimitValue ofSignedInfinity(int signum, Expression growth) {
		
		if (signum < 0) {
			return new LimitValue(DoubleNum.NEGATIVE_INFINITY, growth);
		}
		return new LimitValue(DoubleNum.POSITIVE_INFINITY, growth);
	}

	/**
	 * Only the sign matters, not the magnitude, so ofSign(-7) gives NEGATIVE_ZERO and
	 * ofSign(0) gives ZERO.
	 */
	public static LimitValue ofSign(int signum) {
		
		if (signum < 0) {
			return LimitValue.NEGATIVE_ZERO;
		}
		if (signum > 0) {
			return LimitValue.POSITIVE_ZERO;
		}
		return LimitValue.ZERO;
	}

	public static LimitValue ofSignedZero(int signum, Expression growth) {
		
		if (signum < 0) {
			return new LimitValue(DoubleNum.ZERO.negate2(), -1, growth);
		}
		if (signum > 0) {
			return new LimitValue(DoubleNum.ZERO, 1, growth);
		}
		return new LimitValue(IntNum.ZERO, growth);
	}
	
	// Value representation
	
	protected algebra.Expression expression;
	/**
	 * Value is set by every constructor. The algebraic expression may be null until getExpression
	 * builds it.
	 */
	protected AbstractNumber value;
	
	// Sign
	
	protected int signum;
	
	// Rate of growth
	
	protected Expression growth;
	
	// Upper and lower limit values
	
	protected boolean limited;
	
	protected RealNumber lowerLimit;
	protected RealNumber upperLimit;
	
	// Constructors
	
	private LimitValue(AbstractNumber value, int signum) {
		
		// These constructors take the sign as given instead of deriving it from value.signum2().
		this.value = value;
		this.signum = signum;
	}

	private LimitValue(AbstractNumber value, int signum, Expression growth) {
		
		this.value = value;
		this.signum = signum;
		
		this.growth = growth;
	}
	
	public LimitValue(AbstractNumber value) {
		
		this.value = value;		
		signum = value.signum2();
	}
	
	public LimitValue(AbstractNumber value, Expression growth) {
		
		this.value = value;		
		signum = value.signum2();
		
		this.growth = growth;
	}
		
	/**
	 * Range form. The value is NaN, and the range counts as limited only when both bounds are
	 * RealNumber. Otherwise the sign stays 0.
	 */
	public LimitValue(AbstractNumber lower, AbstractNumber upper) {
		
		value = new DoubleNum(Double.NaN);
		
		if (lower instanceof RealNumber && upper instanceof RealNumber) {
			
			limited = true;

			lowerLimit = (RealNumber) lower;
			upperLimit = (RealNumber) upper;
			
			// Bounds are stored in ascending order, so (3, 1) gives lower 1 and upper 3.
			if (lowerLimit.compareTo(upperLimit) > 0) {

				lowerLimit = (RealNumber) upper;
				upperLimit = (RealNumber) lower;
			}

			// The sign is +1 only if both bounds are positive and -1 only if both are negative. A
			// range such as (-1, 2) keeps sign 0.
			if (upper.signum2() > 0 && lower.signum2() > 0) {
				signum = +1;
			}
			else if (upper.signum2() < 0 && lower.signum2() < 0) {
				signum = -1;
			}
		}
	}
	
	public LimitValue(algebra.Expression expression) throws ExpressionException {
		
		this.expression = expression;
		
		value = expression.toValue();
		signum = value.signum2();
	}
	
	public LimitValue(algebra.Expression expression, int signum, Expression growth) throws ExpressionException {
		
		this.expression = expression;
		
		value = expression.toValue();
		this.signum = signum;
		
		this.growth = growth;
	}
		
	// Value operations
	
	public algebra.Expression getExpression() {
		
		// The built expression is cached. Afterwards negate and the arithmetic methods take the
		// algebraic path for this value.
		if (expression == null) {
			expression = algebra.Expression.Builder.ofValue(value);
		}
		return expression;
	}
	
	public LimitValue negate() throws ExpressionException {
		
		// Sign and growth are flipped along with the value rather than recomputed.
		if (expression != null) {
			
			algebra.Expression expression = getExpression().negated();
			return new LimitValue(expression, -signum, (growth != null ? growth.negate() : null));
		}
		AbstractNumber value = this.value.negate2();
		return new LimitValue(value, -signum, (growth != null ? growth.negate() : null));
	}
	
    // Boolean operations
	
	public boolean isFinite() {

		boolean result = true;
						
		// Values other than DoubleNum always count as finite.
		if (value instanceof DoubleNum) {
			
			double number = ((DoubleNum) value).doubleValue();
			
			if (Double.isInfinite(number) || Double.isNaN(number)) {
				result = false;
			}
		}
		return result;
	}
	
	public boolean isInfinite() {
		
		if (value instanceof DoubleNum) {
			
			double number = ((DoubleNum) value).doubleValue();
			return Double.isInfinite(number);
		}
		return false;
	}
	
	public boolean isNaN() {
		
		if (value instanceof DoubleNum) {
			
			double number = ((DoubleNum) value).doubleValue();
			return Double.isNaN(number);
		}
		return false;
	}
		
	@Override
	public boolean equals(Object object) {
		
		if (object instanceof LimitValue) {			
			return isEqualTo((LimitValue) object);
		}
		return false;
	}
	
	/**
	 * Returns true if the object is equal to this one
	 * 
	 * @param object  the object to compare this one with
	 * @return  {@code true} if equal, else {@code false}
	 */
	public boolean isEqualTo(LimitValue object) {
		
		// This is stricter than hasSameValue, which ignores the sign and compares numerically
		// rather than structurally.
		return value.structurallyEquals(object.value)
				&& limited == object.limited && signum == object.signum;
	}
	
	public boolean hasSameValue(LimitValue object) {
		
		return value.numericallyEquals(object.value)
				&& limited == object.limited;
	}
		
	// Arithmetic operations
	
	/**
	 * Returns a new limit value which is the product of this and another one.
	 * 
	 * @param other  the other limit value to multiply this one with
	 * @return  the product of this and the other limit value
	 */
	public LimitValue multiply(LimitValue other) throws ExpressionException {
		
		// Numbers are combined directly only when neither side holds an expression. Otherwise both
		// sides are lifted to algebraic expressions. In either case the sign is recomputed from
		// the result, and growth and range bounds are dropped.
		if (expression == null && other.expression == null) {
			AbstractNumber value = this.value.multiply2(other.value);
			return new LimitValue(value);
		}
		algebra.Expression expression = getExpression().multiply(other.getExpression());
		return new LimitValue(expression);
	}
	
	/**
	 * Returns a new limit value which is the difference between this and another one.
	 * 
	 * @param other  the other limit value to subtract from this one
	 * @return  the difference between this and the other limit value
	 */
	public LimitValue subtract(LimitValue other) throws ExpressionException { 

		if (expression == null && other.expression == null) {
			AbstractNumber value = this.value.subtract2(other.value);
			return new LimitValue(value);
		}
		algebra.Expression expression = getExpression().subtract(other.getExpression());
		return new LimitValue(expression);
	}

	/**
	 * Returns a new limit value which is the sum of this and another one.
	 * 
	 * @param other  the other limit value to add to this one
	 * @return  the sum of this and the other limit value
	 */
	public LimitValue add(LimitValue other) throws ExpressionException {
		
		if (expression == null && other.expression == null) {
			AbstractNumber value = this.value.add2(other.value);
			return new LimitValue(value);
		}
		algebra.Expression expression = getExpression().add(other.getExpression());
		return new LimitValue(expression);
	}

	/**
	 * Returns a new limit value which is the quotient of this and another one.
	 * 
	 * @param other  the other limit value to divide this one by
	 * @return  the quotient of this and the other one
	 */
	public LimitValue divide(LimitValue other) throws ExpressionException {
		
		if (expression == null && other.expression == null) {
			AbstractNumber value = this.value.divide2(other.value);
			return new LimitValue(value);
		}
		algebra.Expression expression = getExpression().divide(other.getExpression());
		return new LimitValue(expression);
	}
	
	/**
	 * Returns a description of this limit value
	 * 
	 * @return  value, limits, and growth rate
	 */
	@Override
	public String toString() {
		
		return "LimitValue [value=" + value + ", signum=" + signum + ", limited=" + limited 
				+ ", lowerLimit=" + lowerLimit + ", upperLimit=" + upperLimit + ", growth=" + growth 
				+ "]";
	}
		
	/**
	 * Returns the rate of growth of this limit value diverging to infinity.
	 * 
	 * @return  the rate of growth or {@code null}
	 */
	public Expression getGrowth() {
		return growth;
	}
	
	/**
	 * Returns the lower limit of a limited numeric range.
	 * 
	 * @return  the lower limit or {@code null}
	 */
	public RealNumber getLowerLimit() {
		return lowerLimit;
	}
	
	/**
	 * Returns the upper limit of a limited numeric range.
	 * 
	 * @return  the upper limit or {@code null}
	 */
	public RealNumber getUpperLimit() {
		return upperLimit;
	}
	
	/**
	 * Returns the value of this limit.
	 * 
	 * @return  the limit value as a {@code AbstractNumber} number
	 */
	public AbstractNumber getValue() {
		return value;
	}
	
	public boolean isLimited() {
		return limited;
	}
	
	/**
	 * Returns whether the limit is equal to zero.
	 * 
	 * @return  {@code true} for a zero value and {@code false} else
	 */
	public boolean isZero() {
		return NumberOps.isZero(value);
	}

	/**
	 * Returns the signum of this limit.
	 * 
	 * @return  -1 if negative, +1 if positive, 0 if zero, or undefined
	 */
	public int getSignum() {
		// A range that contains or crosses zero reports 0.
		return signum;
	}
}
