package math.layout;

import app.mathml2.MathSpacing;

/**
 * Defaults: baseline row alignment, decimal-point column alignment, right horizontal alignment and
 * MEDIUM spacing.
 */
public class TextStyle extends Attributes
{
    public enum HorizontalAlign
    {
        left,   
        center, 
        right
    }
    
    public enum ColumnAlign
    {
        left,   
        center, 
        right,    
        decimalpoint
    }
    
    public TableStyle.AlignSpec baseline;
    public ColumnAlign columnAlign;
    public HorizontalAlign horizontalAlign;
    public MathSpacing mathVariant;
    
    public TextStyle()
    {
        baseline = new TableStyle.AlignSpec(TableStyle.RowAlign.baseline);
        columnAlign = ColumnAlign.decimalpoint;
        
        horizontalAlign = HorizontalAlign.right;
        mathVariant = MathSpacing.MEDIUM;
    }
}
