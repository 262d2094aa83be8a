package algebra;

import app.expression.ExpressionException;
import app.expression.Variable;

/**
 * T is the implementing type itself, so negate() keeps the exact type. The binary operations and
 * reciprocal() return Operand<?> because their result may be of another kind. SumExpr.divide, for
 * example, returns a Fraction.
 */
public interface Operand<T extends Operand<T>> 
   extends expr.Expression, Lockable<Operand<T>> {

   /**
    * Combines this expression with an operand by subtraction.
    * @param operand   operand to subtract from this expression
    * @return new operation coupling this object and the operand
    * @throws ExpressionException
    */
   public Operand<?> subtract(Operand<?> operand) 
      throws ExpressionException;

   /**
    * Negates an expression.
    */
   public T negate();

   /**
    * Combines this expression with an operand by division.
    * @param operand   operand to do division by
    * @return new operation coupling this object and the operand
    */
   public Operand<?> divide(Operand<?> operand) 
      throws ExpressionException;

   /**
    * Combines this expression with an operand by multiplication.
    * @param operand   operand to do multiplication by
    * @return new operation coupling this object and the operand
    */
   public Operand<?> multiply(Operand<?> operand) 
      throws ExpressionException;

   /**
    * Combines this expression with an operand by addition.
    * @param operand   operand to add to this expression
    * @return new operation coupling this object and the operand
    */
   public Operand<?> add(Operand<?> operand) 
      throws ExpressionException;

   /**
    * Substitutes a variable by some simple expression.
    * @param variable   variable to substitute
    * @param simple     simple expression to substitute
    * @return new expression with modified operands
    */
   public Operand<?> substitute(
      Variable variable, app.expression.Expression simple) 
      throws ExpressionException;

   /**
    * Returns the reciprocal of this operand.
    */
   public Operand<?> reciprocal() 
      throws ExpressionException;
}
