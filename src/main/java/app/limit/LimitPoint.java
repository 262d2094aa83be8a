package app.limit;

import calc.numeric.AbstractNumber;
import calc.numeric.DoubleNum;
import app.expression.Variable;

/**
 * This class models a limit point {@code x->a} for which to calculate 
 * the limit value {@code lim_x->a} of a function {@code f(x)}.
 */
public class LimitPoint {

    protected Variable variable;
    protected AbstractNumber value;
    /**
     * True approaches from above. LimitExpression passes true for a positive direction.
     */
    protected boolean right;
    
    /**
     * Nesting depth. The three-argument constructor leaves it at zero.
     */
    protected int level;
    
    public LimitPoint(Variable variable, AbstractNumber value, boolean right) {
        this.variable = variable;
        this.value = value;
        this.right = right;
    }
    
    public LimitPoint(Variable variable, AbstractNumber value, boolean right, int level) {
        this.variable = variable;
        this.value = value;
        this.right = right;
        this.level = level;
    }
    
    /**
     * Returns a new limit point for the same variable and limiting value, 
     * but of nesting level which is one deeper than this one.
     * 
     * @return  the new limit point at deeper level or {@code null}
     */
    public LimitPoint deeper() {
        
        // Depth is capped. Levels 0 to 4 give a point one level deeper, while level 5 or more
        // gives null, so recursion must stop on null.
        if (level < 5) {
            return new LimitPoint(variable, value, right, level + 1);
        }
        return null;
    }
    
    public int getLevel() {
        return level;
    }
    
    /** 
     * Returns the value of this limit point.
     *  
     * @return  a real or infinite limiting value
     */
    public AbstractNumber getValue() {
        return value;
    }
    
    public Variable getVariable() {
		return variable;
	}
    
    /**
     * Returns whether the limit point is a real or of
     * infinite value.
     * 
     * @return  {@code true} if of infinite value or {@code false} if real
     */
    public boolean isInfiniteValue() {
        // Only a DoubleNum value can be infinite here. Any other number type always counts as
        // real.
        return value instanceof DoubleNum && Double.isInfinite(((DoubleNum) value).doubleValue());
    }

    public boolean isRight() {
		return right;
	}
    
    @Override
	public String toString() {
		return "LimitPoint [variable=" + variable + ", value=" + value + ", right=" + right 
				+ ", level=" + level + "]";
	}
}
