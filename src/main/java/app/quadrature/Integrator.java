package app.quadrature;

import exceptions.DimensionMismatchException;
import pelvoria.Monotonicity;
import pelvoria.Pair2;

/**
 * Computes the integral of a function as the weighted sum
 * <br/>
 * <code>w<sub>0</sub>f(x<sub>0</sub>)+ ... + w<sub>n - 1</sub>f(x<sub>n - 1</sub>)</code>
 * where <code>x<sub>i</sub></code> denotes a point and <code>w<sub>i</sub></code>
 * its weight in a quadrature rule.
 * <p>
 * The given rule will be used at every call of {@link #integrate(RealFunction) integrate()}.
 * </p>
 */
public class Integrator {
    private final double[] nodes;
    
    private final double[] weights;

    public Integrator(double[] x, double[] w) {
        if (x.length != w.length) {
            throw new DimensionMismatchException(x.length, w.length);
        }
        
        // the points must be in increasing order
        Monotonicity.isMonotonic(x, Monotonicity.Direction.INCREASING, true, true);
        
        // The copies keep the integrator independent of later changes to the caller's arrays.
        this.nodes = x.clone();
        this.weights = w.clone();

    }

    /**
     * Computes the given function's integral on the defining interval.
     *
     * @param f the function
     * @return the value of the integral
     */
    public double integrate(RealFunction f) {
        // With no nodes the result is 0.
        double r = 0;        
        // c holds the low-order part lost when y was added to r, and the next term subtracts it
        // again.
        double c = 0;
        
        for (int i = 0; i < nodes.length; i++) {
            // Kahan compensated summation
            double y = weights[i] * f.valueAt(nodes[i]) - c;
            double t = r + y;
            
            c = (t - r) - y;
            r = t;
        }
        
        return r;
    }

    public Integrator(Pair2<double[], double[]> rule) {
        this(rule.getKey(), rule.getValue());
    }

}
