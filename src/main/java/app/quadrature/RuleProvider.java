package app.quadrature;

import java.util.Map;
import java.util.TreeMap;

import app.format.MessageFormats;
import exceptions.NotPositiveException;
import exceptions.DimensionMismatchException;
import pelvoria.Pair2;

/**
 * Base class for factories creating rules for quadrature.
 * 
 * <p>
 * The rules computed are intended to be used in
 * {@link Integrator integrators}.
 * </p>
 * 
 * @param <T> type of the number holding the rules' coordinates
 */
public abstract class RuleProvider<T extends Number> {
    /** 
     * Caching map for rules.
     * 
     * Note: needed to reuse cached values obtained for lower orders too! 
     */
    private final Map<Integer, Pair2<T[], T[]>> rules = new TreeMap<>();

    /** 
     * Caching map for "double"-representations of rules.
     */
    private final Map<Integer, Pair2<double[], double[]>> doubleRules = new TreeMap<>();

    /**
     * Relies on both arrays having the same length, which cache enforces. doubleValue rounds away
     * BigDecimal digits beyond double precision.
     */
    private static <T extends Number> Pair2<double[], double[]> toDoubleRule(
        Pair2<T[], T[]> rule) {
        
        T[] X = rule.getKey();
        T[] W = rule.getValue();
        
        int n = X.length;
        double x[] = new double[n];
        double w[] = new double[n];

        for (int i = 0; i < n; i++) {
            x[i] = X[i].doubleValue();
            w[i] = W[i].doubleValue();            
        }
        
        return new Pair2<>(x, w);
    }
    
    protected void cache(Pair2<T[], T[]> rule) {        
        if (rule.getKey().length != rule.getValue().length) {
            throw new DimensionMismatchException(rule.getKey().length, rule.getValue().length);
        }
        
        this.rules.put(rule.getKey().length, rule);
    }

    public Pair2<double[], double[]> getRule(int n) {
        if (n <= 0) {
            throw new NotPositiveException(MessageFormats.NUMBER_OF_POINTS, n);
        }
        
        Pair2<double[], double[]> rule = this.doubleRules.get(n);                    
        if (rule == null) {
            // compute the rule (if needed) ...
            Pair2<T[], T[]> rb = getCachedRule(n);
            // and convert it only once for each n
            rule = toDoubleRule(rb);
            
            this.doubleRules.put(n, rule);
        }
        // the returned arrays though ...
        double[] x = rule.getKey().clone();
        double[] w = rule.getValue().clone();
        // need to be cloned ...
        return new Pair2<>(x, w);
    }
            
    /**
     * Returns the cached rule of the given order, computing and caching it first
     * if it is not known yet.
     *  
     * @param n the number of points in the integration rule
     * @return a pair of arrays `x` and `w` where `x` is the array of points and
     * `w` the corresponding weights for the integration rule of order `n`
     */
    protected synchronized Pair2<T[], T[]> getCachedRule(int n) {
        Pair2<T[], T[]> rule = this.rules.get(n);
        
        if (rule != null) {
            return rule;
        } else {
            // compute(n) must return n points; any other length makes the re-lookup below miss and
            // recurse again. compute may call back here for lower orders, and the reentrant lock
            // allows that.
            rule = compute(n);
                    
            cache(rule);
                    
            // The re-lookup returns the instance that cache just stored.
            return getCachedRule(n);
        }
    }

    protected abstract Pair2<T[], T[]> compute(int n);
    
}
