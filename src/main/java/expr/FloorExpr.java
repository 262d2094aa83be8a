package expr;

import app.expression.ExpressionException;
import app.limit.LimitPoint;
import app.limit.LimitValue;
import app.parser.ParseOperation;
import calc.numeric.AbstractNumber;
import calc.numeric.IntNum;
import calc.numeric.NumberOps;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

/**
 * floor(arg) as a unary operation.
 */
public class FloorExpr extends UnaryOp {
   public static final RoundFunction.RoundMode floorOp = new RoundFunction.RoundMode() {
      @Override
      public BigInteger divideRound(BigInteger a, BigInteger b) {
         // divideAndRemainder truncates toward zero. A negative remainder means the quotient was
         // rounded up, so one is taken off. For example, -7 / 2 gives -3 with remainder -1, which
         // becomes -4.
         BigInteger[] dr = a.divideAndRemainder(b);
         if (dr[1].signum() < 0) {
            dr[0] = dr[0].subtract(BigInteger.ONE);
         }

         return dr[0];
      }

      @Override
      public BigInteger roundToInteger(BigDecimal d) {
         // FLOOR rounding at scale 0 sends -2.5 to -3 and 2.5 to 2.
         return d.setScale(0, RoundingMode.FLOOR).toBigInteger();
      }
   };

   public FloorExpr(Expression arg) {
      super("floor", arg);
   }

   // At an integer, the side from which the operand approaches decides whether the floor drops by one.
   @Override
   protected LimitValue transformTex(LimitValue nl, LimitPoint limit) throws ExpressionException {
      AbstractNumber x = nl.getValue();
      // subtract2(IntNum.ONE) is the operation subOp uses, so the floor taken is of x minus one.
      // This happens when approaching from the right with a falling operand, or from the left with
      // a rising one. For example, an operand reaching 3 from below floors to 2.
      if (NumberOps.isInteger(x)) {
         LimitValue diff = this.operand.differentiate(limit.getVariable()).render(limit);
         if (limit.isRight()) {
            if (diff.getSignum() < 0) {
               return new LimitValue(this.applyNumeric(x.subtract2(IntNum.ONE)));
            }
         } else if (diff.getSignum() > 0) {
            return new LimitValue(this.applyNumeric(x.subtract2(IntNum.ONE)));
         }
      }

      return new LimitValue(this.applyNumeric(x));
   }

   @Override
   protected Expression simplifyOperand(Expression op) throws ExpressionException {
      return op instanceof AbstractNumber ? this.applyNumeric((AbstractNumber) op) : new FloorExpr(op);
   }

   @Override
   protected AbstractNumber applyNumeric(AbstractNumber op) throws ExpressionException {
      return floorOp.simplifyItem(op);
   }

   @Override
   protected Expression wrapOperand(Expression op) {
      return new FloorExpr(op);
   }

   @Override
   protected Expression rebuild(Expression op) throws ExpressionException {
      // Only a zero argument is accepted here; any other argument throws "Cannot derive".
      if (NumberOps.isZero(op)) {
         return IntNum.ZERO;
      } else {
         throw new ExpressionException("Cannot derive");
      }
   }

   public FloorExpr(Expression x, ParseOperation ev) {
      super("floor", x, ev);
   }
}
