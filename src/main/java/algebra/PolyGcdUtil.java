package algebra;

import app.expression.EmptyExpression;
import app.expression.ExpressionException;
import app.expression.Placeholder;
import app.matrix.MatrixOps;
import calc.numeric.AbstractNumber;
import calc.numeric.ComplexValue;
import calc.numeric.DecimalNumber;
import calc.numeric.IntNum;
import calc.numeric.NumberOps;
import calc.numeric.RationalNum;
import calc.numeric.RealNumber;
import expr2.AbstractBinary;
import expr2.AbstractUnary;
import expr.EulerConstant;
import expr.Exp;
import expr.PowExpr;
import expr.ProductExpression;
import expr.VariableRef;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static helpers for GCDs, integer contents and conversions between sums, terms and factors.
 */
public abstract class PolyGcdUtil {

    /**
     * Divides a by b term by term while the leading degree of a is at least that of b and returns
     * the accumulated quotient without its integer content. With normalize, the quotient is also
     * divided by the constant of its leading term.
     */
    public static SumExpr gcd(SumExpr a, SumExpr b, boolean normalize) throws ExpressionException {
        RealNumber aa = a.maxCoefficient();
        RealNumber bb = b.maxCoefficient();
        SumExpr aSum = a.copyTerms().sortTerms().lock();
        SumExpr bSum = b.copyTerms().sortTerms().lock();

        SumExpr res = new SumExpr();
        Polynomial bMax = bSum.getTerms().get(0);
        // The loop runs only while the remainder's maxCoefficient is at least b's. aa is
        // recomputed from each new remainder. Unlike the other loops, there is no pass limit here.
        while(bb.compareTo(aa) <= 0) {
            // In each pass, remove the highest power
            Polynomial aMax = aSum.getTerms().get(0).copy().lock();

            // aSum and res both go through applyExpression with b's leading constant, so quotient
            // and remainder stay on the same scale across passes.
            SumExpr aSum1 = aSum.applyExpression( bMax.getConstant());
            // The new quotient term is aSum's leading term with bb taken off the exponent of the
            // first variable of b's leading term. A leading x^5 with bb of 2 gives x^3.
            Polynomial aMax1 = aMax.subtractTerm(bMax.getTerms().firstKey(), bb);
            res = res.applyExpression(bMax.getConstant()).addTerm(aMax1);
            SumExpr t = toSum(aSum1.subtractSum(bSum.copyTerms().lock().multiplyTerm(aMax1)).simplify2());
            aSum = toSum(t).sortTerms();
            aa = aSum.maxCoefficient();
        }

        SumExpr sum = toSum(res.simplify2());

        // Common BigInteger divisor in the coefficients
        BigInteger m = contentOf(sum);
        if (m != null) {
            if (!m.equals(BigInteger.ONE)) {
                sum = sum.divideByValue(new IntNum(m));
            }
        }

        if (normalize) {
            // Divide by the constant of the leading term unless it is one
            Expression bmL = sum.getTerms().get(0).getConstant();
            if (!NumberOps.isOne(bmL)) {
                sum = sum.divideConstants(bmL.copy().retain());
            }
        }

        return sum;
    }

    /**
     * Divides oaSum by obSum and returns {quotient, remainder}.
     */
    public static SumExpr[] reducePair(SumExpr oaSum, SumExpr obSum) throws ExpressionException {
        SumExpr aSum = oaSum.copyTerms().sortTerms().lock();
        SumExpr bSum = obSum.copyTerms().sortTerms().lock();

        SumExpr res = new SumExpr();
        Polynomial bMax = bSum.getTerms().get(0);
        final Expression cnst = bMax.getConstant();
        boolean isCnstSum = cnst instanceof Sum;
        Map<VariableRef, RealNumber> existingNames = new HashMap<>();
        Map<VariableRef, RealNumber> bMaxTerms = bMax.getTerms();
        boolean addConst = true;
        int addConstTerms = 0;
        int gcdi = 0;
        while (addConst) {
            // Divide by the first term of aSum that the leading term of bSum divides
            List<Polynomial> terms = aSum.getTerms();
            addConst = false;
            // A term qualifies only if its degree in every variable of bMax is at least bMax's.
            // For bMax = x^2 and a term x^3y, the quotient term becomes xy.
            for (int ti = 0; ti < terms.size(); ti++) {
                Polynomial term = terms.get(ti).copy().lock();

                boolean largeOther = false;
                for (Map.Entry<VariableRef, RealNumber> b : bMaxTerms.entrySet()) {
                    VariableRef bname = b.getKey();
                    RealNumber ndegb = b.getValue();
                    RealNumber thisDeg = term.coefficientOf(bname);
                    if (thisDeg.compareTo(ndegb) < 0) {
                        largeOther = true;
                        break;
                    }

                    term = term.subtractTerm(bname, ndegb);
                }
                if (largeOther)
                    continue;

                SumExpr aSum1 = aSum.applyExpression(cnst);
                SumExpr res2 = res.applyExpression(cnst);
                // Counts the passes that applied cnst, so the same number of divideConstants steps
                // can be undone below.
                addConstTerms++;
                res = res2.addTerm(term);
                expr.Expression t2 = aSum1.subtractSum(bSum.copyTerms().lock().multiplyTerm(term)).simplify2();
                // If no term of aSum qualifies, addConst stays false and the current aSum is
                // returned as the remainder.
                addConst = !NumberOps.isZero(t2);  // Continue until the remainder is zero
                aSum = toSum(t2).sortTerms();
                break;
            }
            // Stops after 100 passes with "Timeout".
            if (++gcdi >= 100)
                throw new ExpressionException("Timeout");
        }

        // Undo the scaling by cnst of each division step
        for(int ai = 0; ai< addConstTerms; ai++) {
            res = res.divideConstants(cnst);
            aSum = aSum.divideConstants(cnst);
        }

        return new SumExpr[] {toSum(res.simplify2()), toSum(aSum.simplify2())};
    }

    /**
     * Common factor of a sum and a single term: each variable of the term, raised to the lower of
     * its degree in the term and its lowest degree in the sum.
     */
    protected static SumExpr clampToBound(SumExpr a, Polynomial b) {
        Polynomial res = new Polynomial(IntNum.ONE);
        for(VariableRef vari : b.getVariables()) {
            // A null bound means the sum has no such variable, and the variable is skipped. Only a
            // positive degree is kept, so the result never holds x^0.
            RealNumber amax = a.minBound(vari);
            if (amax != null) {
                if (amax.compareTo(b.coefficientOf(vari)) > 0)
                    amax = b.coefficientOf(vari);
                if (amax.signum2() > 0)
                    res = res.addTerm(vari, amax);
            }
        }

        // With no shared variable, the result is the empty sum rather than the constant one.
        if (res.getVariables().size() > 0)
            return new SumExpr(res);
        else
            return new SumExpr();
    }

    /**
     * GCD of two sums with respect to the variable var.
     */
    public static SumExpr gcdInVariable(SumExpr a, SumExpr b, VariableRef var) throws ExpressionException {
        RealNumber amax = a.maxBound(var);
        RealNumber bmax = b.maxBound(var);
        // Only integer or rational leading degrees are handled. A zero degree in var gives the
        // empty sum.
        if ((!(amax instanceof IntNum) && !(amax instanceof RationalNum)) ||
                (!(bmax instanceof IntNum) && !(bmax instanceof RationalNum)) ||
                NumberOps.isZero(amax) ||
                NumberOps.isZero(bmax))
            return new SumExpr();

        SumExpr aSum = a.copyTerms().sortTerms().lock();
        SumExpr bSum = b.copyTerms().sortTerms().lock();
        SumExpr res = new SumExpr();

        // numVars counts only aSum's variables. It decides whether top and bot may be swapped.
        int numVars = aSum.variables().size();
        if (numVars > 0) {
            // Take out the power of var common to both sums, then any further power of var from each
            RealNumber aMin = aSum.minBound(var);
            RealNumber bMin = bSum.minBound(var);
            // Only a power of var present in both sums is common. For a = x^3 + x^2 and b = x^5 +
            // x^4, sm is 2 and res records x^2, which is multiplied back into the result.
            if (aMin.signum2() > 0 && bMin.signum2() > 0) {
                RealNumber sm = aMin.compareTo(bMin) < 0 ? aMin : bMin;
                res = res.addTerm(new Polynomial(IntNum.ONE).addTerm(var, sm));
                aSum = aSum.divideByVariable(var, sm);
                bSum = bSum.divideByVariable(var, sm);
                amax = aSum.maxBound(var);
                bmax = bSum.maxBound(var);
                aMin = aSum.minBound(var);
                bMin = bSum.minBound(var);
            }

            // Any further power of var left in just one sum is not common, so it is taken from
            // that sum alone and not recorded in res.
            if (aMin.signum2() > 0) {
                aSum = aSum.divideByVariable(var, aMin);
                amax = aSum.maxBound(var);
            }
            if (bMin.signum2() > 0) {
                bSum = bSum.divideByVariable(var, bMin);
                bmax = bSum.maxBound(var);
            }

            // If either sum no longer contains var, only the common power remains.
            if (NumberOps.isZero(amax) || NumberOps.isZero(bmax))
                return res;
        }

        SumExpr top, bot;
        if (bmax.compareTo(amax) > 0) {
            if (numVars > 1) {  // If more than one var, cannot do top first
                return res;
            }

            top = bSum;
            bot = aSum;
        }
        else {
            top = aSum;
            bot = bSum;
            // From here on amax holds the degree of bot in var in both branches. In the if branch
            // it already holds aSum's degree, and aSum is bot there.
            amax = bmax;
        }

        int gcdi = 0;
        for(;; gcdi++) {
            // At most 100 division passes.
            if (gcdi >= 100) throw new ExpressionException("Timeout");

            Polynomial topMax = top.getTerms().get(0);
            Polynomial botMax = bot.getTerms().get(0);
 
            Polynomial topMax1 = topMax.copy().lock();

            // Top is scaled by bot's leading constant and raised in the other variables of bot's
            // leading term, so that term divides top's leading term.
            SumExpr aSum1 = top.applyExpression(botMax.getConstant());
            for (Map.Entry<VariableRef, RealNumber> e : botMax.getTerms().entrySet()) {
                VariableRef vark = e.getKey();
                if (!vark.equalsExpr(var))
                    aSum1 = aSum1.addTerm(vark, e.getValue());
            }

            // The quotient exponent in var is top's degree minus bot's. A negative result means
            // top no longer reaches bot's degree, so the loop ends and only the common power in
            // res is returned.
            topMax1 = topMax1.subtractTerm(var, amax);
            if (topMax1.coefficientOf(var).signum2() < 0)
                break;

            expr.Expression t2 = aSum1.subtractSum(bot.copyTerms().lock().multiplyTerm(topMax1)).simplify2();

            // A zero remainder means bot divides top, so bot, cleared of its content and leading
            // constant, is the GCD.
            if (NumberOps.isZero(t2)) {  // Done when the remainder is zero
                // Remove the integer content of the divisor
                BigInteger m = contentOf(bot);
                if (m != null) {
                    if (!m.equals(BigInteger.ONE)) {
                        bot = bot.divideByValue(new IntNum(m));
                    }
                }

                Polynomial bMax = bot.getTerms().get(0);

                // Only remove when non-variable term?
                Expression bmL = bMax.getConstant();
                if (!NumberOps.isOne(bmL) && !(bmL instanceof Sum)) {
                    bot = bot.divideConstants(bmL.copy().retain());
                }

                // Multiply back the common power of var
                if (res.termCount() > 0)
                    bot = bot.multiplySum(res);

                // Take out the other variables of the leading term
                for (Map.Entry<VariableRef, RealNumber> e : new HashMap<>( bMax.getTerms()).entrySet()) {
                    VariableRef vark = e.getKey();
                    if (!vark.equalsExpr(var))
                        bot = bot.divideByVariable(vark, e.getValue());
                }

                return toSum(bot.simplify2());
            }
            top = toSum(t2).sortTerms();
            // Remove the integer content of the remainder
            BigInteger m = contentOf(top);
            if (m != null) {
                if (!m.equals(BigInteger.ONE)) {
                    top = top.divideByValue(new IntNum(m));
                }
            }

            amax = top.maxBound(var);
            // If the remainder is free of var, there is no common factor in var beyond res.
            if (NumberOps.isZero(amax))
                break;

            RealNumber bmax2 = bot.maxBound(var);  // If the top is highest...
            // Keeps top as the sum with the higher degree in var. The swap is refused when several
            // variables are present.
            if (bmax2.compareTo(amax) > 0) {
                if (numVars > 1)  // If more than one var, cannot do top first
                    break;
                SumExpr x = top;
                top = bot;
                bot = x;
            }
            else
                amax = bmax2;
        }

        return res;
    }

    /**
     * GCD of two sums with integer leading degrees. A single term is clamped against the other sum;
     * when one sum has a single variable, the sums are divided repeatedly until the remainder is zero;
     * otherwise b is returned when it divides a.
     */
    public static SumExpr gcdOfSums(SumExpr a, SumExpr b) throws ExpressionException {
        RealNumber amax = a.maxCoefficient();
        RealNumber bmax = b.maxCoefficient();
        // Both sums need a nonzero IntNum maxCoefficient. Otherwise there is no common factor.
        if (!(amax instanceof IntNum) ||
                !(bmax instanceof IntNum) ||
                NumberOps.isZero(amax) ||
                NumberOps.isZero(bmax))
            return new SumExpr();

        // With a single term on either side, the GCD is that term clamped to the other sum's
        // lowest degrees.
        if (b.termCount() == 1)
            return clampToBound(a, b.getTerms().get(0));

        if (a.termCount() == 1)
            return clampToBound(b, a.getTerms().get(0));

        if (a.variables().size() == 1 || b.variables().size() == 1) {
            SumExpr top, bot;
            if (bmax.compareTo(amax) > 0) {
                top = b;
                bot = a;
            }
            else {
                top = a;
                bot = b;
            }

            SumExpr aSum = top.copyTerms().sortTerms().lock();
            SumExpr bSum = bot.copyTerms().sortTerms().lock();
            Polynomial aTrailing = aSum.getTerms().get(0);
            Polynomial bTrailing = bSum.getTerms().get(0);
            Map<VariableRef, RealNumber> aMono = aTrailing.getTerms();
            Map<VariableRef, RealNumber> bMono = bTrailing.getTerms();
            // Raise aSum in the variables that the leading term of bSum has more of; undone at the end
            Map<VariableRef, RealNumber> undo = new HashMap<>();
            for(Iterator<Map.Entry<VariableRef, RealNumber>> bit = bMono.entrySet().iterator(); bit.hasNext(); ) {
                Map.Entry<VariableRef, RealNumber> bfactor = bit.next();
                VariableRef bname = bfactor.getKey();
                RealNumber vark = bfactor.getValue();
                // There are three cases. If aSum's leading term lacks the variable, it is raised
                // by the full degree. If it has less, it is raised by vark.minusReal(val).
                // Otherwise it is left alone.
                RealNumber val = aMono.get(bname);
                RealNumber vark2;
                if (val == null)
                    vark2 = vark;
                else if (val.compareTo(vark) < 0)
                    vark2 = vark.minusReal(val);
                else
                    vark2 = null;

                if (vark2 != null) {
                    aSum = aSum.addTerm(bname, vark2);
                    // Each raise is recorded so it can be taken back from the result at the end.
                    undo.put(bname, vark2);
                }
            }

            int gcdi = 0;
            do {
                // Need to find the first term that fits
                List<Polynomial> aterms = aSum.getTerms();
                Polynomial bterms = bSum.getTerms().get(0);
                Polynomial aMax = null;
                Map<VariableRef, RealNumber> bFactors = bterms.getTerms();
                // Picks the first term of aSum whose degree in each variable of bSum's leading
                // term is at least as high. If none exists, the empty sum is returned.
                for (int ai = 0; ai< aterms.size(); ai++) {
                    Polynomial aterm = aterms.get(ai);
                    boolean largeOther = false;
                    for (Iterator<Map.Entry<VariableRef, RealNumber>> bfactor = bFactors.entrySet().iterator(); bfactor.hasNext(); ) {
                        Map.Entry<VariableRef, RealNumber> bfactor2 = bfactor.next();
                        VariableRef vark = bfactor2.getKey();
                        RealNumber ndegb = bfactor2.getValue();
                        if (aterm.coefficientOf(vark).compareTo(ndegb) < 0) {
                            largeOther = true;
                            break;
                        }
                    }
                    if (!largeOther) {
                        aMax = aterm.copy().lock();
                        break;
                    }
                }

                // If not found, then exit
                if (aMax == null)
                    return new SumExpr().lock();

                SumExpr aSum1 = aSum.applyExpression(bterms.getConstant());

                for(Iterator<Map.Entry<VariableRef, RealNumber>> bit = bFactors.entrySet().iterator(); bit.hasNext(); ) {
                    Map.Entry<VariableRef, RealNumber> bfactor = bit.next();
                    VariableRef vark = bfactor.getKey();
                    RealNumber deg = bfactor.getValue();
                    aMax = aMax.subtractTerm(vark, deg);
                    RealNumber na = aMax.coefficientOf(vark);
                    // A degree that went below zero is set back to zero. aSum1 is passed through
                    // divideByVariable by the same amount so both sides of the subtraction stay
                    // consistent.
                    if (na.signum2() < 0) {  // Keep the degree from going negative
                        aMax = aMax.subtractTerm(vark, na);
                        aSum1 = aSum1.divideByVariable(vark, na);
                    }
                }

                expr.Expression t2 = aSum1.subtractSum(bSum.copyTerms().lock().multiplyTerm(aMax)).simplify2();
                // A zero remainder makes bSum the GCD. Its leading constant is divided out unless
                // it is one.
                if (NumberOps.isZero(t2)) {
                    Expression version = bSum.getTerms().get(0).getConstant();
                    if (!NumberOps.isOne(version))
                        bSum = bSum.divideConstants(version.copy().retain());
                    bSum = toSum(bSum.simplify2());

                    if (!undo.isEmpty()) {
                        for (Map.Entry<VariableRef, RealNumber> e : undo.entrySet()) {
                            VariableRef vari = e.getKey();
                            RealNumber deg = e.getValue();
                            // A raise can only be taken back if every term of the result still has
                            // at least that degree. Otherwise no common factor is reported.
                            RealNumber bMaxLeft = bSum.minBound(vari);
                            if (bMaxLeft.compareTo(deg) < 0)
                                return new SumExpr();
                            bSum = bSum.divideByVariable(vari, deg);
                        }
                    }

                    return bSum;
                }

                aSum = toSum(t2).sortTerms();
                RealNumber amax4 = aSum.maxCoefficient();
                // A remainder with zero maxCoefficient is a constant, so there is no common
                // factor.
                if (NumberOps.isZero(amax4))
                    return new SumExpr();

                RealNumber bmax2 = bSum.maxCoefficient();
                // Keeps bSum as the sum of lower maxCoefficient for the next pass.
                if (bmax2.compareTo(amax4) > 0) {
                    // b becomes smaller
                    SumExpr x = aSum;
                    aSum = bSum;
                    bSum = x;
                }
            } while (++gcdi < 100);
            throw new ExpressionException("Timeout");
        }

        // Otherwise b is the GCD only when it divides a
        if (NumberOps.isZero(reducePair(a, b)[1]))
            return b;
        else
            return new SumExpr();
    }

    /**
     * Determine GCD of the polynomial coefficients
     * @param a    Sum to check
     * @return     GCD of the integer parts of the term constants, <br>
     *             null if not supported
     */
    public static BigInteger contentOf(SumExpr a) {
        // An empty sum leaves m null, which callers treat like an unsupported constant and skip.
        BigInteger m = null;
        for(Polynomial term : a.getTerms()) {
            Expression val = term.getConstant();
            m = gcdWithFactor(m, val);
            if (m == null)
                return null;
        }

        return m;
    }

    /**
     * Fold the integer content of a factor into m, including Quotient instances; null if not supported
     */
    public static BigInteger gcdWithFactor(BigInteger m, Expression val) {
        // Only the numeric coefficient of a Product counts. A Sum folds the content of each of its
        // terms.
        if (val instanceof Product) {
            m = gcdWithCoefficient(m, ((Product) val).getCoefficient());
        } else if (val instanceof Sum) {
            for(Expression efactor : ((Sum) val).getTerms()) {
                m = gcdWithFactor(m, efactor);
                if (m == null)
                    return null;
            }
        } else if (val instanceof Quotient) {
            Quotient fval = (Quotient) val;
            BigInteger numGcd = gcdWithFactor(null, fval.getNumerator());
            if (numGcd == null) return null;
            BigInteger denGcd = gcdWithFactor(null, fval.getDenominator());
            if (denGcd == null) {
                // Denominator not supported: use just the numerator content
                if (m == null) return numGcd;
                return m.gcd(numGcd);
            }
            // Numerator content without its common part with the denominator content
            {
                // The numerator content is reduced by what it shares with the denominator content.
                // For contents 6 and 4, g is 2 and 3 is folded into m.
                BigInteger g = numGcd.gcd(denGcd);
                BigInteger frac = numGcd.divide(g);
                m = (m == null) ? frac : m.gcd(frac);
            }
        }
        // Factors of any other type leave m unchanged.
        return m;
    }

    /** Denominator of the rational coefficient of a factor. Returns 1 if there is none, null for a zero denominator. */
    protected static BigInteger denominatorLcmOfFactor(Expression factor) {
        BigInteger lcm = BigInteger.ONE;
        if (factor instanceof Product) {
            AbstractNumber coeff = ((Product) factor).getCoefficient();
            if (coeff instanceof RationalNum) {
                BigInteger den = ((RationalNum) coeff).getDenominator();
                if (den.signum() == 0) return null;
                // lcm starts at one, so this gives den itself. A zero denominator returns null.
                BigInteger g = lcm.gcd(den);
                lcm = lcm.multiply(den).divide(g);
            }
        }
        return lcm;
    }

    /** LCM of rational coefficient denominators in a SumExpr. Returns 1 if integer coefficients. */
    protected static BigInteger denominatorLcm(SumExpr a) {
        BigInteger lcm = BigInteger.ONE;
        for (Polynomial term : a.getTerms()) {
            Expression c = term.getConstant();
            if (c instanceof Product) {
                AbstractNumber coeff = ((Product) c).getCoefficient();
                if (coeff instanceof RationalNum) {
                    BigInteger den = ((RationalNum) coeff).getDenominator();
                    if (den.signum() == 0) return null;  // Can't handle zero denominator
                    // With denominators 2 and 3 the LCM is 6. Only Product constants with a
                    // RationalNum coefficient count.
                    BigInteger g = lcm.gcd(den);
                    lcm = lcm.multiply(den).divide(g);
                }
            }
        }
        return lcm;
    }

    /** Fold the integer part of a coefficient into m; null if not supported. */
    protected static BigInteger gcdWithCoefficient(BigInteger m, AbstractNumber val) {
        BigInteger r;
        if (val instanceof RationalNum) {
            RationalNum rn = ((RationalNum) val);
            BigInteger den = rn.getDenominator();
            if (den.signum() == 0)
                return null;
            r = rn.getNumerator().divide(rn.gcd());
        }
        else if (val instanceof IntNum) {
            r = ((IntNum) val).getValue();
        }
        else if (val instanceof DecimalNumber) {
            // The unscaled digits are used. 1.50 has unscaled value 150.
            r = ((DecimalNumber) val).getValue().unscaledValue();
        }
        else {
            return null;
        }
        if (r == null)
            return null;
        // BigInteger.gcd is never negative. The first folded value is kept as it stands, sign
        // included.
        return m != null ? m.gcd(r) : r;
    }

    /**
     * True for numbers, constants, factors, terms without variables, empty sums and sums of one such
     * term, integer powers of such expressions and exponentials of them.
     */
    public static boolean isConstantZero(expr.Expression expr) {
        if (expr instanceof AbstractNumber) {
            return true;
        } else if (expr instanceof expr.AbstractNumber) {
            return true;
        } else if (expr instanceof Expression) {
            // Any algebra Expression is accepted here, so the later branches apply only to other
            // types.
            return true;
        } else if (expr instanceof Polynomial) {
            if (((Polynomial)expr).getTerms().size() == 0)
                return true;
        } else if (expr instanceof SumExpr) {
            SumExpr sum = (SumExpr) expr;
            if (sum.termCount() == 0)
                return true;
            if (sum.termCount() == 1) {
                Polynomial term = sum.getTerms().get(0);
                if (term.getTerms().size() == 0)
                    return true;
            }
        } else if (expr instanceof PowExpr) {
            AbstractBinary pe = (PowExpr) expr;
            expr.Expression base = (expr.Expression) pe.getLeft();
            // Only integer exponents keep a constant base constant.
            return isConstantZero(base) && pe.getRight() instanceof IntNum;
        } else if (expr instanceof Exp) {
            return isConstantZero(((Exp) expr).getOperand());
        }
    	return false;
    }
    
    /**
     * True for real numbers and for complex numbers with a zero real or imaginary part.
     */
    public static boolean isZeroOrConstant(expr.Expression e) {
		if (e instanceof RealNumber) {
			return true;
		}
		
		else if (e instanceof ComplexValue) {
			ComplexValue c = (ComplexValue) e;
			RealNumber re = c.getReal(), im = c.getImaginary();
			// A complex value counts if either part is zero.
			return NumberOps.isZero(re) || NumberOps.isZero(im);
		}
		
		return false;
	}

    /**
     * True for anything other than an EmptyExpression or Placeholder; otherwise true for an integer
     * power of a simple base or a monomial-like expression.
     */
    public static boolean isSimple(app.expression.Expression expr) {
        if (!(expr instanceof EmptyExpression)
                && !(expr instanceof Placeholder))
            return true;
        if (expr instanceof PowExpr) {
            AbstractBinary pe = (PowExpr) expr;
            return isSimple(pe.getLeft()) && pe.getRight() instanceof IntNum;
        }
        return isMonomialLike(expr);
    }

    /**
     * Check if an expression is monomial-like: numbers, constants, variables, factors, polynomials,
     * SumExprs and non-negative integer powers of monomial-like bases.
     */
    public static boolean isMonomialLike(app.expression.Expression expr) {
        if (expr instanceof AbstractNumber) return true;
        if (expr instanceof expr.AbstractNumber) return true;
        if (expr instanceof VariableRef) return true;
        if (expr instanceof Expression) return true;
        // Non-negative integer powers with monomial-like bases
        if (expr instanceof PowExpr) {
            AbstractBinary pe = (PowExpr) expr;
            expr.Expression exp = (expr.Expression) pe.getRight();
            if (exp instanceof IntNum) {
                IntNum ie = (IntNum) exp;
                return isMonomialLike(pe.getLeft()) && ie.signum2() >= 0;
            }
            return false;
        }
        if (expr instanceof Polynomial) return true;
        if (expr instanceof SumExpr) return true;
        return false;
    }

    /**
     * True if every exponent in the sum is a non-negative IntNum and every term constant
     * evaluates to a real number.
     */
    public static boolean allCoefficientsExact(SumExpr s) {
        for (Polynomial term : s.getTerms()) {
            for (RealNumber c : term.getTerms().values())
                if (!(c instanceof IntNum) || c.signum2() < 0)
                    return false;

            Expression constant = term.getConstant();
        	try {
        		// evaluate gets no bindings, so a constant that needs one throws and is rejected.
        		if (constant.evaluate(null) instanceof RealNumber)
        			continue;
        	} catch (Exception e) {}  // A constant that cannot be evaluated does not count
        	return false;
        }
        return true;
    }

    /**
     * True if the sum has a single variable, its exponents are real numbers and every term
     * constant evaluates to a real number.
     */
    public static boolean isSingleVariableConstant(SumExpr s) {
        Set<VariableRef> vars = s.variables();
        if (vars.size() != 1) return false;
        VariableRef v = vars.iterator().next();
        for (Polynomial term : s.getTerms()) {
            RealNumber coeff = term.coefficientOf(v);
            // coefficientOf is declared to return RealNumber, so this fails only for a null
            // degree.
            if (!(coeff instanceof RealNumber))
                return false;

            Expression constant = term.getConstant();
        	try {
        		if (constant.evaluate(null) instanceof RealNumber)
        			continue;
        	} catch (Exception e) {}  // A constant that cannot be evaluated does not count
        	return false;
        }
        return true;
    }

    /** Create the factor base^exp. */
    public static Expression powerFactor(Expression base, BigInteger exp) throws ExpressionException {
        // Large exponent: keep as a power expression instead of expanding
        if (exp.abs().compareTo(java.math.BigInteger.valueOf(20)) > 0) {
            return toFactor(PowExpr.powOp.combine(
                base.toValue(), new IntNum(exp)));
        }
        if (exp.signum() == 0) return Expression.ONE;
        if (exp.signum() < 0) {
            base = base.reciprocal();
        }
        // intValue cannot overflow here, since the magnitude is at most 20.
        int n = Math.abs(exp.intValue());
        if (n == 1) return base;
        // Binary exponentiation for n ≤ 20
        Expression result = null, basePow = base.retain();
        // For n = 5: take base, n goes to 4 then 2 while basePow is combined with itself twice,
        // take it again, and stop at n = 0.
        for (; n > 0; n /= 2) {
            if ((n & 1) != 0) {
                if (result == null) result = basePow.retain();
                else result = toFactor(result.multiply(basePow).simplify2());
                if (--n == 0) break;
            }
            basePow = toFactor(basePow.multiply(basePow).simplify2());
        }
        return toFactor(result.simplify2());
    }

    /**
     * Integer power of an operand via binary exponentiation.
     */
    public static Operand<?> powerOf(Operand<?> obs, int n) throws ExpressionException {
        if (n == 0) return toPowerable(IntNum.ONE);
        // Exponents above 20 are refused.
        if (n > 20) throw new ExpressionException("Max power");

        Operand<?> res = null, basePow = (Operand<?>) obs.lock();
        // For n = 6: basePow becomes b^2, then res = b^2 with basePow b^4, then res = b^6. The --n
        // break skips one needless squaring.
        for (; n > 0; n /= 2) {
            if ((n & 1) != 0) {
                if (res == null)
                    res = (Operand<?>) basePow.lock();
                else
                    res = toPowerable(res.multiply(basePow).simplify2());
                if (--n == 0) break;
            }
            basePow = toPowerable(basePow.multiply(basePow).simplify2());
        }
        return toPowerable(res.simplify2());
    }


    /** Normalize [numerator, denominator] in place: remove the common integer content and make the denominator positive. */
    public static void normalizeFactorPair(Expression[] uv) throws ExpressionException {
        Expression numFac = uv[0], denFac = uv[1];
        boolean changed = false;

        BigInteger denLcm = denominatorLcmOfFactor(denFac);

        // Find GCD of numeric coefficients in BOTH factors.
        BigInteger u = gcdWithFactor(null, numFac);
        BigInteger v = gcdWithFactor(null, denFac);
        if (u != null && v != null) {
            // The common content is removed only when the numerator content is not one or the
            // denominator has a rational coefficient.
            if (!u.equals(BigInteger.ONE) || !denLcm.equals(BigInteger.ONE)) {
                BigInteger g = u.gcd(v);
                if (!g.equals(BigInteger.ONE)) {
                    IntNum gNum = new IntNum(g);
                    numFac = numFac.divideByValue(gNum);
                    denFac = denFac.divideByValue(gNum);
                    changed = true;
                }
            }
        }

        // Make denominator positive
        if (denFac.degree() < 0) {
            numFac = numFac.negated();
            denFac = denFac.negated();
            changed = true;
        }

        // The array is only written when something changed, so untouched inputs keep their
        // identity.
        if (changed) {
            uv[0] = toFactor(numFac.simplify2());
            uv[1] = toFactor(denFac.simplify2());
        }
    }

    /** Normalize [numerator, denominator] SumExpr in place: clear rational coefficients, remove the common content and make the denominator positive. */
    public static void normalizePair(SumExpr[] uv) throws ExpressionException {
        SumExpr num = uv[0], den = uv[1];
        boolean changed = false;

        // Clear rational coefficients: multiply both by the LCM of all denominators
        BigInteger lcm1 = denominatorLcm(num);
        BigInteger lcm2 = denominatorLcm(den);
        // With denominators up to 2 in num and up to 3 in den, both are multiplied by 6. A zero
        // denominator in either skips this step.
        if (lcm1 != null && lcm2 != null) {
            BigInteger lcm = BigInteger.ONE;
            if (!lcm1.equals(BigInteger.ONE) || !lcm2.equals(BigInteger.ONE))
            {
                BigInteger g = lcm1.gcd(lcm2);
                lcm = lcm1.multiply(lcm2).divide(g);
                IntNum n = new IntNum(lcm);
                num = num.multiplyByValue(n);
                den = den.multiplyByValue(n);
                changed = true;
            }
        }

        // Find GCD of coefficients in BOTH
        BigInteger u = contentOf(num), v = contentOf(den);
        if (u != null && v != null) {
            // lcm2 is the denominator LCM measured before clearing.
            if (!u.equals(BigInteger.ONE) || !lcm2.equals(BigInteger.ONE))
            {
                BigInteger g = u.gcd(v);
                if (!g.equals(BigInteger.ONE)) {
                    IntNum n = new IntNum(g);
                    num = num.divideByValue(n);
                    den = den.divideByValue(n);
                    changed = true;
                }
            }
        }

        // Make denominator positive by negating both
        if (den.leadingDegree() < 0) {
            num = num.negate();
            den = den.negate();
            changed = true;
        }

        if (changed) {
            uv[0] = toSum(num.simplify2());
            uv[1] = toSum(den.simplify2());
        }
    }

    /** Convert algebra expression to factor-capable expression. */
    public static Expression toFactor(app.expression.Expression e) throws ExpressionException {
        if (e instanceof AbstractNumber) {
            return Expression.Builder.ofValue((AbstractNumber) e);
        }
        else if (e instanceof expr.AbstractNumber) {
            return Expression.Builder.ofVariable((expr.AbstractNumber) e);
        }
        else if (e instanceof Expression) {
            return (Expression) e;
        }
        else if (e instanceof Polynomial) {
            Polynomial ex = (Polynomial) e;
            // A polynomial that still has variables is not a factor and falls through to the
            // exception.
            if (ex.getTerms().size() == 0) {
                return ex.getConstant();
            }
        }
        else if (e instanceof SumExpr) {
            SumExpr ex = (SumExpr) e;
            // An empty sum is the value zero.
            if (ex.termCount() == 0) {
                return Expression.Builder.ofValue(IntNum.ZERO);
            }
            if (ex.termCount() == 1) {
                Polynomial t = ex.getTerms().get(0);
                if (t.getTerms().size() == 0) {
                    return t.getConstant();
                }
            }
        }
        else if (e instanceof PowExpr) {
            AbstractBinary pe = (PowExpr) e;
            expr.Expression base = (expr.Expression) pe.getLeft();
            expr.Expression exponent = (expr.Expression) pe.getRight();
            if (base instanceof expr.AbstractNumber) {
                return Expression.Builder.ofFunction((expr.AbstractNumber) base, toFactor(exponent));
            }
        }
        else if (e instanceof Exp) {
            Expression inner = toFactor(((Exp) e).getOperand());
            // An exponential becomes a power of Euler's constant.
            return Expression.Builder.ofFunction(EulerConstant.INSTANCE, inner);
        }
        throw new ExpressionException("Not factor compatible: " + e);
    }

    /** Convert algebra expression to polynomial term. */
    public static Polynomial toTerm(app.expression.Expression a) throws ExpressionException {
        Polynomial p = null;
        if (a instanceof Polynomial) {
            p = (Polynomial) a;
        }
        else if (a instanceof AbstractNumber) {
            p = new Polynomial((AbstractNumber) a);
        }
        else if (a instanceof Expression) {
            p = new Polynomial((Expression) a);
        }
        else if (a instanceof expr.AbstractNumber) {
            p = new Polynomial(toFactor(a));
        }
        else if (a instanceof VariableRef) {
            p = new Polynomial().addTerm((VariableRef) a, IntNum.ONE);
        }
        else if (a instanceof PowExpr) {
            AbstractBinary pe = (PowExpr) a;
            expr.Expression base = (expr.Expression) pe.getLeft();
            expr.Expression exponent = (expr.Expression) pe.getRight();
            if (base instanceof expr.AbstractNumber) {
                if (exponent instanceof AbstractNumber) {
                    p = new Polynomial(toFactor(pe));
                }
                else if (exponent instanceof expr.AbstractNumber) {
                    p = new Polynomial(toFactor(pe));
                }
                else if (exponent instanceof Expression) {
                    p = new Polynomial(toFactor(pe));
                }
            }
            else if (exponent instanceof RealNumber) {
                if (base instanceof VariableRef) {
                    p = new Polynomial().addTerm((VariableRef) base, (RealNumber) exponent);
                }
                else {
                    Substitution sub = new Substitution(MatrixOps.toExpression( base));
                    p = new Polynomial().addTerm(sub, (RealNumber) exponent);
                }
            }
        }
        else if (a instanceof Exp) {
            AbstractUnary pe = (Exp) a;
            expr.Expression base = (expr.Expression) pe.getOperand();
            if (base instanceof AbstractNumber)
                p = new Polynomial(toFactor(pe));
            else if (base instanceof expr.AbstractNumber)
                p = new Polynomial(toFactor(pe));
            else if (base instanceof Expression) {
                p = new Polynomial(toFactor(pe));
            }
        }
        else if (a instanceof ProductExpression) {
            AbstractBinary pr = (ProductExpression) a;
            p = toTerm(pr.getLeft()).dividePolynomial(toTerm(pr.getRight()));
        }
        else if (a instanceof expr.Product) {
            AbstractBinary pr = (expr.Product) a;
            p = toTerm(pr.getLeft()).multiplyPolynomial(toTerm(pr.getRight()));
        }
        else if (a instanceof SumExpr) {
            SumExpr ctemp = (SumExpr) a;
            if (ctemp.termCount() == 1) {
                p = ctemp.getTerms().get(0);
            }
        }
        // Anything not handled above becomes a Substitution to the first power.
        if (p == null) {
            Substitution sub = new Substitution(MatrixOps.toExpression(a));
            p = new Polynomial().addTerm(sub, IntNum.ONE);
        }

        return p.lock();
    }

    /** Express a real number, or a complex number with a zero part, as a ProductExpr. */
    public static ProductExpr toPolarFactor(expr.Expression a) throws ExpressionException {
        if (a instanceof RealNumber) {
            return new ProductExpr((RealNumber) a, Exponent.REAL);
        }
        else if (a instanceof ComplexValue) {
            ComplexValue c = (ComplexValue) a;
            RealNumber a1 = c.getReal(), b1 = c.getImaginary();
            // A zero real part takes the imaginary branch, so 0+0i becomes an imaginary factor.
            if (NumberOps.isZero(a1))
                return new ProductExpr(b1, Exponent.IMAGINARY);
            else if (NumberOps.isZero(b1))
                return new ProductExpr(a1, Exponent.REAL);
        }

        throw new ExpressionException("Not polar factor compatible: " + a);
    }

    /** Convert to operand for powerOf(). */
    public static Operand<?> toPowerable(app.expression.Expression obs) throws ExpressionException {
        if (obs instanceof Operand)
            return (Operand<?>) obs;
        return toTerm(obs);
    }

    /** Convert algebra expression to a sum of polynomial terms. */
    public static SumExpr toSum(expr.Expression a) throws ExpressionException {
        if (a instanceof AbstractNumber) {
            SumExpr sum = new SumExpr();
            // A numeric zero becomes the empty sum, not a term with constant zero.
            if (!NumberOps.isZero(a))
                sum = sum.addTerm(toTerm(a));
            return sum.lock();
        } else if (a instanceof expr.AbstractNumber) {
            SumExpr sum = new SumExpr();
            return sum.addTerm(toTerm(a)).lock();
        }
        else if (a instanceof VariableRef) {
            SumExpr sum = new SumExpr();
            return sum.addTerm(toTerm(a)).lock();
        }
        else if (a instanceof Expression) {
            SumExpr sum = new SumExpr();
            return sum.addTerm(toTerm(a)).lock();
        }
        else if (a instanceof Polynomial) {
            return new SumExpr((Polynomial) a).lock();
        }
        else if (a instanceof SumExpr) {
            // A SumExpr is returned as given, without lock.
            return (SumExpr) a;
        }
        else if (a instanceof PowExpr) {
            AbstractBinary pe = (PowExpr) a;
            expr.Expression base = (expr.Expression) pe.getLeft();
            expr.Expression exponent = (expr.Expression) pe.getRight();
            if (exponent instanceof RealNumber) {
                if (base instanceof expr.AbstractNumber) {
                    Expression term = Expression.Builder.ofFunctionValue((expr.AbstractNumber) base, (RealNumber) exponent);
                    return new SumExpr(new Polynomial(term)).lock();
                } else if (base instanceof VariableRef) {
                    Polynomial term = new Polynomial().addTerm((VariableRef) base, (RealNumber) exponent);
                    return new SumExpr(term).lock();
                }
            }
        }

        throw new ExpressionException("Not polynomial compatible: " + a);
    }
}
