package app.quadrature;

import exceptions.MaxCountExceededException;
import exceptions.TooManyEvaluationsException;

/**
 * Iterative Gauss-Legendre integration: the interval is cut into more and more equal parts, each
 * integrated with the rule of a fixed number of points, until two successive estimates agree
 * within the larger of the absolute accuracy and the relative accuracy times their mean magnitude.
 * The last estimate, its change from the one before, and the accuracy it was held to stay
 * readable after a failed run.
 */
public class IterativeIntegrator {
    private final IntegratorFactory factory = new IntegratorFactory();

    private final int points;
    private final double relativeAccuracy;
    private final double absoluteAccuracy;
    private final int minIterations;
    private final int maxIterations;

    private int evaluations;
    private double lastEstimate = Double.NaN;
    private double lastError = Double.POSITIVE_INFINITY;
    private double accuracy;

    public IterativeIntegrator(int points, double relativeAccuracy, double absoluteAccuracy,
            int minIterations, int maxIterations) {
        this.points = points;
        this.relativeAccuracy = relativeAccuracy;
        this.absoluteAccuracy = absoluteAccuracy;
        this.minIterations = minIterations;
        this.maxIterations = maxIterations;
    }

    /**
     * @param maxEval the largest number of samples of f
     * @return the integral of f from a to b
     */
    public double integrate(int maxEval, RealFunction f, double a, double b) {
        evaluations = 0;
        lastEstimate = Double.NaN;
        lastError = Double.POSITIVE_INFINITY;
        accuracy = 0;

        double previous = stage(maxEval, f, a, b, 1);
        lastEstimate = previous;
        int parts = 2;
        int iterations = 0;
        while (true) {
            double t = stage(maxEval, f, a, b, parts);
            double delta = Math.abs(t - previous);
            double limit = Math.max(absoluteAccuracy,
                    relativeAccuracy * (Math.abs(previous) + Math.abs(t)) * 0.5);
            lastEstimate = t;
            lastError = delta;
            accuracy = limit;
            if (iterations + 1 >= minIterations && delta <= limit) {
                return t;
            }
            // Grow the number of parts by the factor the error suggests, at most 4.
            double ratio = Math.min(4, Math.pow(delta / limit, 0.5 / points));
            parts = Math.max((int) (ratio * parts), parts + 1);
            previous = t;
            if (++iterations > maxIterations) {
                throw new MaxCountExceededException(maxIterations);
            }
        }
    }

    /** The change between the last two estimates. */
    public double getLastError() {
        return lastError;
    }

    /** The accuracy the last estimate was held to. */
    public double getAccuracy() {
        return accuracy;
    }

    /** The last estimate reached. */
    public double getLastEstimate() {
        return lastEstimate;
    }

    private double stage(int maxEval, RealFunction f, double a, double b, int parts) {
        double step = (b - a) / parts;
        double sum = 0;
        for (int i = 0; i < parts; i++) {
            evaluations += points;
            if (evaluations > maxEval) {
                throw new TooManyEvaluationsException(maxEval);
            }
            double x = a + i * step;
            sum += factory.integrator(points, x, x + step).integrate(f);
        }
        return sum;
    }
}
