/*
 * The sum node of the expression tree. Numeric evaluation goes through the shared adder, which
 * adds two numbers with add2. Limits are worked out case by case from whether each operand's limit
 * is finite, infinite or a bounded range. Simplification goes through the static SumSimplifier.
 * That simplifier drops numeric zeros, merges radicals with the same describe() text, adds simple
 * polynomial operands, and turns an added negative into a SubExpr. Both simplify and simplify2
 * route to that one simplifier.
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
import calc.numeric.NumberOps;
import expr2.Addition;

/**
 * Sum left + right, printed with "+".
 */
public class Sum extends BinaryExpression implements Addition<Expression, AbstractNumber> {
   /**
    * A single shared instance. The limit code also uses combine directly to shift or add range
    * endpoints.
    */
   public static final BinaryOperation adder = new BinaryOperation() {
      @Override
      public AbstractNumber combine(AbstractNumber x, AbstractNumber y) {
         return x.add2(y);
      }
   };
   /**
    * A static, shared rule. Every Sum simplifies through this same object.
    */
   public static final BinaryRule simplifier = new Sum.SumSimplifier();

   public Sum(Expression x, Expression y) {
      super(x, y);
   }

   public Sum(Expression x, Expression y, ParseRange r) {
      super(x, y, r);
   }

   // Derivative of left + right from the derivatives x and y of the operands.
   @Override
   protected Expression copyWith(Expression x, Expression y) {
      // Dropping a zero side keeps derivative trees small. For x + 5 the derivatives are x′ and 0,
      // so the result is just x′.
      if (NumberOps.isZero(y)) {
         return x;
      } else if (NumberOps.isZero(x)) {
         return y;
      } else {
         return new Sum(x, y);
      }
   }

   @Override
   protected LimitValue evaluateBinary(LimitValue x, LimitValue y, LimitPoint limit) throws ExpressionException {
      AbstractNumber xv = x.getValue();
      AbstractNumber yv = y.getValue();
      // Finite plus finite adds the values, and finite plus an infinity gives that infinity.
      // Finite plus a range shifts both bounds, so 2 + [−1, 1] gives [1, 3].
      if (x.isFinite()) {
         if (y.isFinite()) {
            return x.add(y);
         }
         if (y.isInfinite()) {
            return y;
         }
         if (y.isLimited()) {
            return new LimitValue(adder.combine(xv, y.getLowerLimit()), adder.combine(xv, y.getUpperLimit()));
         }
      } else if (x.isInfinite()) {
         // An infinity absorbs a finite value or a bounded range.
         if (y.isFinite() || y.isLimited()) {
            return x;
         }
         if (y.isInfinite()) {
            // The limit is that of the difference left - (-right), which also adds the growth
            // rates of infinities of the same sign. For -inf + inf the positive side is taken as
            // the minuend: right - (-left).
            if (x.getSignum() < 0 && y.getSignum() > 0) {
               // The negated limit passed in matches the negated operand of the SubExpr, so the
               // values stay paired with their expressions.
               return new SubExpr(this.right, new Negation(this.left)).evaluateBinary(y, x.negate(), limit);
            }
            return new SubExpr(this.left, new Negation(this.right)).evaluateBinary(x, y.negate(), limit);
         }
      } else if (x.isLimited()) {
         if (y.isFinite()) {
            return new LimitValue(adder.combine(x.getLowerLimit(), yv), adder.combine(x.getUpperLimit(), yv));
         }
         if (y.isInfinite()) {
            return y;
         }
         // Ranges add endpoint by endpoint, so [0, 1] + [2, 3] gives [2, 4].
         if (y.isLimited()) {
            return new LimitValue(adder.combine(x.getLowerLimit(), y.getLowerLimit()), adder.combine(x.getUpperLimit(), y.getUpperLimit()));
         }
      }

      // Reached when either limit falls in none of the three kinds handled above.
      return LimitValue.NOT_A_NUMBER;
   }

   @Override
   protected Expression create(Expression x, Expression y) {
      // Builds through withArguments, so overriding withArguments also changes the node built
      // here.
      return withArguments(x, y);
   }

   protected Expression withArguments(Expression x, Expression y) {
      return new Sum(x, y);
   }

   @Override
   public app.expression.Expression simplify() throws ExpressionException {
      return this.simplify2();
   }

   @Override
   public Expression simplify2() throws ExpressionException {
      return simplifier.apply(this.left, this.right);
   }

   @Override
   public AbstractNumber evaluate(CalcContext ctx) throws ExpressionException {
      return adder.create(this.left, this.right, ctx);
   }

   @Override
   public String getOperator() {
      return "+";
   }

   @Override
   public int precedence() {
      return 120;
   }

   public static final class SumSimplifier extends BinaryRule {
      public SumSimplifier() {
         super(Sum.adder);
      }

      @Override
      public Expression combine(Expression x, Expression y) throws ExpressionException {
         // The zero test applies only to numeric operands. A symbolic term that happens to be zero
         // is kept.
         if (y instanceof AbstractNumber && NumberOps.isZero(y)) {
            return x;
         } else if (x instanceof AbstractNumber && NumberOps.isZero(x)) {
            return y;
         }
         // Radicals with the same describe() text add their coefficients.
         if (x instanceof Radical && y instanceof Radical) {
            Radical xr = (Radical) x;
            Radical yr = (Radical) y;
            if (xr.describe().equals(yr.describe())) {
               return xr.addToCoefficient(yr.getCoefficient()).simplify2();
            }
         }
         // Both sides are converted to operands and added there, and the result is simplified
         // again.
         if (PolyGcdUtil.isSimple(x) && PolyGcdUtil.isSimple(y)) {
            Operand<?> xv = PolyGcdUtil.toPowerable(x);
            Operand<?> yv = PolyGcdUtil.toPowerable(y);
            return xv.add(yv).simplify2();
         }
         // x + (-y) and x + (-3) become differences.
         if (y instanceof Negation) {
            return new SubExpr(x, ((Negation) y).getOperand()).simplify2();
         }
         // For example, x + (−3) becomes x − 3 by negating the number.
         if (y instanceof AbstractNumber && ((AbstractNumber) y).signum2() < 0) {
            return new SubExpr(x, ((AbstractNumber) y).negate2());
         }
         // Nothing matched, so a fresh Sum is built from the operands as they are.
         return new Sum(x, y);
      }
   }
}
