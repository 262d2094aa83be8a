/*
 * A named variable reference that forwards differentiation, substitution, simplification and
 * evaluation to a wrapped inner expression when there is one. With no inner expression it falls
 * back to itself or to zero, and evaluation reads the session context's result instead. It reports
 * the Fixed kind and builds its matrix template from the inner expression.
 */
package expr;

import app.expression.CalcContext;
import app.expression.Callable2;
import app.expression.ExpressionException;
import app.expression.Variable;
import app.matrix.FixedMatrixVariable;
import app.matrix.MatrixOps;
import app.matrix.MatrixVariable;
import app.parser.ScriptedNode;
import calc.numeric.AbstractNumber;
import calc.numeric.IntNum;

public class DelegatingExpr extends VariableRef {
   /**
    * May be null; each delegating method checks it before forwarding.
    */
   protected Expression inner;

   public DelegatingExpr(String name, app.expression.Expression value, Expression inner, ScriptedNode exprNode) {
      super(name, value, exprNode);
      this.inner = inner;
   }

   @Override
   public Expression differentiate(Variable v) throws ExpressionException {
      return this.inner != null ? this.inner.differentiate(v) : IntNum.ZERO;
   }

   @Override
   public app.expression.Expression simplify() throws ExpressionException {
      return this.simplify2();
   }

   @Override
   public Expression substitute(Variable v, app.expression.Expression e) throws ExpressionException {
      return this.inner != null ? this.inner.substitute(v, e) : this;
   }

   @Override
   public Expression simplify2() throws ExpressionException {
      return this.inner != null ? this.inner.simplify2() : this;
   }

   @Override
   public AbstractNumber evaluate(CalcContext sessionCtx) throws ExpressionException {
      if (this.inner != null) {
         return this.inner.evaluate(sessionCtx);
      } else {
         // Without an inner expression the value is the context's result, which must be a
         // Callable2; anything else, null included, raises "No value".
         app.expression.Expression value = sessionCtx.getResult();
         if (value instanceof Callable2) {
            return ((Callable2) value).asNumber();
         } else {
            throw new ExpressionException("No value");
         }
      }
   }

   @Override
   public MatrixVariable toTemplate() {
      return new FixedMatrixVariable(this.name, this.value, MatrixOps.toMatrix(this.inner));
   }

   @Override
   public Variable.VariableKind getKind() {
      return Variable.VariableKind.Fixed;
   }

   @Override
   public int precedence() {
      // At 200 it is above PowExpr's 180 cutoff, so as a power base it prints without parentheses.
      return 200;
   }
}
