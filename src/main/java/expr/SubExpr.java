/*
 * Represents the difference of two expressions and supplies its value, simplified form and limit.
 * Evaluation combines the evaluated operands through subOp, and simplify2 runs the shared
 * SubSimplifier, which drops zeros, merges like radicals and simple polynomial operands, and turns
 * subtraction of negatives into sums. evaluateBinary combines the operands' limits; the
 * infinity-minus-infinity case compares growth descriptions and, failing that, tries several
 * rewrites one LimitPoint level deeper.
 */
package expr;

import algebra.Operand;
import algebra.PolyGcdUtil;
import algebra.Radical;
import app.expression.CalcContext;
import app.expression.ExpressionException;
import app.limit.LimitPoint;
import app.limit.LimitValue;
import app.parser.ParseRange;
import calc.numeric.AbstractNumber;
import calc.numeric.IntNum;
import calc.numeric.NumberOps;
import expr2.Multiplication;

public class SubExpr extends BinaryExpression implements Multiplication<Expression, AbstractNumber> {
   public static final BinaryOperation subOp = new BinaryOperation() {
      @Override
      public AbstractNumber combine(AbstractNumber x, AbstractNumber y) {
         // Numeric difference is computed with subtract2. PowExpr and FloorExpr rely on
         // subtract2(IntNum.ONE) to subtract one.
         return x.subtract2(y);
      }
   };
   public static final BinaryRule subSimplifier = new SubExpr.SubSimplifier();

   public SubExpr(Expression x, Expression y) {
      super(x, y);
   }

   @Override
   protected Expression copyWith(Expression x, Expression y) {
      // Zero operands are dropped: x - 0 stays x and 0 - y becomes Negation(y), so no trivial
      // SubExpr is built.
      if (y instanceof AbstractNumber && NumberOps.isZero(y)) {
         return x;
      } else if (x instanceof AbstractNumber && NumberOps.isZero(x)) {
         return new Negation(y);
      } else {
         return new SubExpr(x, y);
      }
   }

   @Override
   protected LimitValue evaluateBinary(LimitValue x, LimitValue y, LimitPoint limit) throws ExpressionException {
      AbstractNumber xv = x.getValue();
      AbstractNumber yv = y.getValue();
      if (x.isFinite()) {
         if (y.isFinite()) {
            return x.subtract(y);
         }

         if (y.isInfinite()) {
            // Finite minus infinite is infinity of the opposite sign.
            return y.negate();
         }

         if (y.isLimited()) {
            // Subtracting a range swaps its bounds: 5 - [1, 2] gives [3, 4].
            return new LimitValue(subOp.combine(xv, y.getUpperLimit()), subOp.combine(xv, y.getLowerLimit()));
         }
      } else if (x.isInfinite()) {
         if (y.isFinite() || y.isLimited()) {
            // An infinite term outweighs a finite or bounded one.
            return x;
         }

         if (y.isInfinite()) {
            app.limit.Expression xLim = x.getGrowth();
            app.limit.Expression yLim = y.getGrowth();
            LimitValue varAns;
            app.limit.Expression lim;
            if (xLim != null && yLim != null) {
               // Infinity minus infinity: x's growth is compared with y's negated growth; if
               // greater, x is returned, if smaller, y's negated value with negated growth.
               int cmp = xLim.compare(yLim.negate());
               if (cmp > 0) {
                  return x;
               }

               if (cmp < 0) {
                  return new LimitValue(yv.negate2(), yLim.negate());
               }

               // Equal growth: the growth difference is used, and when its order differs from x's,
               // the sign of the value is flipped.
               lim = xLim.subtract(yLim);
               if (lim != null) {
                  if (lim.order() != xLim.order()) {
                     varAns = new LimitValue(xv.negate2(), lim);
                  } else {
                     varAns = new LimitValue(xv, lim);
                  }

                  return varAns;
               }
            }

            // Differing values, as in +infinity - (-infinity), are not indeterminate, so x is
            // returned.
            if (!xv.numericallyEquals(yv)) {
               return x;
            }

            // The remaining attempts run only below level 5; the first renders the simplified
            // difference one level deeper and accepts any result that is not NaN.
            if (limit.getLevel() < 5) {
               LimitPoint next = limit.deeper();
               LimitValue ans = this.simplify2().render(next);
               if (!ans.isNaN()) {
                  return ans;
               }

               // Differences with square roots are rewritten as (a^2 - b^2) / (a + b).
               if (this.left instanceof SquareRootFunction || this.right instanceof SquareRootFunction) {
                  Expression p = this.left instanceof SquareRootFunction ? ((SquareRootFunction) this.left).getOperand() : new Product(this.left, this.left);
                  Expression q = this.right instanceof SquareRootFunction ? ((SquareRootFunction) this.right).getOperand() : new Product(this.right, this.right);
                  Expression numer = new SubExpr(p, q);
                  Expression denom = new Sum(this.left, this.right);
                  ans = (new ProductExpression(numer, denom)).render(next);
                  if (!ans.isNaN()) {
                     return ans;
                  }
               }

               // Next, ProductExpression(right, left) is rendered at the current point: a finite c
               // with 1 - c nonzero gives x times (1 - c), and an infinite c gives x times its
               // negation.
               ans = (new ProductExpression(this.right, this.left)).render(limit);
               if (ans.isFinite()) {
                  varAns = (new LimitValue(IntNum.ONE)).subtract(ans);
                  if (!varAns.isZero()) {
                     return x.multiply(varAns);
                  }
               } else if (ans.isInfinite()) {
                  return x.multiply(ans.negate());
               }

               // Last resort: ProductExpression(ONE, right) minus ProductExpression(ONE, left),
               // combined with ProductExpression(ONE, left*right), rendered one level deeper and
               // returned whatever it yields.
               ProductExpression a1 = new ProductExpression(IntNum.ONE, this.left);
               ProductExpression a2 = new ProductExpression(IntNum.ONE, this.right);
               Expression numer = new SubExpr(a2, a1);
               Expression prod = new Product(this.left, this.right);
               Expression denom = new ProductExpression(IntNum.ONE, prod);
               x = (new ProductExpression(numer, denom)).render(next);
               return x;
            }
         }
      } else if (x.isLimited()) {
         if (y.isFinite()) {
            return new LimitValue(subOp.combine(x.getLowerLimit(), yv), subOp.combine(x.getUpperLimit(), yv));
         }

         if (y.isInfinite()) {
            return y.negate();
         }

         if (y.isLimited()) {
            // Range minus range takes the widest bounds: [1, 2] - [0, 1] gives [0, 2].
            return new LimitValue(subOp.combine(x.getLowerLimit(), y.getUpperLimit()), subOp.combine(x.getUpperLimit(), y.getLowerLimit()));
         }
      }

      // Every other combination, such as a NaN operand or infinity minus infinity once level 5 is
      // reached, gives NOT_A_NUMBER.
      return LimitValue.NOT_A_NUMBER;
   }

   @Override
   protected Expression create(Expression x, Expression y) {
      return new SubExpr(x, y);
   }

   @Override
   public app.expression.Expression simplify() throws ExpressionException {
      return this.simplify2();
   }

   @Override
   public Expression simplify2() throws ExpressionException {
      return subSimplifier.apply(this.left, this.right);
   }

   @Override
   public AbstractNumber evaluate(CalcContext sessionCtx) throws ExpressionException {
      return subOp.create(this.left, this.right, sessionCtx);
   }

   @Override
   public String getOperator() {
      return "-";
   }

   @Override
   public int precedence() {
      return 120;
   }

   public SubExpr(Expression x, Expression y, ParseRange r) {
      super(x, y, r);
   }

   public static final class SubSimplifier extends BinaryRule {
      public SubSimplifier() {
         super(SubExpr.subOp);
      }

      @Override
      public Expression combine(Expression x, Expression y) throws ExpressionException {
         // x - 0 is x, and 0 - y is the simplified negation of y.
         if (y instanceof AbstractNumber && NumberOps.isZero((AbstractNumber) y)) {
            return x;
         } else if (x instanceof AbstractNumber && NumberOps.isZero(x)) {
            return (new Negation(y)).simplify2();
         } else {
            Radical yvr;
            if (x instanceof Radical && y instanceof Radical) {
               yvr = (Radical) x;
               Radical yvr1 = (Radical) y;
               // Radicals with equal describe() text are like terms, so only their coefficients
               // are subtracted.
               if (yvr.describe().equals(yvr1.describe())) {
                  Expression answerR = yvr.subtractFromCoefficient(yvr1.getCoefficient());
                  return answerR.simplify2();
               }
            }

            // Operands accepted by isSimple are subtracted as Operands and the result simplified.
            if (PolyGcdUtil.isSimple(x) && PolyGcdUtil.isSimple(y)) {
               Operand xv = PolyGcdUtil.toPowerable(x);
               Operand yv = PolyGcdUtil.toPowerable(y);
               Operand answerP = xv.subtract(yv);
               return answerP.simplify2();
            } else {
               if (y instanceof Radical) {
                  yvr = (Radical) y;
                  // A Radical of negative degree is added in negated form rather than subtracted.
                  if (yvr.degree() < 0) {
                     return new Sum(x, yvr.negated());
                  }
               }

               // x - (-z) becomes the simplified sum x + z.
               if (y instanceof Negation) {
                  return (new Sum(x, ((Negation) y).getOperand())).simplify2();
               } else {
                  if (y instanceof AbstractNumber) {
                     AbstractNumber yNum = (AbstractNumber) y;
                     // A negative number turns into addition, e.g. x - (-3) becomes x + 3, left
                     // unsimplified.
                     if (yNum.signum2() < 0) {
                        return new Sum(x, yNum.negate2());
                     }
                  }

                  return new SubExpr(x, y);
               }
            }
         }
      }
   }
}
