/*
 * Holds a sum of Polynomial terms in an ordered list and implements Operand arithmetic, limits,
 * differentiation, substitution and formatting over it. Sharing is managed by a lock counter:
 * lock() increments it, and each changing method first calls copyOnWrite, which copies a locked
 * sum and otherwise edits and returns the receiver itself. Terms are locked as they enter a sum.
 * simplify2 merges terms with the same variable signature, drops zero sums, orders the rest by
 * descending coefficient sum and returns a locked, flagged result. Operands of other kinds are
 * routed by class to SumExpression or Fraction.
 */
package algebra;

import app.expression.CalcContext;
import app.expression.ExpressionException;
import app.expression.Expression.ValueType;
import app.expression.Variable;
import app.limit.LimitPoint;
import app.limit.LimitValue;
import calc.numeric.AbstractNumber;
import calc.numeric.IntNum;
import calc.numeric.NumberOps;
import calc.numeric.RealNumber;
import expr.VariableRef;
import expr2.ExpressionEquality;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SumExpr
   implements expr.Expression, Operand<SumExpr> {
   
   /**
    * ZERO is locked at creation, so every copyOnWrite-based method returns a new sum instead of
    * changing the shared instance.
    */
   public final static SumExpr ZERO = new SumExpr().lock(); 

   /**
    * Is this treated as equal to another. 
    */
   @Override public boolean equalsExpr(app.expression.Expression operand) {
      if (operand instanceof SumExpr) {
         // Compares term lists with List.equals, so the same terms in a different order are not
         // equal; hashCode uses the same list.
         return terms.equals(((SumExpr) operand).terms);
      } else {
         return false;
      }
   }

   public SumExpr divideByValue(AbstractNumber value2) {
      List<Polynomial> newTerms = new ArrayList<Polynomial>();
      for (Polynomial poly : terms) {
         // Builds a fresh unlocked sum from each term's divideByFactor result, leaving this sum
         // untouched whatever its lock state.
         newTerms.add(poly.divideByFactor(value2));
      }
      return new SumExpr(newTerms);
   }

   public Set<VariableRef> variables() {
      Set<VariableRef> result = new HashSet<VariableRef>();
      for (Polynomial poly : terms) {
         // Union of every term's variables; render uses its size to decide whether its
         // single-variable fallback applies.
         result.addAll(poly.getVariables());
      }
      return result;
   }

   protected LimitValue combineRanges(LimitValue result,
         LimitValue range, LimitPoint point) throws ExpressionException {
      // Adds one term's limit to the running total, chosen by the kinds of the two values. Finite
      // plus finite adds. An infinite value beside a finite or bounded one is kept. A bounded
      // range is shifted or widened by the other side's value or bounds. Combinations not handled
      // below fall through to NOT_A_NUMBER.
      AbstractNumber r1 = result.getValue();
      AbstractNumber r2 = range.getValue();
      if (result.isFinite()) {
         if (range.isFinite()) {
            return result.add(range);
         } else
         if (range.isInfinite()) {
            return range;
         } else
         if (range.isLimited()) {
            return new LimitValue(r1.add2(range.getLowerLimit()),
                  r1.add2(range.getUpperLimit()));
         }
      } else
      if (result.isInfinite()) {
         if (range.isFinite() || range.isLimited()) {
            // a bounded range keeps the infinite result
            return result;
         } else
         if (range.isInfinite()) {
            // Two infinities: when both carry growth expressions, the faster-growing one decides.
            // Equal growth tries adding the expressions, and if that changes the order, the sign
            // of r1 is flipped.
            app.limit.Expression expr1 = result.getGrowth();
            app.limit.Expression expr2 = range.getGrowth();
            if (expr1 != null && expr2 != null) {
               int difference = expr1.compare(expr2);
               if (difference > 0) {
                  return result;
               } else
               if (difference < 0) {
                  return range;
               }
               // attempt to add expressions
               app.limit.Expression result2 = expr1.add(expr2);
               if (result2 != null) {
                  if (result2.order() != expr1.order()) {
                     return new LimitValue(r1.negate2(), result2);
                  }
                  return new LimitValue(r1, result2);
               }
            }
            // Without a usable growth sum, infinities with numerically equal values keep the
            // running result; any other pair ends as NOT_A_NUMBER.
            if (r1.numericallyEquals(r2)) {
               return result;
            }
         }
      } else
      if (result.isLimited()) {
         if (range.isFinite()) {
            return new LimitValue(result.getLowerLimit().add2(r2),
                  result.getUpperLimit().add2(r2));
         } else
         if (range.isInfinite()) {
            return range;
         } else
         if (range.isLimited()) {
            return new LimitValue(
                  result.getLowerLimit().plusReal(range.getLowerLimit()),
                  result.getUpperLimit().plusReal(range.getUpperLimit()));
         }
      }
      return LimitValue.NOT_A_NUMBER;
   }

   public RealNumber maxBound(Variable var) {
      // An empty sum leaves result null here, which is replaced by zero below.
      RealNumber result = null;
      for (Polynomial term : terms) {
         RealNumber test = term.coefficientOf(var);
         if (result == null) {
            result = test;
         } else if (test.compareTo(result) > 0) {
            result = result.coerceReal(test);
         } else {
            result = test.coerceReal(result);
         }
      }
      if (result == null) {
         result = IntNum.ZERO;
      }
      return result;
   }

   public RealNumber minBound(VariableRef var) {
      // Unlike maxBound, an empty sum returns null from this method.
      RealNumber result = null;
      for (Polynomial term : terms) {
         RealNumber test = term.coefficientOf(var);
         if (result == null) {
            result = test;
         } else if (test.compareTo(result) < 0) {
            result = result.coerceReal(test);
         } else {
            result = test.coerceReal(result);
         }
      }
      return result;
   }

   /**
    * Divides every term by var^value2.
    */
   public SumExpr divideByVariable(VariableRef var, RealNumber value2) {
      SumExpr result = copyOnWrite();
      for (int i = 0; i < result.terms.size(); i++) {
         Polynomial test = result.terms.get(i);
         test = test.subtractTerm(var, value2);
         // Each rewritten term is locked on the way back in, as every stored term is.
         result.terms.set(i, test.lock());
      }
      return result;
   }

   /**
    * Multiplies the constant of every term by an expression.
    */
   public SumExpr applyExpression(Expression expression) {
      // When this sum is unlocked, the terms are replaced in place and this same object is
      // returned.
      SumExpr result = copyOnWrite();
      for (int i = 0; i < result.terms.size(); i++) {
         result.terms.set(i, result.terms.get(i).multiplyConstant(expression).lock());
      }
      return result;
   }

   /**
    * Multiplies every term by var^exponent.
    */
   public SumExpr addTerm(VariableRef var, RealNumber exponent) {
      SumExpr result = copyOnWrite();
      for (int i = 0; i < result.terms.size(); i++) {
         result.terms.set(i, result.terms.get(i).addTerm(var, exponent).lock());
      }
      return result;
   }

   /**
    * Divides the constant of every term by an expression.
    *  
    * @param expression the divisor
    * @return new expression with modified operands
    */
   public SumExpr divideConstants(Expression expression) {
      SumExpr result = copyOnWrite();
      for (int i = 0; i < result.terms.size(); i++) {
         Polynomial test = result.terms.get(i);
         test = test.divideConstant(expression);
         result.terms.set(i, test.lock());
      }
      return result;
   }

   /**
    * Combines every term with an expression.
    */
   public SumExpr subtractExpr(Expression expression) {
      SumExpr result = copyOnWrite();
      for (int i = 0; i < result.terms.size(); i++) {
         Polynomial test = result.terms.get(i);
         test = test.divideConstant(expression);
         result.terms.set(i, test.lock());
      }
      return result;
   }

   /**
    * multiplies all terms inside with a term.
    */
   public SumExpr multiplyTerm(Polynomial other) {
      SumExpr result = copyOnWrite();
      for (int i = 0; i < result.terms.size(); i++) {
         Polynomial test = result.terms.get(i);
         test = test.multiplyPolynomial(other);
         result.terms.set(i, test.lock());
      }
      return result;
   }

   /**
    * multiplies all terms inside with another sum.
    * @throws ExpressionException if the product has too many members
    */
   public SumExpr multiplySum(SumExpr other) throws ExpressionException {
      // Guards the size of the full cross product: 101 terms times 100 terms is 10100 and throws,
      // while 100 times 100 is allowed.
      if (termCount() * other.termCount() > 10000) {
         throw new ExpressionException("Too many members");
      }
      List<Polynomial> newTerms = new ArrayList<Polynomial>();
      for (Polynomial term1 : terms) {
         for (Polynomial term2 : other.terms) {
            // Works on a copy of term1 because it is reused for every term2. Like terms are not
            // combined here; simplify2 does that.
            Polynomial result = term1.copy().multiplyPolynomial(term2);
            newTerms.add(result);
         }
      }
      return new SumExpr(newTerms);
   }

   /**
    * multiplies all terms with a number
    */
   public SumExpr multiplyByValue(AbstractNumber value) {
      SumExpr result = copyOnWrite();
      for (int i = 0; i < result.terms.size(); i++) {
         Polynomial test = result.terms.get(i);
         test = test.multiplyByFactor(value);
         result.terms.set(i, test.lock());
      }
      return result;
   }

   @Override public SumExpr negate() {
      SumExpr result = copyOnWrite();
      for (int i = 0; i < result.terms.size(); i++) {
         Polynomial test = result.terms.get(i);
         test = test.negate();
         result.terms.set(i, test.lock());
      }
      return result;
   }

   /**
    * Merges a term into the map, combining it with a term of the same
    * variables and dropping the entry when the sum becomes zero.
    */
   protected void addTermTo(Map<String, Polynomial> result,
         expr.Expression test) throws ExpressionException {
      // Zero terms are skipped before conversion, so they never create a map entry.
      if (NumberOps.isZero(test)) {
         return;
      }
      Polynomial conv = PolyGcdUtil.toTerm(test);
      // describeTerms is the grouping key, so terms with equal keys are like terms whose constants
      // add. Example: 2x then 3x leaves one entry with constant 5; 2x then -2x removes the entry.
      String key = conv.describeTerms();
      if (! result.containsKey(key)) {
         result.put(key, conv);
      } else {
         Polynomial test2 = result.get(key);
         expr.Expression sum = test2.constant.add(conv.constant).simplify2();
         if (!NumberOps.isZero(sum)) {
            // Copies before setting the constant, so the polynomial already in the map, which may
            // be shared, is not altered.
            test2 = test2.copy();
            test2.constant = PolyGcdUtil.toFactor(sum);
            result.put(key, test2);
         } else {
            result.remove(key);
         }
      }
   }

   /**
    * returns the degree of the sum.
    * 
    * @return degree of the sum
    */
   public int leadingDegree() {
      // An empty sum reports degree 0; otherwise only the first term in list order is consulted.
      if (terms.size() == 0) {
         return 0;
      }
      
      Polynomial first = terms.get(0);
      return first.getDegree();
   }

   /**
    * subtracts a polynomial from the sum.
    * 
    * @param poly polynomial to subtract
    */
   public SumExpr subtractTerm(Polynomial poly) {
      SumExpr result = copyOnWrite();
      // Appends the negated term without merging it with any like term; duplicates remain until
      // simplify2.
      result.terms.add(poly.negate().lock());
      return result;
   }

   /**
    * adds a polynomial to the sum.
    * 
    * @param poly polynomial to add
    */
   public SumExpr addTerm(Polynomial poly) {
      SumExpr result = copyOnWrite();
      result.terms.add(poly.lock());
      return result;
   }

   /**
    * subtracts a sum from this sum.
    * 
    * @param sum sum to subtract
    */
   public SumExpr subtractSum(SumExpr sum) {
      SumExpr result = copyOnWrite();
      // Subtracting an unlocked sum from itself would append to the list being iterated, which
      // ArrayList rejects with ConcurrentModificationException; copyTerms gives the result its own
      // list.
      if (result == sum) {
         result = copyTerms();
      }
      for (Polynomial poly : sum.getTerms()) {
         result.terms.add(poly.negate().lock());
      }
      return result;
   }
   
   /**
    * adds a sum to this sum.
    * 
    * @param sum sum to add
    */
   public SumExpr addSum(SumExpr sum) {
      SumExpr result = copyOnWrite();
      if (result == sum) {
         // copy so the list being read is not the one being extended
         result = copyTerms();
      }
      for (Polynomial poly : sum.getTerms()) {
         result.terms.add(poly.lock());
      }
      return result;
   }

   @Override public app.expression.Expression simplify() throws ExpressionException {
      return simplify2();
   }

   @Override public boolean equals(Object obj) {
      if (obj instanceof SumExpr) {
         // Delegates to equalsExpr, which agrees with hashCode since both are based on the terms
         // list.
         return equalsExpr((app.expression.Expression) obj);
      } else {
         return false;
      }
   }

   public RealNumber maxCoefficient() {
      RealNumber result = IntNum.ZERO;
      for (Polynomial poly : terms) {
         RealNumber test = poly.sumCoefficients();
         if (test.compareTo(result) > 0) {
            result = result.coerceReal(test);
         } else {
            result = test.coerceReal(result);
         }
      }
      return result;
   }

   @Override public Operand<?> subtract(Operand<?> operand)
         throws ExpressionException {
      // SumExpression and Fraction operands are handled by wrapping this sum in a SumExpression;
      // operands of any class other than the four listed throw.
      if (operand instanceof SumExpression) {
         SumExpression expr = new SumExpression(this);
         return expr.subtract(operand);
      } else if (operand instanceof Fraction) {
         SumExpression expr = new SumExpression(this);
         return expr.subtract(operand);
      } else if (operand instanceof SumExpr) {
         return subtractSum((SumExpr) operand);
      } else if (operand instanceof Polynomial) {
         return subtractTerm((Polynomial) operand);
      } else {
         throw new ExpressionException(
            "Incompatible class: " + operand.getClass());
      }
   }

   public SumExpr substituteTerms(VariableRef var, RealNumber value2) {
      SumExpr result = copyOnWrite();
      for (int i = 0; i < result.terms.size(); i++) {
         Polynomial test = result.terms.get(i);
         test = test.subtractTerm(var, value2);
         result.terms.set(i, test.lock());
      }
      return result;
   }

   @Override public Operand<?> add(Operand<?> operand)
         throws ExpressionException {
      if (operand instanceof SumExpression) {
         SumExpression expr = (SumExpression) operand;
         // Here the SumExpression operand receives this sum through addMonomial, rather than
         // wrapping this sum as subtract does.
         return expr.addMonomial(this);
      } else if (operand instanceof Fraction) {
         SumExpression expr = new SumExpression(this);
         return expr.addTerm((Fraction) operand);
      } else if (operand instanceof SumExpr) {
         return addSum((SumExpr) operand);
      } else if (operand instanceof Polynomial) {
         return addTerm((Polynomial) operand);
      } else {
         throw new ExpressionException(
            "Incompatible class: " + operand.getClass());
      }
   }

   @Override public Operand<?> multiply(Operand<?> operand)
         throws ExpressionException {
      if (operand instanceof SumExpression) {
         // Mixed products are handed to the other operand's own multiply, with this sum as the
         // argument.
         return operand.multiply(this);
      } else if (operand instanceof Fraction) {
         return operand.multiply(this);
      } else if (operand instanceof SumExpr) {
         return multiplySum((SumExpr) operand);
      } else if (operand instanceof Polynomial) {
         return multiplyTerm((Polynomial) operand);
      } else {
         throw new ExpressionException(
            "Incompatible class: " + operand.getClass());
      }
   }

   @Override public boolean isEquivalent(app.expression.Expression target) {
      if (target instanceof SumExpr) {
         SumExpr expr = (SumExpr) target;
         return ExpressionEquality.equalLists(terms, expr.terms);
      } else {
         return false;
      }
   }

   @Override public Operand<?> divide(Operand<?> operand)
         throws ExpressionException {
      if (operand instanceof SumExpression) {
         // Division by a SumExpression becomes multiplication by its reciprocal.
         Operand<?> reciprocal = operand.reciprocal();
         return multiply(reciprocal);
      } else if (operand instanceof Fraction) {
         Fraction factor = (Fraction) operand;
         // this / (n/d) is built as (d*this)/n; Fraction takes the numerator first, as reciprocal
         // shows with 1 over this.
         SumExpr denom1 = factor.denominator.multiplySum(this);
         return new Fraction(denom1, factor.numerator);
      } else if (operand instanceof SumExpr) {
         return new Fraction(this, ((SumExpr) operand));
      } else if (operand instanceof Polynomial) {
         // A single polynomial divisor is wrapped into a one-term sum to form the denominator.
         return new Fraction(this, new SumExpr(((Polynomial) operand)));
      } else {
         throw new ExpressionException(
            "Incompatible class: " + operand.getClass());
      }
   }

   @Override public LimitValue render(LimitPoint point)
         throws ExpressionException {
      // Starts from a zero limit and folds each term's limit in with combineRanges, stopping at
      // the first NaN.
      LimitValue result = LimitValue.ZERO;
      for (Polynomial poly : terms) {
         LimitValue range = poly.render(point);
         result = combineRanges(result, range, point);
         if (result.isNaN()) {
            break;
         }
      }
      if (result.isNaN()) {
         // NaN fallback, used only for a single variable: at plus infinity the sign of maxBound
         // picks the infinity, and a zero sign leaves NaN.
         if (variables().size() == 1) {
            double value = NumberOps.toDouble(point.getValue());
            AbstractNumber maxCoefficient = maxBound(point.getVariable());
            if (value == Double.POSITIVE_INFINITY) {
               int direction = maxCoefficient.signum2(); 
               if (direction > 0) {
                  return LimitValue.POSITIVE_INFINITY;
               } else if (direction < 0) {
                  return LimitValue.NEGATIVE_INFINITY;
               }
            } else if (value == Double.NEGATIVE_INFINITY) {
               if (NumberOps.isInteger(maxCoefficient)) {
                  if (maxCoefficient.signum2() > 0) {
                     IntNum intCoeff = NumberOps.toIntegerValue(maxCoefficient);
                     // At minus infinity, only positive whole coefficients are decided. Odd ones
                     // give minus infinity and even ones plus infinity. For example, 3 gives
                     // NEGATIVE_INFINITY and 2 gives POSITIVE_INFINITY.
                     if (intCoeff.getValue().testBit(0)) {
                        return LimitValue.NEGATIVE_INFINITY;
                     } else {
                        return LimitValue.POSITIVE_INFINITY;
                     }
                  }
               }
            }
         }
         termCount();
      }
      return result;
   }

   @Override public expr.Expression differentiate(Variable var)
         throws ExpressionException {
      // An empty sum differentiates to integer zero, but a non-empty sum whose terms all
      // differentiate to zero returns the empty SumExpr built below.
      if (termCount() == 0) {
         return IntNum.ZERO;
      }
      Operand<?> result = new SumExpr();
      for (Polynomial term : terms) {
         expr.Expression diff = term.differentiate(var);
         if (NumberOps.isZero(diff)) {
            continue;
         } else {
            // Each nonzero derivative is converted to an Operand and accumulated through add, so
            // the class of the result follows the add dispatch.
            Operand<?> convertTerm = PolyGcdUtil.toPowerable(diff);
            result = result.add(convertTerm);
         }
      }
      return result;
   }

   @Override public String format2(boolean longFormat) {
      StringBuilder result = new StringBuilder();
      for (Polynomial term : terms) {
         String text = term.format2(longFormat);
         // A plus sign goes only between terms whose text doesn't already begin with a minus:
         // terms 2x and -3 give 2x-3, and an empty sum prints 0.
         if (result.length() > 0 && !text.startsWith("-")) {
            result.append("+");
         }
         result.append(text);
      }
      if (result.length() == 0) {
         result.append("0");
      }
      return result.toString();
   }

   @Override public Operand<?> substitute(Variable variable,
         app.expression.Expression simple) throws ExpressionException {
      // A substitute that isn't simple leaves the sum unchanged, and this object is returned.
      if (PolyGcdUtil.isSimple(simple)) {
         Operand<?> conv = PolyGcdUtil.toPowerable(simple);
         // The converted substitute is locked once and shared by every term's substitute call.
         simple = (app.expression.Expression) conv.lock();
         Operand<?> result = new SumExpr();
         for (Polynomial term : terms) {
            result = result.add(term.substitute(variable, simple));
         }
         return result;
      } else {
         return this;
      }
   }

   /**
    * indicates the standard order of precedence.
    */
   @Override public int precedence() {
      // An empty sum, printed as 0, gets 200; several terms get the sum's 120; a single term keeps
      // its own precedence.
      if (terms.size() == 0) {
         return 200;
      }
      else if (terms.size() > 1) {
         return 120;
      } else {
         return terms.get(0).precedence();
      }
   }

   @Override public expr.Expression simplify2() throws ExpressionException {
      // The flag is set only on results built below, so an already simplified sum returns itself
      // at once.
      if (simplified) {
         return this;
      }
      if (termCount() == 0) {
         return IntNum.ZERO;
      } else if (termCount() == 1) {
         // A single term skips merging, so it bypasses addTermTo's zero check and goes straight to
         // its own simplify2.
         Polynomial poly = terms.get(0);
         return poly.simplify2();
      } else {
         Map<String, Polynomial> result = 
            new LinkedHashMap<String, Polynomial>();
         for (Polynomial term : terms) {
            expr.Expression test = term.simplify2();
            addTermTo(result, test);
         }
         // Every term was zero or cancelled, for example x plus -x.
         if (result.size() == 0) {
            return IntNum.ZERO;
         } else if (result.size() == 1) {
            Polynomial poly = result.values().iterator().next();
            return poly.simplify2();
         } else {
            // The map values keep first-seen order until sorted; sorting and flagging happen while
            // the new sum is not yet shared, and only then is it locked.
            SumExpr sum = new SumExpr(result.values());
            sum.sortTerms();
            sum.simplified = true;
            return sum.lock();
         }
      }
   }

   @Override public AbstractNumber evaluate(CalcContext context)
         throws ExpressionException {
      // Adds term values starting from integer zero, so an empty sum evaluates to 0.
      AbstractNumber result = IntNum.ZERO;
      for (Polynomial poly : terms) {
         result = result.add2(poly.evaluate(context));
      }
      return result;
   }
   
   public SumExpr() {
      terms = new ArrayList<Polynomial>();
   }
   
   /**
    * Set only by simplify2 on its merged result; copies made by copyTerms start with it unset.
    */
   protected boolean simplified;
   
   /**
    * Counts lock() calls; a nonzero count makes copyOnWrite copy. Nothing in this class decrements
    * it.
    */
   protected int lockCount;

   /**
    * Order matters for equals, hashCode, formatting and leadingDegree.
    */
   protected List<Polynomial> terms;

   public SumExpr(Polynomial poly) {
      terms = new ArrayList<Polynomial>();
      // Terms are locked as they enter, here and in the collection constructor.
      terms.add(poly.lock());
   }

   @Override public Operand<?> reciprocal() {
      // Builds 1 over this sum as a Fraction whose numerator is a one-term sum holding the
      // constant 1.
      Polynomial one = new Polynomial(IntNum.ONE);
      return new Fraction(new SumExpr(one), this);
   }

   public boolean hasSameTerms(SumExpr other) {
      return terms.equals(other.terms);
   }

   public List<Polynomial> getTerms() {
      // Returns the live list rather than a copy, so changes made through it bypass copyOnWrite.
      return terms;
   }

   public SumExpr(Collection<Polynomial> list) {
      terms = new ArrayList<Polynomial>();
      for (Polynomial poly : list) {
         terms.add(poly.lock());
      }
   }

   @Override public SumExpr lock() {
      lockCount++;
      return this;
   }

   public SumExpr copyOnWrite() {
      // Example: a fresh sum with count 0 is changed in place; after lock(), any change yields a
      // new sum with count 0 that shares the same locked terms.
      return lockCount > 0 ? copyTerms() : this;
   }

   public int termCount() {
      return terms.size();
   }

   protected static final Comparator<Polynomial> TERM_ORDER = 
      new Comparator<Polynomial>() {
         // Sorts by descending sum of coefficients, so sums 5 and 2 put 5 first. Equal sums or a
         // failed comparison give 0, and because Collections.sort is stable, those terms keep
         // their order.
         @Override public int compare(Polynomial poly1, Polynomial poly2) {
            try {
               int result = poly1.sumCoefficients().compareChecked(
                  poly2.sumCoefficients());
               if (result != 0) {
                  return -result;
               }
            } catch (ExpressionException exc) {
            }
            return 0;
         }
      };

   protected SumExpr sortTerms() {
      Collections.sort(terms, TERM_ORDER);
      return this;
   }

   public SumExpr copyTerms() {
      // The copy has its own list, lockCount 0 and simplified false; the terms themselves are
      // shared and locked again.
      return new SumExpr(terms);
   }

   @Override public int hashCode() {
      return terms.hashCode();
   }

   @Override public String toString() {
      return format2(false);
   }

   @Override public ValueType type() {
      return ValueType.Number;
   }
}
