/*
 * Abstract scalar base class. Its public constructor takes a ScalarContext and chains to the
 * private no-argument constructor.
 */
package scalar;

import context.ScalarContext;
import core.AbstractScalar;
import core.Scalar;

public abstract class ScalarBase extends AbstractScalar
        implements Scalar {
    private ScalarBase() { }
    public ScalarBase(ScalarContext context) { this(); }
}
