/*
 * Holds alignment settings and a variant value for text, defaulting to baseline row alignment,
 * decimal-point column alignment, right horizontal alignment and MEDIUM.
 */
package math.layout;

import app.mathml2.SpacingValue;

public class TextStyle extends Attributes
{
    public enum HorizontalAlign
    {
        left,   
        center, 
        right
    }
    
    /**
     * Adds decimalpoint to the horizontal choices, and columnAlign uses it by default.
     */
    public enum StackAlign
    {
        left,   
        center, 
        right,    
        decimalpoint
    }
    
    public TableAttributes.AlignSpec baseline;
    public StackAlign columnAlign;
    public HorizontalAlign horizontalAlign;
    public SpacingValue mathVariant;
    
    public TextStyle()
    {
        baseline = new TableAttributes.AlignSpec(TableAttributes.RowAlign.baseline);
        columnAlign = StackAlign.decimalpoint;
        
        horizontalAlign = HorizontalAlign.right;
        mathVariant = SpacingValue.MEDIUM;
    }
}
