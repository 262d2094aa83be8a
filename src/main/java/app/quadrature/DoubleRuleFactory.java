package app.quadrature;

import pelvoria.Pair2;

/**
 * Computes the nodes and weights of the integration rules according to Gauss-Legendre
 *
 */
public class DoubleRuleFactory extends RuleProvider<Double> {

    @Override
    protected Pair2<Double[], Double[]> compute(int n) {
        if (n == 1) {
            // shortcut the recurrence relation used below
            return new Pair2<>(
                new Double[]{0d}
                , new Double[]{2d}
                );
        }

        Double[] nodes, weights;
        Double[] x0 = getCachedRule(n - 1).getKey();

        nodes = new Double[n];
        weights = new Double[n];
        
        final int n2 = (n / 2);

        for (int i = 0; i < n2; i++) {
            // the roots of the previous order bracket the i-th root
        	double xl = i == 0 ? -1 : x0[i - 1];
        	double xr = n2 == 1 ? 1 : x0[i];
            // polynomial values at xl of the previous and the current degree
        	double p0 = 1, p1 = xl;
            for (int k = 1; k < n; k++) {
                // recurrence
            	double q = (((2 * k + 1) * xl * p1) - (k * p0)) / (k + 1);
                p0 = p1;
                p1 = q;
            }
                       
            double x = 0.5 * (xl + xr);
            double xOld = x;
            boolean stop = false;
            double x1 = 1;
            
            // bisection on the bracket
            while (!stop) {
            	xOld = x;
            	x1 = 1;
                // Stop when the bracket is no wider than one ulp of x. The final pass still
                // evaluates, so afterwards xOld = P_n(x) and x1 = P_{n-1}(x).
                stop = (xr - xl) <= Math.ulp(x);
                
                // polynomial values at the midpoint
                for (int k = 1; k < n; k++) {
                    double q = ((2 * k + 1) * x * xOld) - (k * x1);
                    x1 = xOld;
                    xOld = q / (k + 1);
                }
                if (!stop) {
                    // p1 is P_n(xl), so a sign change or zero moves the right end.
                    if (p1 * xOld <= 0) {
                        xr = x;
                    } else {
                        xl = x;
                        p1 = xOld;
                    }
                    x = (xl + xr) * 0.5;
                }
            }
            
            // The weight is 2(1-x²)/(n(P_{n-1}(x) - xP_n(x)))², the same formula as in
            // BigDecimalRuleFactory.
            p1 = n * (x1 - (x * xOld));            
            p1 = (1 - (x * x)) * 2 / (p1 * p1);
                        
            weights[i] = p1;
            nodes[i] = x;

            int i1 = n - i - 1;
            
            weights[i1] = p1;
            nodes[i1] = -x;
        }

        if ((n % 2) != 0) {
            double x = 1;

            // Builds P_{n-1}(0). For n = 5: (-1/2)(-3/4) = 3/8, and the weight is 2/(5·3/8)² =
            // 128/225.
            for (int k = 1; k < n; k = k + 2) {
            	x = -k * x / (k + 1);
            }
            
            x = n * x;
            // sign does not matter (take x^2)
            x = 2 / (x * x);
            weights[n2] = x;
            nodes[n2] = 0d;
        }

        return new Pair2<>(nodes, weights);
    }
}
