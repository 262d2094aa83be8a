/*
 * Represents a numeric coefficient (head) multiplied by an Exponent (tail). It combines with other
 * expressions by building new ProductExpr objects rather than changing this one. The constructor
 * always runs normalize2, so a negative head is stored as its absolute value with the sign moved
 * into the tail. simplify2 collapses the product to zero, to the bare head, or to a number when
 * the tail reduces to one, and otherwise hands it to expr.Product.
 */
package algebra;

import app.expression.ExpressionException;
import calc.numeric.AbstractNumber;
import calc.numeric.IntNum;
import calc.numeric.NumberOps;
import calc.numeric.RealNumber;

public class ProductExpr
   extends Expression {

   /**
    * Combines this expression with another operand.
    */
   @Override public Expression multiply(Expression operand) {
      // Exponent operands merge into the tail, and ProductExpr operands merge both head and tail;
      // anything else falls back to the superclass.
      if (operand instanceof Exponent)
         return multiplyByTail((Exponent) operand);
      if (operand instanceof ProductExpr)
         return multiplyByProduct((ProductExpr) operand);
      return super.multiply(operand);
   }

   /**
    * How to multiply this expression with a simple term.
    */
   @Override public Expression multiplyByValue(AbstractNumber value2) {
      // Only real coefficients fold into the head; other number kinds take the superclass path.
      if (value2 instanceof RealNumber)  {
         return multiplyByCoefficient((RealNumber) value2);
      }
      return super.multiplyByValue(value2);
   }

   @Override public Expression negated() {
      // The head is already non-negative from construction, so negation only needs to flip the
      // tail.
      return new ProductExpr(head, tail.negated()).retain();
   }

   protected RealNumber head;

   protected Exponent tail;

   /** Is this treated as equal to another. */
   @Override public boolean sameAs(Expression operand) {
      // sameAs requires head.structurallyEquals and tail.sameAs, a stricter pairing than matches
      // below, which uses numericallyEquals and tail.matches.
      if (operand instanceof ProductExpr) {
         ProductExpr test = (ProductExpr) operand;
         if (head.structurallyEquals(test.head)) {
            if (tail.sameAs(test.tail)) {
               return true;
            }
         }
      }
      return false;
   }

   /** Is this treated as matching another. */
   @Override public boolean matches(Expression operand) {
      if (operand instanceof ProductExpr) {
         ProductExpr test = (ProductExpr) operand;
         if (head.numericallyEquals(test.head)) {
            if (tail.matches(test.tail)) {
               return true;
            }
         }
      }
      return false;
   }

   @Override public Expression normalize() {
      return new Product(head).multiplyBy(tail.normalize());
   }

   @Override public Expression reciprocal() {
      return new ProductExpr(IntNum.ONE.minusReal(head), tail.reciprocal()).retain();
   }

   protected Expression multiplyByHead(RealNumber value2) {
      return new ProductExpr(head.minusReal(value2), tail).retain();
   }

   /** Keeps the head non-negative by moving its sign into the tail. */
   protected void normalize2() {
      // Example: head -3 with tail t becomes head 3 with tail t.negated(); a zero or positive head
      // is left alone.
      if (head.signum2() < 0) {
         head = head.negate2();
         tail = tail.negated();
      }
   }

   protected Expression multiplyByProduct(ProductExpr operand) {
      return new ProductExpr(head.timesReal(operand.head),
            tail.multiplyExponent(operand.tail)).retain();
   }

   protected Expression multiplyByTail(Exponent value2) {
      return new ProductExpr(head, tail.multiplyExponent(value2)).retain();
   }

   protected Expression multiplyByCoefficient(RealNumber value2) {
      return new ProductExpr(head.timesReal(value2), tail).retain();
   }

   /**
    * The sign step runs after both fields are set, so getHead may not return the value passed in.
    */
   public ProductExpr(RealNumber value2, Exponent exponent) {
      head = value2;
      tail = exponent;
      normalize2();
   }

   @Override public app.expression.Expression simplify()
      throws ExpressionException {
      return simplify2();
   }

   @Override public expr.Expression simplify2()
      throws ExpressionException {
      // A zero head decides the result before the tail is looked at, so the tail is never
      // simplified in that case.
      if (NumberOps.isZero(head))
         return IntNum.ZERO;
      // With no tail factors the product is just the coefficient.
      if (tail.factorCount() == 0)
         return head.simplify2();
      expr.Expression tail2 = tail.simplify2();
      // When the tail reduces to a number, the result is numeric and is built with coerce and
      // multiply2 rather than as a Product.
      if (tail2 instanceof AbstractNumber) {
         return head.coerce((AbstractNumber) tail2).multiply2(head);
      }
      expr.Product result2 = new expr.Product(head, tail2);
      return result2.simplify2();
   }

   @Override public int degree() {
      return head.signum2() * tail.degree();
   }

   @Override public ProductExpr copy() {
      // copy goes through the constructor, but head and tail are already normalized, so the sign
      // step changes nothing.
      return new ProductExpr(head, tail);
   }

   public RealNumber getHead() {
      return head;
   }

   public Exponent getTail() {
      return tail;
   }

   @Override public AbstractNumber toValue()
      throws ExpressionException {
      AbstractNumber result;
      // Any ExpressionException from evaluating the tail propagates unchanged.
      result = head.multiply2(tail.toValue());
      return result;
   }

   @Override public int hashCode() {
      return head.hashCode() ^ tail.hashCode();
   }

   /**
    * Combines this expression with a constant.
    */
   @Override public Expression divideByValue(AbstractNumber operand) {
      if (operand instanceof RealNumber)
         return multiplyByHead((RealNumber) operand);
      return super.divideByValue(operand);
   }

   @Override public int precedence() {
      // With head 1 only the tail is printed, so the tighter 170 applies; any other head prints as
      // head*tail with 130.
      if (NumberOps.isOne(head))
         return 170;
      else
         return 130;
   }

   @Override public String format2(boolean expand) {
      // u counts tail factors. Examples: head 1 with factors prints just the tail; head 3 with
      // factors prints 3*tail; no factors prints the head alone, even when it is 1.
      int u = tail.factorCount();
      String result = "";
      if (! NumberOps.isOne(head) || u == 0) {
         result = head.format2(expand);
         result += u == 0 ? "" : "*";
      }
      if (u != 0) {
         result += tail.format2(expand);
      }
      return result;
   }
}
