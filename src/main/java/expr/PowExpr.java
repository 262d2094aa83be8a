/*
 * Represents a base raised to an exponent and supplies its numeric value, simplified form,
 * derivative, limit and text. Evaluation combines the evaluated operands through powOp. simplify2
 * runs the shared PowSimplifier, which simplifies both operands before folding numbers or
 * rewriting variable and polynomial powers. copyWith receives the derivatives of base and exponent
 * and builds the power-rule or logarithmic form. Limits pass through evaluateBinary into
 * powerSign, which works from the operands' limits and, for indeterminate forms, renders
 * ln(base)*exponent one level deeper.
 */
package expr;

import algebra.Fraction;
import algebra.Lockable;
import algebra.Operand;
import algebra.PolyGcdUtil;
import algebra.Polynomial;
import app.expression.CalcContext;
import app.expression.ExpressionException;
import app.limit.LimitPoint;
import app.limit.LimitValue;
import app.parser.ParseRange;
import calc.numeric.AbstractNumber;
import calc.numeric.IntNum;
import calc.numeric.NumberOps;
import calc.numeric.RationalNum;
import calc.numeric.RealNumber;
import java.math.BigInteger;

public class PowExpr extends BinaryExpression {
   /**
    * Numeric combination is AbstractNumber.power; both evaluate and the numeric folding in
    * PowSimplifier.apply go through it.
    */
   public static final BinaryOperation powOp = new BinaryOperation() {
      @Override
      public AbstractNumber combine(AbstractNumber x, AbstractNumber y) {
         return x.power(y);
      }
   };
   public static final BinaryRule powSimplifier = new PowExpr.PowSimplifier();

   public PowExpr(Expression x, Expression y) {
      super(x, y);
   }

   // Derivative of left^right, given the derivative x of the base and y of the exponent.
   @Override
   protected Expression copyWith(Expression x, Expression y) {
      // Here y is zero, so the power rule applies: right * left^(right-1) * x. When right is a
      // number, right-1 is computed with subtract2(IntNum.ONE), the same operation subOp uses.
      // Otherwise it stays a SubExpr. For right 3 this gives 3*left^2*x; for right 2, left is used
      // bare.
      if (NumberOps.isZero(y)) {
         // Both derivatives are zero, so the power is constant and its derivative is ZERO.
         if (NumberOps.isZero(x)) {
            return IntNum.ZERO;
         } else {
            Expression partialPow;
            if (this.right instanceof AbstractNumber) {
               partialPow = ((AbstractNumber) this.right).subtract2(IntNum.ONE);
            } else {
               partialPow = new SubExpr(this.right, IntNum.ONE);
            }

            // An exponent of one leaves a partial power of zero, so left^1 differentiates to x
            // alone.
            if (NumberOps.isZero(partialPow)) {
               return x;
            } else {
               Expression left;
               if (NumberOps.isOne(partialPow)) {
                  left = this.left;
               } else {
                  left = new PowExpr(this.left, partialPow);
               }

               Product diff = new Product(this.right, left);
               // A base derivative of one, as for a bare variable, adds no factor.
               return NumberOps.isOne(x) ? diff : new Product(diff, x);
            }
         }
      } else if (NumberOps.isZero(x)) {
         // Only the exponent varies: d(left^right) = left^right * ln(left) * y. For the Euler
         // constant as base, ln is one and is left out; when y is one that factor is dropped too.
         if (NumberOps.isOne(y)) {
            return this.left == EulerConstant.INSTANCE ? this : new Product(this, new LnFunction(this.left));
         } else {
            return this.left == EulerConstant.INSTANCE ? new Product(this, y) : new Product(this, new Product(y, new LnFunction(this.left)));
         }
      } else {
         // Both vary: left^right times the sum of x*ProductExpression(right, left) and y*ln(left).
         return new Product(this, new Sum(new Product(x, new ProductExpression(this.right, this.left)), new Product(y, new LnFunction(this.left))));
      }
   }

   /**
    * Computes the limit of leftExpr^rightExpr from x, the base's limit, and y, the exponent's
    * limit, branching on whether the exponent value is zero, finite or infinite. Indeterminate
    * cases are re-rendered at a deeper LimitPoint, but only while the level is below 5.
    */
   public static LimitValue powerSign(LimitValue x, LimitValue y, LimitPoint limitPoint, Expression leftExpr, Expression rightExpr) throws ExpressionException {
      AbstractNumber yv = y.getValue();
      AbstractNumber xv = x.getValue();
      boolean constLeft = true;

      // The base counts as constant when it evaluates in an empty context.
      try {
         // Any ExpressionException from evaluating in an empty context marks the base as not
         // constant.
         leftExpr.evaluate(new CalcContext());
      } catch (ExpressionException e) {
         constLeft = false;
      }

      LimitValue limitVal;
      // Exponent tending to zero: a constant or finite base is powered numerically, while an
      // infinite base is the indeterminate infinity^0 form.
      if (NumberOps.isZero(yv)) {
         if (constLeft) {
            if (x.isZero()) {
               // A constant base whose limit is zero gives ZERO from the right and
               // POSITIVE_INFINITY otherwise.
               return limitPoint.isRight() ? LimitValue.ZERO : LimitValue.POSITIVE_INFINITY;
            }

            // coerce converts the base to the exponent's numeric type so power works on matching
            // types.
            AbstractNumber limit = yv.coerce(xv).power(yv);
            return new LimitValue(limit);
         }

         if (x.isFinite()) {
            AbstractNumber limit = yv.coerce(xv).power(yv);
            return new LimitValue(limit);
         }

         if (x.isInfinite()) {
            // The level guard bounds the recursion; at level 5 or deeper this falls through to
            // NOT_A_NUMBER.
            if (limitPoint.getLevel() < 5) {
               // Takes the limit as exp(lim(ln(base) * exponent)).
               LimitPoint nextPoint = limitPoint.deeper();
               Expression logAnal = new LnFunction(leftExpr);
               Expression expr = new Product(logAnal, rightExpr).simplify2();
               LimitValue logLim = expr.render(nextPoint);
               // Mapping back from the log: a finite L gives e^L, with L equal to one kept as the
               // Euler constant symbol; a range [a, b] gives [e^a, e^b]; negative infinity gives
               // ZERO; anything else, such as positive infinity, is returned as it is.
               if (logLim.isFinite()) {
                  AbstractNumber logVal = logLim.getValue();
                  if (NumberOps.isOne(logVal)) {
                     limitVal = new LimitValue(algebra.Expression.Builder.ofVariable(EulerConstant.INSTANCE));
                  } else {
                     limitVal = new LimitValue(Exp.expFunction.simplifyItem(logVal));
                  }
               } else if (logLim.isLimited()) {
                  RealNumber low = logLim.getLowerLimit();
                  RealNumber high = logLim.getUpperLimit();
                  limitVal = new LimitValue(Exp.expFunction.simplifyItem(low), Exp.expFunction.simplifyItem(high));
               } else if (logLim.isInfinite() && logLim.getSignum() < 0) {
                  limitVal = LimitValue.ZERO;
               } else {
                  limitVal = logLim;
               }

               return limitVal;
            }
         } else if (x.isLimited()) {
            // A base whose limit is a range, under an exponent tending to zero, gives one.
            return new LimitValue(IntNum.ONE);
         } else if (x.isNaN()) {
            return x;
         }

         return LimitValue.NOT_A_NUMBER;
      } else if (y.isFinite()) {
         // testBit(0) false means an even denominator, as in 1/2 or 3/4, so a negative base has no
         // real value. When the base's limit has sign zero, exponentOf supplies the sign from the
         // limit point.
         if (yv instanceof RationalNum && !((RationalNum) yv).getDenominator().testBit(0)) {
            int sign = x.getSignum();
            if (sign == 0) {
               sign = ProductExpression.exponentOf(limitPoint, leftExpr);
            }

            if (sign < 0) {
               return LimitValue.NOT_A_NUMBER;
            }
         }

         if (yv.numericallyEquals(IntNum.ONE)) {
            return x;
         } else if (x.isFinite()) {
            // Base tending to zero under a negative exponent: the exponent is made positive and
            // ProductExpression(ONE, leftExpr) raised to it is rendered instead; for y = -2 that
            // expression is squared, for y = -1 it is used alone.
            if (x.isZero() && y.getSignum() < 0) {
               yv = yv.negate2();
               if (yv.numericallyEquals(IntNum.ONE)) {
                  return (new ProductExpression(IntNum.ONE, leftExpr)).render(limitPoint);
               } else {
                  return (new PowExpr(new ProductExpression(IntNum.ONE, leftExpr), yv)).render(limitPoint);
               }
            } else {
               AbstractNumber limit = yv.coerce(xv).power(yv);
               return new LimitValue(limit);
            }
         } else if (x.isInfinite()) {
            // Infinite base: a negative exponent gives ZERO. Otherwise the growth is raised
            // through evaluateAt, and the infinity's sign flips when the resulting order differs
            // from the base's.
            app.limit.Expression growth = x.getGrowth();
            if (growth != null) {
               if (yv.signum2() < 0) {
                  return LimitValue.ZERO;
               }

               app.limit.Expression powered = growth.evaluateAt(yv);
               if (powered != null) {
                  if (powered.order() != growth.order()) {
                     return LimitValue.ofSignedInfinity(-x.getSignum(), powered);
                  }

                  return LimitValue.ofSignedInfinity(x.getSignum(), powered);
               }
            }

            AbstractNumber limit = yv.coerce(xv).power(yv);
            return new LimitValue(limit);
         } else {
            // A base whose limit is a range or NaN under a finite exponent gives NOT_A_NUMBER.
            return LimitValue.NOT_A_NUMBER;
         }
      } else if (y.isInfinite() && xv instanceof RealNumber) {
         RealNumber xr = (RealNumber) xv;
         IntNum inv = IntNum.ONE;
         // cmp places the base against -1 and cmp2 against 1.
         int cmp = xr.compareTo(inv.negate2());
         int cmp2 = xr.compareTo(inv);
         // For a positive infinite exponent: base < -1 gives NaN; base = -1 oscillates within [-1,
         // 1]; -1 < base < 1 gives ZERO; base = 1 uses the log rewrite; base > 1 gives
         // POSITIVE_INFINITY.
         if (y.getSignum() > 0) {
            if (cmp < 0) {
               return LimitValue.NOT_A_NUMBER;
            }

            if (cmp == 0) {
               return new LimitValue(inv.negate2(), inv);
            }

            if (cmp2 < 0) {
               return LimitValue.ZERO;
            }

            if (cmp2 == 0 && limitPoint.getLevel() < 5) {
               LimitPoint nextPoint = limitPoint.deeper();
               Expression logAnal = new LnFunction(leftExpr);
               Expression expr = new Product(logAnal, rightExpr).simplify2();
               LimitValue logLim = expr.render(nextPoint);
               if (logLim.isFinite()) {
                  AbstractNumber logVal = logLim.getValue();
                  if (NumberOps.isOne(logVal)) {
                     limitVal = new LimitValue(algebra.Expression.Builder.ofVariable(EulerConstant.INSTANCE));
                  } else {
                     limitVal = new LimitValue(Exp.expFunction.simplifyItem(logVal));
                  }
               } else if (logLim.isLimited()) {
                  RealNumber low = logLim.getLowerLimit();
                  RealNumber high = logLim.getUpperLimit();
                  limitVal = new LimitValue(Exp.expFunction.simplifyItem(low), Exp.expFunction.simplifyItem(high));
               } else if (logLim.isInfinite() && logLim.getSignum() < 0) {
                  limitVal = LimitValue.ZERO;
               } else {
                  limitVal = logLim;
               }

               return limitVal;
            }

            return LimitValue.POSITIVE_INFINITY;
         } else if (cmp < 0) {
            return LimitValue.ZERO;
         } else if (cmp == 0) {
            return new LimitValue(inv.negate2(), inv);
         } else if (xr.signum2() < 0) {
            return LimitValue.NOT_A_NUMBER;
         } else if (cmp2 < 0) {
            return LimitValue.POSITIVE_INFINITY;
         } else if (cmp2 == 0 && limitPoint.getLevel() < 5) {
            LimitPoint nextPoint = limitPoint.deeper();
            Expression logAnal = new LnFunction(leftExpr);
            Expression expr = new Product(logAnal, rightExpr).simplify2();
            LimitValue logLim = expr.render(nextPoint);
            if (logLim.isFinite()) {
               AbstractNumber logVal = logLim.getValue();
               if (NumberOps.isOne(logVal)) {
                  limitVal = new LimitValue(algebra.Expression.Builder.ofVariable(EulerConstant.INSTANCE));
               } else {
                  limitVal = new LimitValue(Exp.expFunction.simplifyItem(logVal));
               }
            } else if (logLim.isLimited()) {
               RealNumber low = logLim.getLowerLimit();
               RealNumber high = logLim.getUpperLimit();
               limitVal = new LimitValue(Exp.expFunction.simplifyItem(low), Exp.expFunction.simplifyItem(high));
            } else if (logLim.isInfinite() && logLim.getSignum() < 0) {
               limitVal = LimitValue.ZERO;
            } else {
               limitVal = logLim;
            }

            return limitVal;
         } else {
            return LimitValue.ZERO;
         }
      } else {
         // An exponent whose limit is a range or NaN, or an infinite exponent over a non-real base
         // value, gives NOT_A_NUMBER.
         return LimitValue.NOT_A_NUMBER;
      }
   }

   @Override
   public app.expression.Expression simplify() throws ExpressionException {
      return this.simplify2();
   }

   @Override
   public String format2(boolean forDisplay) {
      String x = this.left.format2(forDisplay);
      String y = this.right.format2(forDisplay);
      int xpri = this.left.precedence();
      // A negative real base has its precedence capped at 150 so it is wrapped, printing (-2)^x
      // rather than -2^x.
      if (this.left instanceof RealNumber && ((RealNumber) this.left).signum2() < 0) {
         xpri = Math.min(150, xpri);
      }

      // The base is wrapped at precedence 180 or lower, so a power as base prints (a^b)^c, while
      // the exponent is wrapped only below 180, so a^(b^c) prints as a^b^c.
      if (xpri <= 180) {
         x = "(" + x + ")";
      }

      if (this.right.precedence() < 180) {
         y = "(" + y + ")";
      }

      return x + "^" + y;
   }

   public PowExpr(Expression x, Expression y, ParseRange r) {
      super(x, y, r);
   }

   @Override
   public Expression simplify2() throws ExpressionException {
      return powSimplifier.apply(this.left, this.right);
   }

   @Override
   public AbstractNumber evaluate(CalcContext sessionCtx) throws ExpressionException {
      return powOp.create(this.left, this.right, sessionCtx);
   }

   @Override
   protected LimitValue evaluateBinary(LimitValue x, LimitValue y, LimitPoint limit) throws ExpressionException {
      return powerSign(x, y, limit, this.left, this.right);
   }

   @Override
   protected Expression create(Expression x, Expression y) {
      return new PowExpr(x, y);
   }

   @Override
   public String getOperator() {
      return "^";
   }

   @Override
   public int precedence() {
      return 180;
   }

   /**
    * apply simplifies both operands and folds purely numeric powers; combine handles every other
    * shape.
    */
   public static final class PowSimplifier extends BinaryRule {
      public PowSimplifier() {
         super(PowExpr.powOp);
      }

      @Override
      public Expression combine(Expression x, Expression y) throws ExpressionException {
         if (y instanceof AbstractNumber) {
            AbstractNumber num = (AbstractNumber) y;
            // Any base to the zero power becomes ONE, and to the first power stays unchanged,
            // before the other rules run.
            if (NumberOps.isZero(num)) {
               return IntNum.ONE;
            }

            if (NumberOps.isOne(num)) {
               return x;
            }

            if (num instanceof RealNumber) {
               RealNumber rnum = (RealNumber) num;
               // A variable raised to a real number becomes a locked polynomial term. A negative
               // exponent stores its absolute value and is converted through reciprocal.
               if (x instanceof VariableRef) {
                  Polynomial result = new Polynomial();
                  if (rnum.signum2() < 0) {
                     // For x^-2 the term x^2 is built and then inverted before locking.
                     return (Expression) result.addTerm((VariableRef) x, rnum.negate2()).reciprocal().lock();
                  }

                  return result.addTerm((VariableRef) x, rnum).lock();
               }

               if (PolyGcdUtil.isSimple(x)) {
                  if (NumberOps.isInteger(rnum)) {
                     BigInteger value = NumberOps.toIntegerValue(rnum).getValue();
                     // Integer powers of simple operands are expanded only when |exponent| <= 20,
                     // which bounds the expansion size. A negative exponent takes the reciprocal of
                     // the positive power.
                     if (Math.abs(value.doubleValue()) <= 20.0D) {
                        // An exponent of -3, for example, raises the operand to 3 through powerOf
                        // and then inverts it.
                        Operand op = PolyGcdUtil.powerOf(PolyGcdUtil.toPowerable(x), Math.abs(value.intValue()));
                        return (Expression) (num.signum2() < 0 ? op.reciprocal() : op).lock();
                     }
                  } else if (rnum.signum2() < 0) {
                     // A non-integer negative exponent on a Fraction keeps a PowExpr with the
                     // exponent made positive after taking the reciprocal.
                     Operand op = PolyGcdUtil.toPowerable(x);
                     if (op instanceof Fraction) {
                        Lockable loc = op.reciprocal();
                        return new PowExpr((Expression) loc.lock(), rnum.negate2());
                     }
                  }
               }
            }
         }

         // Cases not rewritten above stay a PowExpr of the simplified operands.
         return new PowExpr(x, y);
      }

      @Override
      public Expression apply(Expression x, Expression y) throws ExpressionException {
         // Operands are simplified first so the checks below see their reduced forms.
         x = x.simplify2();
         y = y.simplify2();
         // RationalNum exponents are not folded, leaving forms such as 2^(1/2) to combine; the
         // base is coerced to the exponent's numeric type before powering.
         if (x instanceof AbstractNumber && y instanceof AbstractNumber && !(y instanceof RationalNum)) {
            AbstractNumber numb = (AbstractNumber) y;
            AbstractNumber base = numb.coerce((AbstractNumber) x);
            return powOp.combine(base, numb).simplify2();
         } else {
            return this.combine(x, y);
         }
      }
   }
}
