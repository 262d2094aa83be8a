/*
 * Builds Integrator instances for n-point rules on [a, b]. The rules come from the BigDecimal
 * provider, converted to double and mapped from [-1, 1] onto the interval.
 */
package app.quadrature;

import java.math.BigDecimal;

import pelvoria.Pair2;

public class IntegratorFactory {
    private final RuleProvider<Double> doubleRuleFactory     = new DoubleRuleFactory();
    
    private final RuleProvider<BigDecimal> bigDecimalRuleFactory = new BigDecimalRuleFactory();
    
    private final RuleProvider<Double> fallbackRuleFactory   = null;
    
    private static Pair2<double[], double[]> mapToInterval(
        Pair2<double[], double[]> base, double a, double b) {
        
        double x[] = base.getKey();
        double w[] = base.getValue();
        
        // v is the half-width and s the midpoint. For example, with a = 0 and b = 2, v = 1 and s =
        // 1, so node -1 maps to 0 and the weights stay unchanged.
        double v = (b - a) / 2d, s = a + v;
        
        // Overwrites the given arrays in place; RuleProvider.getRule returns clones, so the cached
        // rule is not altered.
        for (int i = 0; i < x.length; i++) {
            x[i] = s + v * x[i];
            w[i] = v * w[i];
        }
        
        return new Pair2<>(x, w);
    }
    
    private static Pair2<double[], double[]> getRule(
        RuleProvider<? extends Number> factory, int n) {
        
        return factory.getRule(n);
    }
    
    public Integrator integrator(int n, double a, double b) {
        return new Integrator(
            mapToInterval(
                getRule(this.bigDecimalRuleFactory, n)
                , a
                , b
                )
            );
    }

}
