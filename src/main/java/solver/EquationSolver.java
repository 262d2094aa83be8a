/*
 * Finds the roots of a polynomial-style sum set equal to zero in one chosen variable, and prepares
 * numeric results for display. solveFor is the entry point. It reads the lowest and highest
 * exponent of the variable and sets aside zero roots. It then hands off to closed-form linear,
 * quadratic or cubic solvers, to a sign-case split for absolute values, to an n-th root for
 * two-term sums, or to numerical root finding through buildSolution, fillSolutions and
 * iterateRoots. Closed-form roots are expression trees simplified afterwards, while numeric roots
 * are checked by substituting them back into the sum. roundToPrecision, toDecimal,
 * normalizeExpression and formatResult trim digits and pick display forms, and formatResult reads
 * base, angle and complex modes from the FormatOptions passed to the constructor.
 */
package solver;

import algebra.Fraction;
import algebra.Operand;
import algebra.PolyGcdUtil;
import algebra.Polynomial;
import algebra.Substitution;
import algebra.SumExpr;
import algebra.SumExpression;
import app.expression.AssignmentOperator;
import app.expression.CalcContext;
import app.expression.EqualsOperator;
import app.expression.ExpressionException;
import app.expression.BooleanExpression;
import app.expression.Variable;
import calc.numeric.AbstractNumber;
import calc.numeric.ComplexNumber;
import calc.numeric.ComplexValue;
import calc.numeric.DecimalNumber;
import calc.numeric.DoubleNum;
import calc.numeric.IntNum;
import calc.numeric.MixedFraction;
import calc.numeric.MixedNumber;
import calc.numeric.NumberOps;
import calc.numeric.RationalNum;
import calc.numeric.RealNumber;
import functions.Evaluator;
import expr.AbsFunction;
import expr.CubeRootFunction;
import expr.Expression;
import expr.Negation;
import expr.PowExpr;
import expr.Product;
import expr.ProductExpression;
import expr.Root;
import expr.SquareRootFunction;
import expr.SubExpr;
import expr.Sum;
import expr.VariableRef;
import expr2.FunctionCall;
import calc.complex.ArgFunction;
import math.expr.collection.ExpressionCollection;
import math.expr.collection.ExpressionGroup;
import math.expr.collection.ExpressionSet;
import math.expr.collection.ExpressionVector;
import measure.AngleMeasure;
import measure.Measure;
import measure.MeasureType;
import measure.NoneMeasure;
import measure.Quantity;
import calc.format.FormatOptions;
import calc.format.FormatOptions.AngleMode;
import calc.format.FormatOptions.Base;
import calc.format.FormatOptions.ComplexMode;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class EquationSolver {

    /**
     * Sixteen significant digits, rounding half up; roundToPrecision caps exact decimals to this,
     * and toDecimal uses it when its limit flag is false.
     */
    public static final MathContext HIGH_PRECISION = new MathContext(16, RoundingMode.HALF_UP);
    /**
     * Fourteen significant digits; roundToPrecision rounds doubles with it, and toDecimal uses it
     * when limit is true, as for the numerically iterated roots in fillSolutions.
     */
    public static final MathContext LOW_PRECISION = new MathContext(14, RoundingMode.HALF_UP);


    /**
     * Display settings read only by formatResult (base, angle mode, complex mode); the solving
     * methods take their own CalcContext arguments instead.
     */
    private final FormatOptions context;

    public EquationSolver(FormatOptions context) {
        this.context = context;
    }

    /**
     * Allocates one slot per expected root and lets fillSolutions fill them; its return value,
     * true when some root leaves a nonzero residual, becomes the group's boolean argument.
     */
    private ExpressionGroup buildSolution(SumExpr sum, VariableRef xarg, int size)
            throws ExpressionException {
        Expression[] result = new Expression[size];
        boolean unverified = fillSolutions(sum, xarg, size, result);
        return new ExpressionGroup(xarg, unverified, result);
    }

    /**
     * Fills in the roots and returns true when one of them does not satisfy the equation exactly.
     */
    private boolean fillSolutions(SumExpr sum, VariableRef xarg, int size, Expression[] result)
            throws ExpressionException {
        // Scratch context: closed-form roots are evaluated in it, and the final check loop rebinds
        // the variable in it to each root in turn.
        CalcContext context = new CalcContext();
        switch (size) {
            case 0:
                break;
            case 1:
                // Degree one: the linear formula result is evaluated right away, so result holds a
                // number rather than an expression tree.
                result[0] = solveToExpression(sum, xarg).evaluate(context);
                break;
            case 2:
                // Degree two: both quadratic-formula branches are evaluated.
                Expression[] pair = solvePair(sum, xarg);
                result[0] = pair[0].evaluate(context);
                result[1] = pair[1].evaluate(context);
                break;
            default:
                // Degree three or more: the gcd of the sum and its derivative is nontrivial
                // exactly when a root is repeated, so it decides between factoring and plain
                // numeric iteration; the multivariable gcd is used when other symbols appear in
                // the sum.
                SumExpr diff = PolyGcdUtil.toSum(sum.differentiate(xarg));
                SumExpr gcd;
                if (sum.variables().size() > 1) {
                    gcd = PolyGcdUtil.gcdOfSums(sum, diff);
                } else {
                    gcd = PolyGcdUtil.gcdInVariable(sum, diff, xarg);
                }
                // maxCoefficient is used as a root count just below, so a nonzero value here means
                // the gcd still depends on the variable, i.e. some root repeats.
                if (!NumberOps.isZero(gcd.maxCoefficient())) {
                    // Multiple roots: solve the square-free part and count multiplicities
                    SumExpr quotient = PolyGcdUtil.gcd(sum, gcd, false);
                    // n is the number of distinct roots to find from quotient; the cast assumes
                    // maxCoefficient returns an IntNum.
                    int n = ((IntNum) quotient.maxCoefficient()).getValue().intValue();
                    Expression[] results = new Expression[n];
                    // A single root is taken straight from the linear solver without evaluation;
                    // otherwise the recursion fills results and its residual flag is dropped,
                    // since the outer check below covers all roots.
                    if (n == 1) {
                        results[0] = solveToExpression(quotient, xarg);
                    } else {
                        fillSolutions(quotient, xarg, n, results);
                    }
                    // pos is the write cursor into result: each distinct root is written once,
                    // then once more for every further factor (x - root) that still divides gcd.
                    int pos = 0;
                    for (int j = 0; j < n; j++) {
                        Expression expr = results[j];
                        result[pos++] = expr;

                        // Builds the sum x - root so its common factor with gcd can be tested.
                        SumExpr addedSum = new SumExpr().addTerm(
                                new Polynomial().addTerm(xarg, IntNum.ONE));
                        SumExpr exprSum = PolyGcdUtil.toSum(expr.simplify2());
                        addedSum = addedSum.subtractSum(exprSum);
                        // Each pass of the loop writes another copy of the root and strips one (x
                        // - root) factor from gcd; for a root with three factors left in gcd, it
                        // ends up written four times, and the loop stops once no shared factor
                        // remains.
                        SumExpr g = PolyGcdUtil.gcdInVariable(gcd, addedSum, xarg);
                        while (!NumberOps.isZero(g.maxCoefficient())) {
                            result[pos++] = expr;
                            gcd = PolyGcdUtil.gcd(gcd, addedSum, false);
                            g = PolyGcdUtil.gcdInVariable(gcd, addedSum, xarg);
                        }
                    }
                    // Whatever part of gcd was not matched to a found root still has roots of its
                    // own; they are solved recursively and appended after the rest.
                    if (!NumberOps.isZero(gcd.maxCoefficient())) {
                        int ngcd = ((IntNum) gcd.maxCoefficient()).getValue().intValue();
                        AbstractNumber[] results2 = new AbstractNumber[ngcd];
                        fillSolutions(gcd, xarg, ngcd, results2);
                        for (int j = 0; j < ngcd; j++) {
                            result[pos++] =  results2[j];
                        }
                    }
                } else {
                    // No repeated roots: all roots are approximated together and each rounded to
                    // fourteen digits by toDecimal.
                    AbstractNumber[] results = iterateRoots(sum, xarg, size);
                    for (int j = 0; j < size; j++) {
                        result[j] = toDecimal(results[j], true);
                    }
                }
        }
        // Check pass: double parts are turned into decimals before substitution so the residual is
        // computed in decimal arithmetic; the first root whose residual is not exactly zero
        // returns true, and with size 0 the method returns false.
        for (int i = 0; i < size; i++) {
            Expression expr = result[i];
            if (expr instanceof DoubleNum) {
                expr = NumberOps.doubleToDecimal((DoubleNum) expr);
            } else if (expr instanceof ComplexValue) {
                ComplexValue complex = (ComplexValue) expr;
                RealNumber r = complex.getReal();
                RealNumber j = complex.getImaginary();
                if (r instanceof DoubleNum) {
                    r = NumberOps.doubleToDecimal((DoubleNum) r);
                }
                if (j instanceof DoubleNum) {
                    j = NumberOps.doubleToDecimal((DoubleNum) j);
                }
                expr = new ComplexValue(r, j);
            }
            // Rebinding the same variable each time means the context holds only the root
            // currently being checked.
            context.setVariable(xarg, expr);
            AbstractNumber num = sum.evaluate(context);
            if (!NumberOps.isZero(num)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Evaluates and then trims over-long exact decimals through roundToPrecision, so callers get
     * at most sixteen significant digits.
     */
    public AbstractNumber evaluateNumeric(Expression e, CalcContext context) throws ExpressionException {
        AbstractNumber ae = e.evaluate(context);
        ae = roundToPrecision(ae);
        return ae;
    }

    /**
     * Adjusts a result for display in three stages: angle quantities under degree mode, then
     * complex form under the complex mode, then either AUTO-base simplification (mixed numbers,
     * unwrapping unitless quantities, optional normalization) or precision for a fixed base.
     */
    public AbstractNumber formatResult(AbstractNumber item, boolean mixed, boolean decimalResults) {
        Base base = context.getBase();
        AngleMode angleMode = context.getAngleMode();
        // In degree mode an angle quantity with simplification on returns early: unit group 0 is
        // converted to degrees and unit group 1 is returned as is; any other group falls through
        // to the general handling.
        if (angleMode == AngleMode.DEGREES && item instanceof Quantity) {
            Quantity quantity = (Quantity) item;
            Measure m = quantity.getMeasure();
            if (m.getMeasureType() == MeasureType.Angle && quantity.isSimplifyEnabled()) {
                if (m.getUnitGroup() == 0) {
                    return quantity.convertTo(AngleMeasure.DEGREE);
                }
                if (m.getUnitGroup() == 1) {
                    return quantity;
                }
            }
        }
        if (item instanceof ComplexValue) {
            ComplexValue cv = (ComplexValue) item;
            ComplexMode av = context.getComplexMode();
            // ComplexNumber is the form built from modulus and argument below; in RECT mode it is
            // rebuilt as a ComplexValue from its rectangular parts, and in POLAR mode a plain
            // ComplexValue becomes a ComplexNumber whose angle uses the current angle unit.
            if (cv instanceof ComplexNumber) {
                if (av == ComplexMode.RECT) {
                    item = new ComplexValue(cv.getReal(), cv.getImaginary());
                }
            } else {
                if (av == ComplexMode.POLAR) {
                    // Translate arctan value into correct angle form
                    AngleMeasure aMeasure;
                    if (angleMode == AngleMode.DEGREES) {
                        aMeasure = AngleMeasure.DEGREE;
                    } else {
                        aMeasure = AngleMeasure.RADIAN;
                    }
                    item = new ComplexNumber(AbsFunction.absComplex(cv), ArgFunction.argComplex(cv, aMeasure));
                }
            }
        }
        // AUTO base: a unitless quantity is unwrapped to its bare value, a quantity with a unit
        // becomes a MixedFraction only when mixed is set, and rationals are simplified first so
        // that whole results stay integers.
        if (base == Base.AUTO) {
            if (item instanceof Quantity) {
                Quantity quantity = (Quantity) item;
                if (quantity.getMeasure() == NoneMeasure.NONE) {
                    item = quantity.getValue();
                } else if (mixed) {
                    item = new MixedFraction(quantity);
                }
            } else if (item instanceof RationalNum) {
                item = ((RationalNum) item).simplify2();
                if (item instanceof RationalNum) {
                    if (mixed) {
                        item = new MixedNumber((RationalNum) item);
                    } else if (decimalResults) {
                        item = normalizeExpression(item);
                    }
                }
            } else if (item instanceof ComplexValue) {
                // For the modulus-angle form, getImag holds the angle, which is converted to
                // degrees when degree mode is active.
                if (item instanceof ComplexNumber) {
                    ComplexNumber cn = (ComplexNumber) item;
                    RealNumber angle = cn.getImag();
                    if (angleMode == AngleMode.DEGREES) {
                        Quantity q1;
                        if (angle instanceof Quantity) {
                            q1 = (Quantity) angle;
                        } else {
                            q1 = new Quantity(angle, NoneMeasure.NONE);
                        }
                        Quantity q2 = AngleMeasure.DEGREE.convert(q1);
                        // Same RealNumber object if no conversion, otherwise
                        // it's changed.
                        if (q2 != angle) {
                            item = new ComplexNumber(cn.getReal2(), q2);
                        }
                    }
                }
                // Complex results are normalized only when decimalResults is set, which turns
                // rational parts into mixed numbers.
                if (decimalResults) {
                    item = normalizeExpression(item);
                }
            }
        } else {
            // Fixed base: precision for that base is applied unless the item is a DecimalNumber
            // that already carries a notation; null passes through unchanged.
            if (item != null) {
                if (!(item instanceof DecimalNumber) || ((DecimalNumber) item).getNotation() == null) {
                    item = NumberOps.withPrecision(item, base);
                }
            }
        }
        return item;
    }

    /**
     * Turns rationals that stay fractional after simplification into MixedNumber, and does the
     * same to rational parts of complex values, building a new complex only when a part changed;
     * every other type is returned as given.
     */
    public AbstractNumber normalizeExpression(AbstractNumber item) {
        if (item instanceof RationalNum) {
            item = ((RationalNum) item).simplify2();
            if (item instanceof RationalNum) {
                if (!(item instanceof MixedNumber)) {
                    item = new MixedNumber((RationalNum) item);
                }
            }
        } else if (item instanceof ComplexNumber) {
            // ComplexNumber is tested before ComplexValue so its own accessors getReal2 and
            // getImag are used.
            ComplexNumber cn = (ComplexNumber) item;
            RealNumber x = cn.getReal2();
            RealNumber y = cn.getImag();
            boolean q = false;
            if (x instanceof RationalNum) {
                x = (RealNumber) normalizeExpression(x);
                q = true;
            }
            if (y instanceof RationalNum) {
                y = (RealNumber) normalizeExpression(y);
                q = true;
            }
            if (q) {
                item = new ComplexNumber(x, y);
            }
        } else if (item instanceof ComplexValue) {
            ComplexValue cn = (ComplexValue) item;
            RealNumber x = cn.getReal();
            RealNumber y = cn.getImaginary();
            boolean q = false;
            if (x instanceof RationalNum) {
                x = (RealNumber) normalizeExpression(x);
                q = true;
            }
            if (y instanceof RationalNum) {
                y = (RealNumber) normalizeExpression(y);
                q = true;
            }
            if (q) {
                item = new ComplexValue(x, y);
            }
        }
        return item;
    }

    /**
     * If a DecimalNumber with long representation, round down precision
     */
    protected AbstractNumber roundToPrecision(AbstractNumber item) {
        // e starts as the input, so an item no branch changes is returned as the same object; the
        // complex and collection branches rely on that identity to tell whether anything was
        // rounded.
        AbstractNumber e = item;
        if (item instanceof DecimalNumber) {
            // Round down imprecise numbers
            DecimalNumber dn = (DecimalNumber) item;
            BigDecimal bd = dn.getValue();
            // Only exact decimals in a non-binary, non-octal, non-hex notation are trimmed; for
            // example 0.12345678901234567 (17 digits) rounds to 0.1234567890123457, and because
            // the value changed the new DecimalNumber gets true as its flag.
            if (!dn.isInexact()) {
                Base oc = dn.getNotation();
                if (oc != Base.HEXADECIMAL && oc != Base.OCTAL && oc != Base.BINARY) {
                    if (bd.precision() > HIGH_PRECISION.getPrecision()) {
                        // Do not allow excessive numerals
                        BigDecimal bd2 = bd.round(HIGH_PRECISION);
                        if (bd2.compareTo(bd) != 0) {
                            e = new DecimalNumber(bd2, dn.getNotation(), true);
                        } else {
                            // Same value, not added precision
                            e = new DecimalNumber(bd2, dn.getNotation(), false);
                        }
                    }
                }
            }
        } else if (item instanceof Quantity) {
            // A quantity's value is rounded recursively; a unitless quantity is replaced by the
            // bare rounded value.
            Quantity qn = (Quantity) item;
            RealNumber r = qn.getValue();
            AbstractNumber e2 = roundToPrecision(r);
            if (qn.getMeasure() != NoneMeasure.NONE) {
                // The condition reads "inexactness unchanged": then the quantity is rebuilt only
                // if the value changed numerically, while a change in inexactness always rebuilds
                // it.
                if (!(e2.isInexact() != qn.isInexact())) {
                    if (!e2.numericallyEquals(r)) {
                        e = qn.withValue((RealNumber) e2);
                    }
                } else {
                    e = qn.withValue((RealNumber) e2);
                }
            } else {
                e = e2;
            }
        } else if (item instanceof DoubleNum) {
            // Infinite and NaN doubles are left alone; otherwise the shortest decimal text of the
            // double is parsed so binary noise shows up as extra digits.
            double d = ((DoubleNum) item).doubleValue();
            if (!Double.isInfinite(d) && !Double.isNaN(d)) {
                BigDecimal bd = new BigDecimal(Double.toString(d));
                BigDecimal rounded = bd.round(LOW_PRECISION).stripTrailingZeros();
                // Example: 0.1+0.2 prints as 0.30000000000000004, rounds to 0.3 with one digit,
                // and becomes an exact decimal; 1/3 prints with sixteen digits, stays at fourteen
                // after rounding, and so keeps all sixteen digits marked with true.
                if (rounded.precision() < 8) {
                    // Short values become exact decimals
                    e = new DecimalNumber(rounded);
                } else if (bd.precision() > LOW_PRECISION.getPrecision()) {
                    e = new DecimalNumber(bd, true);
                }
            }
        } else if (item instanceof ComplexNumber) {
            // Parts are rounded separately and compared by reference, so a new complex is made
            // only if either part was replaced.
            ComplexNumber cn = (ComplexNumber) item;
            RealNumber x = (RealNumber) roundToPrecision(cn.getReal2());
            RealNumber y = (RealNumber) roundToPrecision(cn.getImag());
            if (x != cn.getReal2() || y != cn.getImag()) {
                e = new ComplexNumber(x, y);
            }
        } else if (item instanceof ComplexValue) {
            ComplexValue cv = (ComplexValue) item;
            RealNumber x = (RealNumber) roundToPrecision(cv.getReal());
            RealNumber y = (RealNumber) roundToPrecision(cv.getImaginary());
            if (x != cv.getReal() || y != cv.getImaginary()) {
                e = new ComplexValue(x, y);
            }
        } else if (item instanceof ExpressionCollection) {
            // Each element is rounded, and a new collection is made through withItems only if some
            // element came back as a different object.
            ExpressionCollection ec = (ExpressionCollection) item;
            List<AbstractNumber> v = ec.getItems();
            boolean q = false;
            List<AbstractNumber> v2 = new ArrayList<AbstractNumber>();
            for (AbstractNumber ae : v) {
                AbstractNumber rounded = roundToPrecision(ae);
                if (rounded != ae) {
                    q = true;
                }
                v2.add(rounded);
            }
            if (q) {
                e = (AbstractNumber) ec.withItems(v2);
            }
        }
        return e;
    }

    /**
     * Rounds to fourteen digits when limit is set, else sixteen; complex values are normalized
     * first, and rounded parts that are whole decimals become integer values, so 2.0000000000000
     * shows as 2.
     */
    public AbstractNumber toDecimal(AbstractNumber item, boolean limit) {
        AbstractNumber e;
        MathContext mc;
        if (limit) {
            mc = LOW_PRECISION;
        } else {
            mc = HIGH_PRECISION;
        }
        if (item instanceof ComplexValue) {
            ComplexValue cc = (ComplexValue) item;
            e = NumberOps.roundTo(cc.normalize(), mc);
            if (e instanceof ComplexNumber) {
                ComplexNumber cn = (ComplexNumber) e;
                RealNumber r;
                RealNumber i;
                RealNumber r2 = cn.getReal2();
                RealNumber i2 = cn.getImag();

                // The real part is settled before the imaginary part, and a rational part is
                // coerced through the other part's coerceReal, so both parts end up in a
                // compatible number type.
                if (r2 instanceof DecimalNumber && NumberOps.isInteger(r2)) {
                    r = NumberOps.toIntegerValue(r2);
                } else if (r2 instanceof RationalNum) {
                    r = (i2.coerceReal(r2));
                } else {
                    r = r2;
                }

                if (i2 instanceof DecimalNumber && NumberOps.isInteger(i2)) {
                    i = NumberOps.toIntegerValue(i2);
                } else if (i2 instanceof RationalNum) {
                    i = (r.coerceReal(i2));
                } else {
                    i = i2;
                }
                e = new ComplexNumber(r, i);
            } else if (e instanceof ComplexValue) {
                ComplexValue cn = (ComplexValue) e;
                RealNumber r;
                RealNumber i;

                RealNumber r2 = cn.getReal();
                RealNumber i2 = cn.getImaginary();

                if (r2 instanceof DecimalNumber && NumberOps.isInteger(r2)) {
                    r = NumberOps.toIntegerValue(r2);
                } else if (r2 instanceof RationalNum) {
                    r = (i2.coerceReal(r2));
                } else {
                    r = r2;
                }

                if (i2 instanceof DecimalNumber && NumberOps.isInteger(i2)) {
                    i = NumberOps.toIntegerValue(i2);
                } else if (i2 instanceof RationalNum) {
                    i = (r.coerceReal(i2));
                } else {
                    i = i2;
                }
                e = new ComplexValue(r, i);
            } else {
                // A complex that rounds to a real number is still converted to an integer value
                // when it is whole.
                RealNumber e2 = (RealNumber) e;
                if (e2 instanceof DecimalNumber && NumberOps.isInteger(e2)) {
                    e = NumberOps.toIntegerValue(e2);
                }
            }
        } else {
            e = NumberOps.roundTo(item, mc);
        }
        return e;
    }

    /**
     * Approximates all roots numerically by simultaneous iteration.
     */
    AbstractNumber[] iterateRoots(SumExpr sexpr, Variable x, int size) throws ExpressionException {
        // The last term whose sumCoefficients equals size supplies the constant every term is
        // divided by, giving the leading term a coefficient of one as the update formula requires;
        // with no such term the sum is used unchanged.
        algebra.Expression constantPolynomial = null;
        for (Polynomial pl : sexpr.getTerms()) {
            if (pl.sumCoefficients().numericallyEquals(new IntNum(size))) {
                constantPolynomial = pl.getConstant();
            }
        }
        SumExpr sum = sexpr;
        if (constantPolynomial != null) {
            sum = sexpr.divideConstants(constantPolynomial);
        }
        boolean found[] = new boolean[size];
        AbstractNumber[] roots = new AbstractNumber[size];

        // Start values: 1 and successive values derived from 0.4+0.9i
        roots[0] = ComplexValue.ONE;
        roots[1] = new ComplexValue(new DecimalNumber(BigDecimal.valueOf(0.4), true),
                new DecimalNumber(BigDecimal.valueOf(0.9), true));

        // Starting points are 1 and w, w², w³, … with w = 0.4+0.9i, which are distinct and spread
        // around the origin, as the update needs to separate roots.
        for (int i = 2; i < size; i++) {
            roots[i] = roots[i - 1].multiply2(roots[1]);
        }

        CalcContext st = new CalcContext();
        // At most 100 sweeps; roots are replaced in place, so later roots in a sweep already use
        // the new values of earlier ones.
        for (int loop = 0; loop < 100; loop++) {
            double maxRelativeChange = 0;
            for (int j = 0; j < size; j++) {
                if (found[j]) {
                    continue;
                }
                st.setVariable(x, roots[j]);
                AbstractNumber curResult = sum.evaluate(st);
                // A root whose residual is exactly zero is frozen for the remaining sweeps.
                if (NumberOps.isZero(curResult)) {
                    found[j] = true;
                    continue;
                }
                for (int i = 0; i < size; i++) {
                    if (i == j) {
                        continue;
                    }
                    curResult = curResult.divide2(roots[j].subtract2(roots[i]));
                }
                ComplexValue oldValue = (ComplexValue) roots[j];
                ComplexValue nv = (ComplexValue) oldValue.subtract2(curResult);

                // The change is measured relative to the mean of the old and new moduli; if both
                // are zero the root is not updated and adds nothing to the sweep maximum.
                double absDiff = (Math.hypot(NumberOps.toDouble(nv.getReal()),
                                NumberOps.toDouble(nv.getImaginary()))
                        + Math.hypot(NumberOps.toDouble(oldValue.getReal()),
                                NumberOps.toDouble(oldValue.getImaginary())));
                absDiff /= 2.0;
                if (absDiff != 0) {
                    ComplexValue cre = (ComplexValue) curResult;
                    double absCur = Math.hypot(NumberOps.toDouble(cre.getReal()),
                            NumberOps.toDouble(cre.getImaginary()));
                    double relChange = absCur / absDiff;
                    maxRelativeChange = Math.max(maxRelativeChange, relChange);
                    roots[j] = nv;
                }
            }
            // Stops once no root moved by more than 1e-15 of its size in a sweep; otherwise the
            // latest values are returned after 100 sweeps with no error.
            if (maxRelativeChange < 1e-15) {
                break;
            }
        }
        return roots;
    }

    /**
     * Solves an equation that is linear in the variable.
     */
    Expression solveToExpression(SumExpr sum, VariableRef variable) {
        Expression simplifiedNumerator = IntNum.ZERO,
                simplifiedDenominator = IntNum.ZERO;
        List<Polynomial> list = sum.getTerms();
        for (Polynomial x : list) {
            RealNumber r = x.coefficientOf(variable);
            if (r.numericallyEquals(IntNum.ONE)) {
                x = x.copy().subtractTerm(variable, IntNum.ONE);
                // IntNum.ZERO is compared by reference as a marker for "nothing collected yet";
                // later x-terms are added to the first one.
                if (simplifiedDenominator == IntNum.ZERO) {
                    if (x.getVariables().size() == 0) {
                        if (NumberOps.isOne(x.getConstant())) {
                            simplifiedDenominator = IntNum.ONE;
                        } else {
                            simplifiedDenominator = x.getConstant();
                        }
                    } else {
                        simplifiedDenominator = x;
                    }
                } else {
                    simplifiedDenominator = scaleTerm(simplifiedDenominator, x);
                }
            }
        }
        // A coefficient of -1 is recognized through its printed form; then x = b, so constants are
        // kept with their sign instead of negated.
        boolean isActuallyOne = simplifiedDenominator.toString().equals("-1");
        for (Polynomial x : list) {
            RealNumber r = x.coefficientOf(variable);
            // Only terms free of the variable with a nonzero constant count toward the numerator;
            // terms with other exponents are ignored, and with no constants the root is 0.
            if (r.numericallyEquals(IntNum.ZERO) && !NumberOps.isZero(x.getConstant())) {
                if (simplifiedNumerator == IntNum.ZERO) {
                    if (isActuallyOne) {
                        simplifiedNumerator = x;
                    } else {
                        simplifiedNumerator = x.negate();
                    }
                } else {
                    if (isActuallyOne) {
                        simplifiedNumerator = scaleTerm(simplifiedNumerator, x);
                    } else {
                        simplifiedNumerator = divideTerm(simplifiedNumerator, x);
                    }
                }
            }
        }
        if (NumberOps.isOne(simplifiedDenominator) || isActuallyOne) {
            return simplifiedNumerator;
        }

        return new ProductExpression(simplifiedNumerator, simplifiedDenominator);
    }

    /**
     * Adds the polynomial to left; when getDegree is negative the same sum is written as left
     * minus the negated polynomial.
     */
    private Expression scaleTerm(Expression left, Polynomial sum) {
        if (sum.getDegree() >= 0) {
            return new Sum(left, sum);
        } else {
            return new SubExpr(left, sum.negate());
        }
    }

    // Gives an unassigned variable the values 1..f as basis for two or three roots
    private Variable withRootBasis(Variable x, int f) {
        if (x.getValue() == null && f <= 3) {
            if (f > 1) {
                List<AbstractNumber> list;
                if (f == 2) {
                    list = Arrays.asList(IntNum.ONE, IntNum.TWO);
                } else {
                    list = Arrays.asList(IntNum.ONE, IntNum.TWO, IntNum.THREE);

                }
                ExpressionVector bv = new ExpressionVector(list);
                x = new VariableRef(x.getName(), bv);
            }
        }
        return x;
    }

    /**
     * Subtracts the polynomial from left, mirroring scaleTerm: a negative getDegree turns the
     * subtraction into adding the negated polynomial.
     */
    private Expression divideTerm(Expression left, Polynomial sum) {
        if (sum.getDegree() >= 0) {
            return new SubExpr(left, sum);
        } else {
            return new Sum(left, sum.negate());
        }
    }

    /**
     * Solves an equation containing an absolute value by solving both sign cases
     * and keeping the solutions that match their case.
     */
    private ExpressionGroup solveWithParameter(SumExpr sum, VariableRef variable, CalcContext context)
            throws ExpressionException {
        // Finds an absolute-value substitution among the sum's variables (the last one if
        // several); without one the sum is solved directly.
        Substitution sub = null;
        FunctionCall f = null;
        for (VariableRef ref : sum.variables()) {
            if (ref instanceof Substitution) {
                Substitution t = (Substitution) ref;
                if (t.getInner() instanceof AbsFunction) {
                    f = (AbsFunction) t.getInner();
                    sub = t;
                }
            }
        }
        if (f == null) {
            return solveFor(sum, variable, context);
        } else {
            // Only a simple argument can be split into sign cases; anything else is rejected with
            // an exception.
            Expression x = (Expression) f.getOperand();
            if (!PolyGcdUtil.isSimple(x)) {
                throw new ExpressionException();
            }
            // Case: argument is non-negative
            Expression exact = sum.substitute(sub, x).simplify2();
            Operand sx = PolyGcdUtil.toPowerable(exact);
            if (sx instanceof SumExpression) {
                sx = ((SumExpression) sx).unwrap();
            }
            List<Expression> errResults = new ArrayList<Expression>();
            ExpressionGroup r1, r2;
            if (sx instanceof SumExpr) {

                SumExpr sse = (SumExpr) sx;
                r1 = solveFor(sse, variable, context).simplifiedCopy();
                errResults.addAll(r1.getFallbackItems());
            } else if (sx instanceof Polynomial) {
                Polynomial sse = (Polynomial) sx;
                r1 = solveFor(new SumExpr(sse), variable, context).simplifiedCopy();
                errResults.addAll(r1.getFallbackItems());
            } else if (sx instanceof Fraction) {
                Fraction sse = (Fraction) sx;
                SumExpr sum2 = sse.getNumerator();
                SumExpr denom = sse.getDenominator();
                SumExpr reduce;
                // Factors shared by numerator and denominator are cancelled first, so a root of a
                // cancelled factor is neither accepted nor excluded; the result for the
                // denominator is later overwritten by the second case.
                if (denom.variables().size() > 1) {
                    reduce = PolyGcdUtil.gcdOfSums(sum2, denom);
                } else {
                    reduce = PolyGcdUtil.gcdInVariable(sum2, denom, variable);
                }
                if (reduce.termCount() > 0) {
                    sum2 = PolyGcdUtil.reducePair(sum2, reduce)[0];
                    denom = PolyGcdUtil.reducePair(denom, reduce)[0];
                }
                r1 = solveFor(sum2, variable, context).simplifiedCopy();
                r2 = solveFor(denom, variable, context).simplifiedCopy();
                if (!r1.getContext().equalsExpr(r2.getContext())) {
                    // Numerator and denominator must be solved for the same variable
                    throw new ExpressionException("Wrong variable");
                }
                errResults.addAll(r2.getResultItems());
            } else {
                throw new ExpressionException();
            }

            // Case: argument is non-positive
            Expression x2 = new Negation(x).simplify2();
            exact = sum.substitute(sub, x2).simplify2();
            sx = PolyGcdUtil.toPowerable(exact);
            if (sx instanceof SumExpression) {
                sx = ((SumExpression) sx).unwrap();
            }
            if (sx instanceof SumExpr) {
                SumExpr sse = (SumExpr) sx;
                r2 = solveFor(sse, variable, context).simplifiedCopy();
                errResults.addAll(r2.getFallbackItems());
            } else if (sx instanceof Polynomial) {
                Polynomial sse = (Polynomial) sx;
                r2 = solveFor(new SumExpr(sse), variable, context).simplifiedCopy();
                errResults.addAll(r2.getFallbackItems());
            } else if (sx instanceof Fraction) {
                Fraction sse = (Fraction) sx;
                SumExpr sum2 = sse.getNumerator();
                SumExpr denom = sse.getDenominator();
                SumExpr reduce;

                if (denom.variables().size() > 1) {
                    reduce = PolyGcdUtil.gcdOfSums(sum2, denom);
                } else {
                    reduce = PolyGcdUtil.gcdInVariable(sum2, denom, variable);
                }
                if (reduce.termCount() > 0) {
                    sum2 = PolyGcdUtil.reducePair(sum2, reduce)[0];
                    denom = PolyGcdUtil.reducePair(denom, reduce)[0];
                }
                r2 = solveFor(sum2, variable, context).simplifiedCopy();
                ExpressionGroup r3 = solveFor(denom, variable, context).simplifiedCopy();
                if (!r2.getContext().equalsExpr(r3.getContext())) {
                    // Numerator and denominator must be solved for the same variable
                    throw new ExpressionException("Wrong variable");
                }
                errResults.addAll(r3.getResultItems());
            } else {
                throw new ExpressionException();
            }

            // Both cases must have solved for the same variable, otherwise their roots cannot be
            // merged.
            Variable context1 = r1.getContext();
            Variable context2 = r2.getContext();
            if (!context1.equalsExpr(context2)) {
                throw new ExpressionException("Wrong variable");
            }
            // Merge both results
            Set<Expression> sortedr3 = new HashSet<Expression>();
            List<Expression> r11 = r1.getResultItems();
            List<Expression> r22 = r2.getResultItems();
            sortedr3.addAll(r11);
            sortedr3.addAll(r22);
            sortedr3.removeAll(errResults);
            // If either case kept its preserved form, sign tests and sort keys use the
            // fourteen-digit rounding of toDecimal.
            boolean isDecimal = r1.isPreserveForm() || r2.isPreserveForm();
            // Keys are approximate values; valid solutions give the argument the sign of their case
            TreeMap<AbstractNumber, Expression> sortedMap = new TreeMap<AbstractNumber, Expression>(ComplexValue.COMPARATOR);
            CalcContext eval = new Evaluator(context);
            sx = PolyGcdUtil.toPowerable(x);
            Iterator<Expression> ie = sortedr3.iterator();
            while (ie.hasNext()) {
                Expression e = ie.next();
                eval.setVariable(context1, e);
                // The argument u is evaluated at each candidate: a root from the first case needs
                // u ≥ 0 and one from the second needs u ≤ 0, so u = 0 is accepted from either;
                // non-real values and sign mismatches are removed.
                AbstractNumber result = toDecimal(sx.substitute(context1, e).evaluate(eval), isDecimal);
                if (result instanceof RealNumber
                        && ((result.signum2() >= 0 && r11.contains(e))
                            || (result.signum2() <= 0 && r22.contains(e)))) {
                    // Accepted roots that evaluate are moved into the map sorted by value, where
                    // roots with equal numeric value collapse to one entry; accepted roots that
                    // fail to evaluate stay in the set and are appended after the sorted ones.
                    try {
                        AbstractNumber aie = toDecimal(e.evaluate(context), isDecimal);
                        sortedMap.put(aie, e);
                        ie.remove();
                    } catch (ExpressionException | RuntimeException ex) {
                        // Not evaluable: kept unsorted
                    }
                    continue;
                }
                ie.remove();
            }
            List<Expression> s2 = new ArrayList<Expression>(sortedMap.values());
            s2.addAll(sortedr3);
            return new ExpressionGroup(context1, isDecimal, s2, errResults);
        }
    }

    /**
     * Collects a, b, c, d of a·x³ + b·x² + c·x + d, with every term not of exponent 3, 2 or 1
     * counted toward d, and applies the general cubic formula.
     */
    private Expression[] solveCubic(SumExpr sum, VariableRef variable) throws ExpressionException {
        Expression cubic = IntNum.ZERO,
                square = IntNum.ZERO,
                linear = IntNum.ZERO,
                constant = IntNum.ZERO;
        for (Polynomial pl : sum.getTerms()) {
            RealNumber t = pl.coefficientOf(variable);
            if (t.numericallyEquals(IntNum.THREE)) {
                cubic = scaleTerm(cubic, pl.copy().subtractTerm(variable, new IntNum(3L)));
            } else if (t.numericallyEquals(IntNum.TWO)) {
                square = scaleTerm(square, pl.copy().subtractTerm(variable, IntNum.TWO));
            } else if (t.numericallyEquals(IntNum.ONE)) {
                linear = scaleTerm(linear, pl.copy().subtractTerm(variable, IntNum.ONE));
            } else {
                constant = scaleTerm(constant, pl);
            }
        }
        cubic = cubic.simplify2();
        square = square.simplify2();
        linear = linear.simplify2();
        constant = constant.simplify2();

        // P is b² - 3ac and R is 2b³ - 9abc + 27a²d; sqr is √(R² - 4P³), and the cube root C is
        // ∛((sqr + R)/2), or ∛R when P is zero so that C is not zero.
        Product w_2 = new Product(IntNum.THREE, cubic);
        Expression P = new SubExpr(new PowExpr(square, IntNum.TWO),
                new Product(w_2, linear)).simplify2();
        Expression R = new Sum(new SubExpr(
                new Product(IntNum.TWO, new PowExpr(square, IntNum.THREE)),
                new Product(new Product(new Product(new IntNum(9L),
                        cubic), square), linear)),
                new Product(new Product(new IntNum(27L),
                        new PowExpr(cubic, IntNum.TWO)), constant)).simplify2();
        Expression sqr = new SquareRootFunction(new SubExpr(
                new PowExpr(R, IntNum.TWO),
                new Product(new IntNum(4L),
                        new PowExpr(P, IntNum.THREE)))).simplify2();

        Expression sRoot;
        if (NumberOps.isZero(P)) {
            sRoot = new CubeRootFunction(R).simplify2();
        } else {
            sRoot = new CubeRootFunction(new ProductExpression(
                    new Sum(sqr, R), IntNum.TWO)).simplify2();
        }
        // sRootLast is -b/(3a), the value shared by every root.
        Expression sRootLast = new Negation(new ProductExpression(square, w_2));
        Expression[] solutions = new Expression[3];
        // When C is zero (P = R = 0) all three roots equal -b/(3a).
        if (NumberOps.isZero(sRoot.simplify2())) {
            // Triple root
            Expression triple = sRootLast.simplify2();
            solutions[0] = triple;
            solutions[1] = triple;
            solutions[2] = triple;
        } else if (NumberOps.isZero(sqr.simplify2())) {
            // Double root and a single root
            solutions[1] = solutions[0] = new ProductExpression(
                    new SubExpr(new Product(square, linear),
                            new Product(new Product(new IntNum(9L),
                                    cubic), constant)),
                    new Product(IntNum.TWO, new Negation(P))).simplify2();
            solutions[2] = new ProductExpression(
                    new Sum(new SubExpr(
                            new Product(new Product(new IntNum(9L),
                                    new PowExpr(cubic, IntNum.TWO)), constant),
                            new Product(new Product(new Product(new IntNum(4L),
                                    cubic), square), linear)),
                            new PowExpr(square, IntNum.THREE)),
                    new Product(cubic, new Negation(P))).simplify2();
        } else {
            // General case: x₀ = -b/(3a) - C/(3a) - P/(3aC), and the other two use the cube roots
            // of unity through 1 ± i√3 over 6a, giving complex roots in expression form.
            solutions[0] = new SubExpr(new SubExpr(sRootLast,
                    new ProductExpression(sRoot, w_2)),
                    new ProductExpression(P, new Product(w_2, sRoot))).simplify2();
            Expression kComplex = new Product(ComplexValue.I, new SquareRootFunction(IntNum.THREE));
            Expression w_6 = new Product(new IntNum(6L), cubic);
            Expression w1 = new Sum(IntNum.ONE, kComplex);
            Expression w2 = new SubExpr(IntNum.ONE, kComplex);
            solutions[1] = new Sum(new Sum(sRootLast, new ProductExpression(new Product(sRoot,
                            w1),
                            w_6)),
                    new ProductExpression(new Product(w2, P), new Product(w_6, sRoot))).simplify2();
            solutions[2] = new Sum(new Sum(sRootLast, new ProductExpression(new Product(sRoot,
                            w2),
                            w_6)),
                    new ProductExpression(new Product(w1, P), new Product(w_6, sRoot))).simplify2();
        }
        return solutions;
    }

    /**
     * Solves an equation that is linear in the variable, recording the equation as a
     * constraint when the coefficient is not 1 or -1.
     */
    private ExpressionGroup solveSingleVariable(SumExpr sum, VariableRef variable) {
        Expression simplifiedNumerator = IntNum.ZERO,
                simplifiedDenominator = IntNum.ZERO;
        List<app.expression.Expression> constraints = new ArrayList<app.expression.Expression>();
        SumExpr ce = new SumExpr(),
                denomConstraint = new SumExpr();
        List<Polynomial> list = sum.getTerms();
        for (Polynomial t : list) {
            RealNumber r = t.coefficientOf(variable);
            if (r.numericallyEquals(IntNum.ONE)) {
                Polynomial x = t.copy().subtractTerm(variable, IntNum.ONE);
                if (simplifiedDenominator == IntNum.ZERO) {
                    if (x.getVariables().size() == 0) {
                        if (NumberOps.isOne(x.getConstant())) {
                            simplifiedDenominator = IntNum.ONE;
                        } else {
                            simplifiedDenominator = x.getConstant();
                        }
                    } else {
                        simplifiedDenominator = x;
                    }
                } else {
                    simplifiedDenominator = scaleTerm(simplifiedDenominator, x);
                }
                // ce collects the x-terms unchanged and denomConstraint the negation of every
                // other term, so the recorded equation is the original one rearranged.
                ce = ce.addTerm(t);
            } else {
                denomConstraint = denomConstraint.addTerm(t.negate());
            }
        }
        boolean isOne = NumberOps.isOne(simplifiedDenominator);
        boolean isMinusOne;
        // A coefficient of -1 is detected by its printed form and needs no recorded equation; a
        // coefficient of exactly 1 needs none either.
        if (simplifiedDenominator.toString().equals("-1")) {
            isMinusOne = true;
        } else {
            if (!isOne) {
                BooleanExpression aie = new EqualsOperator(ce, denomConstraint);
                constraints.add(aie);
            }
            isMinusOne = false;
        }
        for (Polynomial x : list) {
            RealNumber r = x.coefficientOf(variable);
            if (r.numericallyEquals(IntNum.ZERO) && !NumberOps.isZero(x.getConstant())) {
                if (simplifiedNumerator == IntNum.ZERO) {
                    if (isMinusOne) {
                        simplifiedNumerator = x;
                    } else {
                        simplifiedNumerator = x.negate();
                    }
                } else {
                    if (isMinusOne) {
                        simplifiedNumerator = scaleTerm(simplifiedNumerator, x);
                    } else {
                        simplifiedNumerator = divideTerm(simplifiedNumerator, x);
                    }
                }
            }
        }
        Expression simp;
        if (isOne || isMinusOne) {
            simp = simplifiedNumerator;
        } else {
            simp = new ProductExpression(simplifiedNumerator, simplifiedDenominator);
        }
        ExpressionGroup result;
        // A single root is returned; the equation list is attached only when it is non-empty.
        result = new ExpressionGroup(variable, new Expression[]{simp});
        if (constraints.size() > 0) {
            result.setSortOrder(constraints);
        }
        return result;
    }

    /**
     * Dispatches on the lowest and highest exponent of the variable in the sum; roots of x^n
     * factored out come first as zeros, and cases it cannot handle return an empty group.
     */
    public ExpressionGroup solveFor(SumExpr sum, VariableRef variable, CalcContext context)
            throws ExpressionException {
        // The variable set is trimmed below, so size counts only symbols whose value is still
        // unknown.
        Set<VariableRef> var = sum.variables();
        int size = var.size();
        boolean isParameterized = false;
        Iterator<VariableRef> i = var.iterator();
        while (i.hasNext()) {
            VariableRef x = i.next();
            if (x instanceof Substitution) {
                Substitution t = (Substitution) x;
                // Any absolute-value substitution sends the whole sum to the case split at once.
                if (t.getInner() instanceof AbsFunction) {
                    return solveWithParameter(sum, variable, context);
                } else {
                    // A substitution other than the target that evaluates in the context is
                    // treated as known and dropped; one that fails marks the sum as parameterized,
                    // which is allowed only when a single symbol remains.
                    if (t != variable) {
                        try {
                            t.evaluate(context);
                            // The evaluation succeeded;
                            i.remove();
                            size--;
                            continue;
                        } catch (ExpressionException | RuntimeException ex) {
                            isParameterized = true;
                            continue;
                        }
                    }
                }
            }
        }
        if (isParameterized && size > 1) {
            throw new ExpressionException("Subst");
        }
        RealNumber upper = sum.maxBound(variable);
        RealNumber lower = sum.minBound(variable);
        // Both bounds zero means the target does not occur: an identically zero sum has every
        // value as solution, otherwise another unknown symbol is chosen to solve for.
        if (NumberOps.isZero(lower) && NumberOps.isZero(upper)) {
            if (NumberOps.isZero(sum)) {
                throw new ExpressionException("Any value");
            }
            if (size == 1) {
                return solveFor(sum, var.iterator().next(), context);
            } else {
                // See whether exactly one of the variables has no value
                int numUnknowns = 0;
                VariableRef arg = null;
                for (VariableRef x2 : var) {
                    try {
                        x2.evaluate(context);
                    } catch (Exception ex) {
                        ++numUnknowns;
                        arg = x2;
                    }
                }
                if (numUnknowns == 1) {
                    return solveFor(sum, arg, context);
                } else if (numUnknowns == 0) {
                    return new ExpressionGroup(variable);
                }
                VariableRef unset = null;
                for (VariableRef x2 : var) {
                    if (!context.hasVariable(x2)) {
                        unset = x2;
                        break;
                    }
                }
                if (unset == null) {
                    throw new ExpressionException("Cannot solve");
                } else {
                    return solveFor(sum, unset, context);
                }
            }
        } else if (upper instanceof IntNum && (lower instanceof IntNum)) {
            IntNum tu = (IntNum) upper;
            IntNum tl = (IntNum) lower;
            // Handles integer exponents with lowest exponent 0 or more and highest exponent from 1
            // to 20; other integer bounds skip the remaining branches and yield an empty group.
            if (tl.compareTo(IntNum.ZERO) >= 0 && tu.compareTo(IntNum.ZERO) > 0 && tu.compareTo(new IntNum(20L)) <= 0) {
                // n is the multiplicity of the root 0; after the rewrite the sum is handled as
                // having degree size2 - n, e.g. x⁵ - 4x³ gives three zeros and then a quadratic
                // with roots ±2.
                int n = tl.getValue().intValue();
                int size2 = tu.getValue().intValue();

                Expression[] solutions = new Expression[size2];
                for (int k = 0; k < n; k++) {
                    solutions[k] = IntNum.ZERO;
                }
                if (n > 0) {
                    sum = sum.substituteTerms(variable, tl);
                }
                int size3 = size2 - n;
                switch (size3) {
                    // A single power of the variable, such as x³ = 0, has only zero roots.
                    case 0:
                        return new ExpressionGroup(variable, solutions);
                    case 1:
                        // Without zero roots the linear solver that records an equation is used;
                        // otherwise the bare linear formula is used and its numeric result
                        // normalized.
                        if (n == 0) {
                            return solveSingleVariable(sum, variable);
                        } else {
                            Expression expr = solveToExpression(sum, variable);
                            if (expr instanceof AbstractNumber) {
                                expr = normalizeExpression((AbstractNumber) expr);
                            }
                            solutions[n] = expr;
                            return new ExpressionGroup(variable, solutions);
                        }
                    case 2:
                        // Without zero roots the quadratic solver that records the unsimplified
                        // roots is used; otherwise both formula branches are simplified into the
                        // slots after the zeros.
                        if (n == 0) {
                            return solveQuadratic(sum, variable);
                        } else {
                            Expression[] elements = solvePair(sum, variable);

                            if (n == 0) {
                                solutions[n] = elements[0];
                                solutions[n + 1] = elements[1];
                            } else {
                                solutions[n] = elements[0].simplify2();
                                solutions[n + 1] = elements[1].simplify2();
                            }
                            return new ExpressionGroup(variable, solutions);
                        }
                    // Closed-form cubic roots are stored after any zeros, then the group is
                    // simplified.
                    case 3:
                        Expression[] cubics = solveCubic(sum, variable);
                        solutions[n] = cubics[0];
                        solutions[n + 1] = cubics[1];
                        solutions[n + 2] = cubics[2];

                        ExpressionGroup result = new ExpressionGroup(variable,
                                solutions);
                        result.simplify(null);
                        // When the group keeps its preserved form and has resolved values, each
                        // closed-form value is swapped for a numeric root: its rank among the
                        // sorted closed-form values picks the numeric entry at that index, written
                        // back into the list from getResolvedItems.
                        if (result.isPreserveForm()) {
                            List<AbstractNumber> vcv = result.getResolvedItems();
                            if (vcv != null) {
                                // Replace the approximate cubic roots by the numerically iterated ones
                                List<AbstractNumber> svv = new ArrayList<AbstractNumber>(vcv.subList(n, size2));
                                Collections.sort(svv, ComplexValue.COMPARATOR);
                                ExpressionGroup result2 = buildSolution(sum, variable, size3);
                                result2.simplify(null);
                                List<AbstractNumber> numeric = result2.getResolvedItems();
                                for (int j = 0; j < size3; j++) {
                                    int index = j + n;
                                    vcv.set(index, numeric.get(svv.indexOf(vcv.get(index))));
                                }
                            }
                        }
                        return result;
                    default:
                        // Degree above three uses only numeric roots; any failure is swallowed and
                        // the method falls through to the empty group at its end.
                        if (size3 > 3) {
                            try {
                                ExpressionGroup result2 = buildSolution(sum, variable, size3);
                                List<Expression> v = result2.getResultItems();
                                for (int i2 = 0; i2 < size3; i2++) {
                                    solutions[i2 + n] = v.get(i2);
                                }
                                return new ExpressionGroup(variable, result2.isPreserveForm(), solutions);
                            } catch (ExpressionException | RuntimeException ex) {
                            }
                        }
                }
            }
        } else if (sum.termCount() == 2 && NumberOps.isZero(lower)) {
            // Two terms: solve as an n-th root
            Expression qz = null;
            Expression simp = null;
            for (Polynomial x : sum.getTerms()) {
                if (NumberOps.isZero(x.coefficientOf(variable))) {
                    simp = x.negate();
                } else {
                    qz = x.getConstant();
                }
            }
            if (qz != null) {
                simp = new ProductExpression(simp, qz);
            }
            Root qr = new Root(simp, upper);
            AbstractNumber cd = qr.evaluate(context);
            boolean result;
            // The root is substituted back to flag a nonzero residual, and the binding is removed
            // in finally so the caller's context is left as it was even if evaluation throws.
            try {
                context.setVariable(variable, cd);
                AbstractNumber te = sum.evaluate(context);
                result = !NumberOps.isZero(te);
            } finally {
                context.removeVariable(variable);
            }
            return new ExpressionGroup(variable, result, new AbstractNumber[]{cd});
        }
        // Every other shape of sum gives a group with no roots.
        return new ExpressionGroup(variable);
    }

    /**
     * Solves a quadratic equation with the quadratic formula.
     */
    Expression[] solvePair(SumExpr expr, VariableRef xarg) throws ExpressionException {
        // Collect the coefficients of x^2, x and the constant term
        Expression qa = IntNum.ZERO, xc = IntNum.ZERO, ba = IntNum.ZERO;
        for (Polynomial pl : expr.getTerms()) {
            RealNumber r = pl.coefficientOf(xarg);
            if (r.numericallyEquals(IntNum.TWO)) {
                Polynomial sum = pl.copy().subtractTerm(xarg, IntNum.TWO);
                qa = scaleTerm(qa, sum);
            } else if (r.numericallyEquals(IntNum.ONE)) {
                Polynomial sum = pl.copy().subtractTerm(xarg, IntNum.ONE);
                xc = scaleTerm(xc, sum);
            } else {
                ba = scaleTerm(ba, pl);
            }
        }
        qa = qa.simplify2();
        xc = xc.simplify2();
        ba = ba.simplify2();
        SubExpr discriminant = new SubExpr(new PowExpr(xc,
                IntNum.TWO), new Product(new Product(new IntNum(4L), qa), ba));
        SquareRootFunction sqrt = new SquareRootFunction(discriminant);
        Negation xc2 = new Negation(xc);
        Product qa_2 = new Product(IntNum.TWO, qa);
        Expression w1 = new ProductExpression(new SubExpr(xc2, sqrt), qa_2);
        Expression w2 = new ProductExpression(new Sum(xc2, sqrt), qa_2);
        return new Expression[]{w1, w2};
    }

    /**
     * Solves a quadratic equation with the quadratic formula, keeping the unsimplified
     * roots as a constraint when simplification changes them.
     */
    private ExpressionGroup solveQuadratic(SumExpr sum, VariableRef xarg) throws ExpressionException {
        // Collect the coefficients of x^2, x and the constant term
        Expression qp = IntNum.ZERO, xc = IntNum.ZERO, yax = IntNum.ZERO;
        for (Polynomial pl : sum.getTerms()) {
            RealNumber r = pl.coefficientOf(xarg);
            if (r.numericallyEquals(IntNum.TWO)) {
                Polynomial sum2 = pl.copy().subtractTerm(xarg, IntNum.TWO);
                qp = scaleTerm(qp, sum2);
            } else if (r.numericallyEquals(IntNum.ONE)) {
                Polynomial sum2 = pl.copy().subtractTerm(xarg, IntNum.ONE);
                xc = scaleTerm(xc, sum2);
            } else {
                yax = scaleTerm(yax, pl);
            }
        }
        qp = qp.simplify2();
        xc = xc.simplify2();
        yax = yax.simplify2();
        SubExpr discriminant = new SubExpr(new PowExpr(xc,
                IntNum.TWO), new Product(new Product(new IntNum(4L), qp), yax));
        SquareRootFunction discrim = new SquareRootFunction(discriminant);
        Negation xc2 = new Negation(xc);
        Product qa_2 = new Product(IntNum.TWO, qp);

        Expression[] results = new Expression[2];

        results[0] = new ProductExpression(new SubExpr(xc2, discrim), qa_2);
        results[1] = new ProductExpression(new Sum(xc2, discrim), qa_2);


        ExpressionGroup group;
        List<app.expression.Expression> constraints = new ArrayList<app.expression.Expression>();

        // Equality is checked through the printed form
        Expression sn1 = results[0].simplify2(),
                sn2 = results[1].simplify2();
        // If simplifying changes the printed form of either root, the unsimplified pair is
        // recorded as an assignment to the variable (given the basis 1, 2 when unassigned) and the
        // simplified roots are returned; otherwise the original expression objects are kept.
        if (!sn1.toString().equals(results[0].toString())
                || !sn2.toString().equals(results[1].toString())) {
            Variable vr = withRootBasis(xarg, 2);
            ExpressionSet ma = ExpressionSet.ofElements(results);
            BooleanExpression aie = new AssignmentOperator(vr, ma);
            constraints.add(aie);
            results = new Expression[]{sn1, sn2};
        }
        group = new ExpressionGroup(xarg, results);

        if (constraints.size() > 0) {
            group.setSortOrder(constraints);
        }

        return group;
    }

}
