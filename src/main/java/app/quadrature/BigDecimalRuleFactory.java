/*
 * Computes n-point Gauss-Legendre nodes and weights on [-1, 1] in BigDecimal arithmetic, rounding
 * every step to one MathContext. Order n is built from order n-1, whose nodes bracket the new
 * roots, so a request for order n computes and caches every lower order first through
 * getCachedRule. For each of the lower n/2 roots, the Legendre recurrence is evaluated inside a
 * bisection loop. Each root found is mirrored into the upper half with the same weight, and odd
 * orders get an extra node at zero.
 */
package app.quadrature;

import java.math.BigDecimal;
import java.math.MathContext;

import pelvoria.Pair2;

/**
 * Arbitrary precision implementation for calculating the integration rules according to
 * Gauss-Legendre.
 */
public class BigDecimalRuleFactory extends RuleProvider<BigDecimal> {

    /**
     * Sets the precision and rounding for every arithmetic step, including the constants below.
     */
    private final MathContext mathContext;

    private final BigDecimal two, minusOne, half;

    @Override
    protected Pair2<BigDecimal[], BigDecimal[]> compute(int n) {
        // Order 1 has a single node 0 with weight 2, which is the length of [-1, 1].
        if (n == 1) {
            // shortcut the recurrence relation used below
            return new Pair2<>(
                new BigDecimal[]{BigDecimal.ZERO}
                , new BigDecimal[]{two}
                );
        }

        BigDecimal[] nodes, weights;
        BigDecimal[] previousX = getCachedRule(n - 1).getKey();

        nodes = new BigDecimal[n];
        weights = new BigDecimal[n];

        for (int i = 0, i0 = n / 2; i < i0; i++) {
            // the roots of the previous order bracket the i-th root
            BigDecimal xL, xR;
            // The first root lies between -1 and the smallest previous node; root i lies between
            // previous nodes i-1 and i.
            if (i == 0) {
                xL = this.minusOne;
            } else {
                xL = previousX[i - 1];
            }
            // When there is only one root to find (n = 2 or 3), the right end of the bracket is 1.
            if (i0 == 1) {
                xR = BigDecimal.ONE;
            } else {
                xR = previousX[i];
            }          
            
            // polynomial values of the current and previous degree at both bracket ends
            BigDecimal pL = xL, pLPrev = BigDecimal.ONE;
            BigDecimal pR = xR, pRPrev = BigDecimal.ONE;
            
            // The recurrence (k+1)P(k+1) = (2k+1)x P(k) - k P(k-1), starting from P0 = 1 and P1 =
            // x, leaves P_n at both bracket ends in pL and pR.
            for (int k = 1; k < n; k++) {
                BigDecimal twoKPlusOne = new BigDecimal(2 * k + 1, this.mathContext);
                BigDecimal kValue = new BigDecimal(k, this.mathContext);
                BigDecimal kPlusOne = new BigDecimal(k + 1, this.mathContext);
                
                BigDecimal nextL = pL.multiply(xL.multiply(twoKPlusOne, this.mathContext), this.mathContext)
                    .subtract(pLPrev.multiply(kValue, this.mathContext), this.mathContext)
                    .divide(kPlusOne, this.mathContext);
                BigDecimal nextR = pR.multiply(xR.multiply(twoKPlusOne, this.mathContext), this.mathContext)
                    .subtract(pRPrev.multiply(kValue, this.mathContext), this.mathContext)
                    .divide(kPlusOne, this.mathContext);
                
                pLPrev = pL;
                pRPrev = pR;
                pL = nextL;
                pR = nextR;
            }
            
            // bisection on the bracket
            BigDecimal x = xL.add(xR, this.mathContext).multiply(this.half, this.mathContext);
            BigDecimal pPrev = BigDecimal.ONE;
            BigDecimal p = x;
            
            boolean stop = false;
            
            while (!stop) {
                // The loop stops once the bracket is no wider than ten ulps of the midpoint. The
                // polynomial is still evaluated on that last pass, so p and pPrev hold P_n(x) and
                // P_{n-1}(x) for the weight.
                stop = xR.subtract(xL, this.mathContext).compareTo(
                    x.ulp().multiply(BigDecimal.TEN, this.mathContext)) <= 0;
                pPrev = BigDecimal.ONE;
                p = x;
                
                for (int k = 1; k < n; k++) {
                    BigDecimal twoKPlusOne = new BigDecimal(2 * k + 1, this.mathContext);
                    BigDecimal kValue = new BigDecimal(k, this.mathContext);
                    BigDecimal kPlusOne = new BigDecimal(k + 1, this.mathContext);
                    
                    BigDecimal next = p.multiply(x.multiply(twoKPlusOne, this.mathContext), this.mathContext)
                        .subtract(pPrev.multiply(kValue, this.mathContext), this.mathContext)
                        .divide(kPlusOne, this.mathContext);
                    pPrev = p;
                    p = next;
                }
                if (!stop) {
                    // A sign change or a zero between the left end and the midpoint keeps the left
                    // half; otherwise the left end and its polynomial value move to the midpoint.
                    if (pL.signum() * p.signum() <= 0) {
                        xR = x;
                    } else {
                        xL = x;
                        pL = p;
                    }
                    x = xL.add(xR, this.mathContext).multiply(this.half, this.mathContext);
                }
            }
            
            BigDecimal nValue = new BigDecimal(n, this.mathContext);
            // The weight is computed as 2(1 - x²) / (n (P_{n-1} - x P_n))², which expresses the
            // Gauss-Legendre weight through the derivative of P_n.
            BigDecimal d = pPrev.subtract(x.multiply(p, this.mathContext), this.mathContext)
                .multiply(nValue).pow(2, this.mathContext);
            BigDecimal xSquared = x.pow(2, this.mathContext);
            BigDecimal w = BigDecimal.ONE.subtract(xSquared, this.mathContext)
                .multiply(this.two, this.mathContext).divide(d, this.mathContext);
            nodes[i] = x;
            weights[i] = w;
            
            int i1 = (n - i - 1);
            
            nodes[i1] = x.negate(this.mathContext);
            weights[i1] = w;
        }

        if (n % 2 != 0) {
            BigDecimal x = BigDecimal.ONE;
            
            // Builds P_{n-1}(0) as the product of -k/(k+1) over odd k. For n = 3 this gives -1/2,
            // so the weight is 2 / (3 · -1/2)² = 8/9.
            for (int k = 1; k < n; k += 2) {
                BigDecimal p2 = new BigDecimal(k, this.mathContext);
                BigDecimal p3 = new BigDecimal(k + 1, this.mathContext);
                x = x.multiply(p2, this.mathContext).divide(p3, this.mathContext).negate(this.mathContext);
            }
            
            BigDecimal b1 = x.multiply(new BigDecimal(n, this.mathContext), this.mathContext);
            b1 = b1.pow(2, this.mathContext);
            BigDecimal p1 = this.two.divide(b1, this.mathContext);
            nodes[n / 2] = BigDecimal.ZERO;
            weights[n / 2] = p1;
        }

        return new Pair2<>(nodes, weights);
    }

    public BigDecimalRuleFactory() {
        // Defaults to DECIMAL128, which keeps 34 significant digits.
        this(MathContext.DECIMAL128);
    }
    
    public BigDecimalRuleFactory(MathContext mathContext) {
        this.mathContext = mathContext;
        
        this.two = new BigDecimal("2", this.mathContext);
        this.minusOne = new BigDecimal("-1", this.mathContext);
        this.half = new BigDecimal("0.5", this.mathContext);
    }   
}
