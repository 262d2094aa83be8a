/*
 * Represents a rational expression as a numerator sum over a denominator sum, with arithmetic,
 * differentiation, substitution and simplification over it. Multiplication and division build new
 * sums with multiplySum or multiplyTerm, while addition and subtraction are delegated to a
 * SumExpression wrapper. Instances follow a lock-counted copy-on-write scheme: every result is
 * locked before it is returned, and the mutators work on a copy whenever the receiver is locked.
 * simplify2 reduces both sides, splits off a polynomial quotient where it can, and marks the
 * fractions it builds so they are not simplified twice.
 */
package algebra;

import java.util.Set;

import app.expression.CalcContext;
import app.expression.Expression;
import app.expression.Expression.ValueType;
import app.expression.ExpressionException;
import app.expression.Variable;
import app.limit.LimitPoint;
import app.limit.LimitValue;
import calc.numeric.AbstractNumber;
import calc.numeric.IntNum;
import calc.numeric.NumberOps;
import calc.numeric.RealNumber;
import expr.ProductExpression;
import expr.VariableRef;

public class Fraction implements expr.Expression, Operand<Fraction> {
  protected SumExpr numerator;
  protected SumExpr denominator;

  /**
   * Number of times lock() has been called; any positive count makes copyIfLocked return a copy
   * instead of this.
   */
  protected int lockCount;
  /**
   * Set only on fractions that simplify2 builds, so calling simplify2 again on its own output
   * returns at once; fractions built elsewhere start false.
   */
  protected boolean simplified;

  /**
   * Both sums are locked on entry, and the mutators below assign a freshly locked product to a
   * field.
   */
  public Fraction(SumExpr num, SumExpr den) {
      this.numerator = num.lock();
      this.denominator = den.lock();
  }

  /**
   * Addition wraps this fraction as a term of a SumExpression and lets that sum add the operand;
   * the sum is locked before it is returned.
   */
  @Override
  public Operand<?> add(Operand<?> operand) throws ExpressionException {
      SumExpression sumExpr = new SumExpression(this);
      return (Operand<?>) sumExpr.add(operand).lock();
  }

  /**
   * Cases are tested in order and the first match wins; any other operand class throws
   * ExpressionException. A Fraction is cross-multiplied, so (a/b) / (c/d) becomes (a*d)/(b*c),
   * with nothing cancelled until simplify2.
   */
  @Override
  public Operand<?> divide(Operand<?> operand) throws ExpressionException {
      if (operand instanceof SumExpression) {
          return this.multiply(operand.reciprocal());

      } else if (operand instanceof Fraction) {
          Fraction frac = (Fraction) operand;
          SumExpr num = this.numerator.multiplySum(frac.denominator);
          SumExpr den = this.denominator.multiplySum(frac.numerator);
          return new Fraction(num, den).lock();
          
      } else if (operand instanceof SumExpr) {
          return this.divideByPolynomial((SumExpr) operand);

      } else if (operand instanceof Polynomial) {
          return this.divideBy((Polynomial) operand);
      }
      throw new ExpressionException("Incompatible class: " + operand.getClass());
  }

  @Override
  public Operand<?> multiply(Operand<?> operand) throws ExpressionException {
      // A SumExpression operand is asked to multiply by this fraction, so the product is built on
      // the sum's side with the operands swapped.
      if (operand instanceof SumExpression) {
          return operand.multiply(this);

      } else if (operand instanceof Fraction) {
          return this.multiplyByFraction((Fraction) operand);

      } else if (operand instanceof SumExpr) {
          return this.multiplyByPolynomial((SumExpr) operand);

      } else if (operand instanceof Polynomial) {
          return this.multiplyBy((Polynomial) operand);
      }
      throw new ExpressionException("Incompatible class: " + operand.getClass());
  }

  @Override
  public Operand<?> subtract(Operand<?> operand) throws ExpressionException {
      SumExpression sumExpr = new SumExpression(this);
      return (Operand<?>) sumExpr.subtract(operand).lock();
  }

  /**
   * Swapping the already locked parts gives the reciprocal, and the new fraction is locked at once
   * like every other result here.
   */
  @Override
  public Operand<?> reciprocal() {
      Fraction frac = new Fraction(this.denominator, this.numerator);
      return frac.lock();
  }

  /**
   * Applies the quotient rule (n'd - nd')/d^2 with shortcuts: if d' is zero the result is n'/d, or
   * zero when n' is zero too; if only n' is zero it is -(nd')/d^2, skipping the subtraction.
   */
  @Override
  public expr.Expression differentiate(Variable var) throws ExpressionException {
      expr.Expression numDiff = this.numerator.differentiate(var);
      expr.Expression denDiff = this.denominator.differentiate(var);
      if (NumberOps.isZero(denDiff)) {
          if (NumberOps.isZero(numDiff)) {
              return IntNum.ZERO;
          }
          return PolyGcdUtil.toPowerable(numDiff).divide(this.denominator);
      }
      SumExpr den = this.denominator;
      SumExpr den2 = den.multiplySum(den);
      Operand opVal = this.numerator.multiply(PolyGcdUtil.toPowerable(denDiff));
      if (NumberOps.isZero(numDiff)) {
          return opVal.negate().divide(den2);
      }
      return this.denominator.multiply(PolyGcdUtil.toPowerable(numDiff)).subtract(opVal).divide(den2);
  }

  /**
   * A value that PolyGcdUtil.isSimple rejects leaves the fraction returned unchanged; otherwise
   * the value is converted once, substituted into both parts, and the two results are divided so
   * the usual divide rules apply.
   */
  @Override
  public Operand<?> substitute(Variable var, Expression value) throws ExpressionException {
      if (!PolyGcdUtil.isSimple(value)) {
          return this;
      }
      Operand axisValue = PolyGcdUtil.toPowerable(value);
      Operand<?> num = this.numerator.substitute(var, axisValue);
      Operand<?> operand = this.denominator.substitute(var, axisValue);
      return num.divide(operand);
  }

  @Override
  public expr.Expression simplify2() throws ExpressionException {
      if (this.simplified) {
          return this;
      }

      expr.Expression numExpr = this.numerator.simplify2();
      expr.Expression denExpr = this.denominator.simplify2();
      // Two numeric parts are divided numerically after the denominator coerces the numerator to a
      // common number type; a numeric zero numerator over a symbolic denominator gives zero.
      if (numExpr instanceof AbstractNumber) {
          if (denExpr instanceof AbstractNumber) {
              return ((AbstractNumber) denExpr).coerce((AbstractNumber) numExpr).divide2((AbstractNumber) denExpr);
          } else if (NumberOps.isZero(numExpr)) {
              return IntNum.ZERO;
          }
      }

      SumExpr num = PolyGcdUtil.toSum(numExpr);
      SumExpr den;

      // A numeric denominator is divided into the numerator with divideByValue, and the result
      // comes back as a sum, not as a fraction.
      if (denExpr instanceof AbstractNumber) {
          num = num.divideByValue((AbstractNumber) denExpr);
          num.simplified = true;
          return num.lock();
      } else {
          den = PolyGcdUtil.toSum(denExpr);
      }

      // Reduction is tried only when the numerator mentions every variable of the denominator. The
      // gcd is taken in the first variable the denominator's set yields, and each side is replaced
      // by its quotient by that gcd.
      if (PolyGcdUtil.isSingleVariableConstant(den)) {
          Set<VariableRef> varsNum = num.variables();
          Set<VariableRef> varsDen = den.variables();
          if (varsNum.containsAll(varsDen)) {
              VariableRef minVar = varsDen.iterator().next();
              SumExpr gcd = PolyGcdUtil.gcdInVariable(num, den, minVar);
              if (gcd.termCount() > 0) {
                  num = PolyGcdUtil.reducePair(num, gcd)[0];
                  den = PolyGcdUtil.reducePair(den, gcd)[0];
              }
              // A zero max coefficient in the denominator sends the case to divideConstants with
              // the denominator's simplified factor form instead of polynomial division.
              if (NumberOps.isZero(den.maxCoefficient())) {
                  return num.divideConstants(PolyGcdUtil.toFactor(den.simplify2())).simplify2();
              }
              // reducePair returns the quotient at index 0 and the remainder at index 1; a zero
              // remainder means exact division, so (x^2-1)/(x-1) would come back as x+1.
              SumExpr[] reduced = PolyGcdUtil.reducePair(num, den);
              if (NumberOps.isZero(reduced[1])) {
                  SumExpr quotient = reduced[0];
                  quotient.simplified = true;
                  return quotient.lock();
              }

              // Split into the quotient plus the remainder over the denominator.
              if (!NumberOps.isZero(reduced[0])) {
                  // The remainder and the denominator are normalized together before they form the
                  // fraction; a zero quotient skips this block and falls through to the plain
                  // normalized fraction at the end.
                  SumExpression frac = new SumExpression(reduced[0]);
                  SumExpr[] normalized = { reduced[1], den };
                  PolyGcdUtil.normalizePair(normalized);
                  frac = frac.addTerm(new Fraction(normalized[0], normalized[1]));
                  frac.simplified = true;
                  return frac.lock();
              }
          }
      } else {
          // Only with exact coefficients on both sides, poly collects a per-variable amount from
          // the two minBound values, and both sides are multiplied by it. Traced for a denominator
          // bound of 2: a numerator bound of 3 gives -2, 1 gives -1, -1 gives 3, and 0 adds
          // nothing; a denominator bound of -1 gives 1 whatever the numerator holds.
          if (PolyGcdUtil.allCoefficientsExact(num) && PolyGcdUtil.allCoefficientsExact(den)) {
              Set<VariableRef> varsNum = num.variables();
              Set<VariableRef> varsDen = den.variables();
              Polynomial poly = new Polynomial();
              for (VariableRef variable : varsDen) {
                  RealNumber constDen = den.minBound(variable);
                  int signDen = constDen.signum2();
                  if (signDen < 0) {
                      poly = poly.addTerm(variable, constDen.negate2());
                      varsNum.remove(variable);
                  } else if (signDen > 0 && varsNum.contains(variable)) {
                      RealNumber constNum = num.minBound(variable);
                      if (constNum.signum2() < 0) {
                          poly = poly.addTerm(variable, constDen.minusReal(constNum));
                      } else if (constNum.signum2() > 0) {
                          if (constNum.compareTo(constDen) >= 0) {
                              poly = poly.addTerm(variable, constDen.negate2());
                          } else {
                              poly = poly.addTerm(variable, constNum.negate2());
                          }
                      }
                  }
              }
              // After multiplying, the variable sets are read again, so the containsAll test below
              // sees the adjusted sides, not the sets edited in the loop.
              if (poly.getVariables().size() > 0) {
                  num = num.multiplyTerm(poly);
                  den = den.multiplyTerm(poly);
                  varsNum = num.variables();
                  varsDen = den.variables();
              }
              // Same steps as the single-variable case but without the gcd step: divideConstants
              // for a zero max coefficient, an exact quotient, or quotient plus remainder
              // fraction.
              if (varsNum.containsAll(varsDen)) {
                  if (NumberOps.isZero(den.maxCoefficient())) {
                      return num.divideConstants(PolyGcdUtil.toFactor(den.simplify2())).simplify2();
                  }
                  SumExpr[] reduced = PolyGcdUtil.reducePair(num, den);
                  if (NumberOps.isZero(reduced[1])) {
                      SumExpr quotient = reduced[0];
                      quotient.simplified = true;
                      return quotient.lock();
                  }

                  if (!NumberOps.isZero(reduced[0])) {
                      SumExpression frac = new SumExpression(reduced[0]);
                      SumExpr[] normalized = { reduced[1], den };
                      PolyGcdUtil.normalizePair(normalized);
                      frac = frac.addTerm(new Fraction(normalized[0], normalized[1]));
                      frac.simplified = true;
                      return frac.lock();
                  }
              }
          }
      }
      // Every path that did not return above ends here: the pair is normalized together and
      // wrapped in a new fraction flagged as simplified.
      SumExpr[] normalized = { num, den };
      PolyGcdUtil.normalizePair(normalized);
      Fraction rc = new Fraction(normalized[0], normalized[1]);
      rc.simplified = true;
      return rc.lock();
  }

  @Override
  public ValueType type() {
      return ValueType.Number;
  }

  /**
   * Evaluation and limit rendering both hand the numerator and denominator, in that order, to a
   * ProductExpression and return whatever it computes.
   */
  @Override
  public AbstractNumber evaluate(CalcContext ctx) throws ExpressionException {
      ProductExpression product = new ProductExpression(this.numerator, this.denominator);
      return product.evaluate(ctx);
  }

  @Override
  public LimitValue render(LimitPoint point) throws ExpressionException {
      ProductExpression product = new ProductExpression(this.numerator, this.denominator);
      LimitValue value = product.render(point);
      return value;
  }

  /**
   * Structural match of both parts through hasSameTerms; a non-Fraction never matches, even one
   * with the same value.
   */
  @Override
  public boolean equalsExpr(Expression obj) {
      if (!(obj instanceof Fraction)) {
          return false;
      }
      Fraction frac = (Fraction) obj;
      if (this.numerator.hasSameTerms(frac.numerator)
              && this.denominator.hasSameTerms(frac.denominator)) {
          return true;
      } else {
          return false;
      }
  }

  /**
   * Same shape as equalsExpr, but each part is compared with isEquivalent.
   */
  @Override
  public boolean isEquivalent(Expression obj) {
      if (!(obj instanceof Fraction)) {
          return false;
      }
      Fraction frac = (Fraction) obj;
      boolean equal = false;
      if (this.numerator.isEquivalent(frac.numerator) && this.denominator.isEquivalent(frac.denominator)) {
          equal = true;
      }
      return equal;
  }

  @Override
  public boolean equals(Object obj) {
      if (obj instanceof Fraction) {
          return equalsExpr((Expression) obj);
      } else {
          return false;
      }
  }

  /**
   * XOR of the part hashes is symmetric, so a/b and b/a hash alike, and parts with equal hashes
   * give zero.
   */
  @Override
  public int hashCode() {
      int num = this.numerator.hashCode();
      int den = this.denominator.hashCode();
      int hash = num ^ den;
      return hash;
  }

  /**
   * Multiplies only the numerator by a single term. Each mutator here follows one pattern: use
   * this when unlocked or a copy when locked, assign a locked product, and lock the result before
   * returning it.
   */
  public Fraction multiplyBy(Polynomial pol) {
      Fraction copy = copyIfLocked();
      SumExpr product = copy.numerator.multiplyTerm(pol);
      copy.numerator = product.lock();
      return copy.lock();
  }

  public Fraction multiplyByPolynomial(SumExpr pol) throws ExpressionException {
      Fraction copy = copyIfLocked();
      SumExpr product = copy.numerator.multiplySum(pol);
      copy.numerator = product.lock();
      return copy.lock();
  }

  public Fraction multiplyByFraction(Fraction frac) throws ExpressionException {
      Fraction copy = copyIfLocked();
      SumExpr product = copy.numerator.multiplySum(frac.numerator);
      copy.numerator = product.lock();
      product = copy.denominator.multiplySum(frac.denominator);
      copy.denominator = product.lock();
      return copy.lock();
  }

  @Override
  public Fraction negate() {
      Fraction copy = copyIfLocked();
      SumExpr product = copy.numerator.negate();
      copy.numerator = product.lock();
      return copy.lock();
  }

  /**
   * Division multiplies the denominator instead, so (a/b) divided by p becomes a/(b*p),
   * uncancelled.
   */
  public Fraction divideBy(Polynomial pol) {
      Fraction copy = copyIfLocked();
      SumExpr product = copy.denominator.multiplyTerm(pol);
      copy.denominator = product.lock();
      return copy.lock();
  }

  public Fraction divideByPolynomial(SumExpr pol) throws ExpressionException {
      Fraction copy = copyIfLocked();
      SumExpr product = copy.denominator.multiplySum(pol);
      copy.denominator = product.lock();
      return copy.lock();
  }

  public SumExpr getDenominator() {
      return this.denominator;
  }

  public SumExpr getNumerator() {
      return this.numerator;
  }

  /**
   * The copy receives the same numerator and denominator through the constructor and starts with a
   * lock count of zero, so a mutator can edit it in place.
   */
  public Fraction copy() {
      return new Fraction(this.numerator, this.denominator);
  }

  public Fraction copyIfLocked() {
      return (this.lockCount > 0) ? copy() : this;
  }

  /**
   * The count only grows, so once locked a fraction is never modified again by the mutators here.
   */
  @Override
  public Fraction lock() {
      this.lockCount++;
      return this;
  }

  /**
   * 140 is the level format2 compares each part against when deciding on parentheses.
   */
  @Override
  public int precedence() {
      return 140;
  }

  /**
   * A part whose precedence is exactly 140 prints bare left of the slash but in parentheses right
   * of it, keeping the slash readable left to right.
   */
  @Override
  public String format2(boolean all) {
      StringBuilder sb = new StringBuilder();
      if (this.numerator.precedence() >= 140) {
          sb.append(this.numerator.format2(all));
      } else {
          sb.append("(");
          sb.append(this.numerator.format2(all));
          sb.append(")");
      }
      sb.append("/");
      if (this.denominator.precedence() > 140) {
          sb.append(this.denominator.format2(all));
      } else {
          sb.append("(");
          sb.append(this.denominator.format2(all));
          sb.append(")");
      }
      return sb.toString();
  }

  @Override
  public String toString() {
      return format2(false);
  }

  /**
   * Delegates to simplify2, so both entry points share the simplified shortcut.
   */
  @Override
  public app.expression.Expression simplify() throws ExpressionException {
      return simplify2();
  }
}
