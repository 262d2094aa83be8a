/*
 * Optional minimum downward offset for SubscriptBox; null applies no minimum.
 */
package math.layout;

import app.mathml2.Length;

public class SubscriptStyle extends Attributes
{
    public Length shift;
}
