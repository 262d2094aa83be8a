package app.quadrature;

/**
 * A real function of one real variable, as the integrators sample it.
 */
public interface RealFunction {
    double valueAt(double x);
}
