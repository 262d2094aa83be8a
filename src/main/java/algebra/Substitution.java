/*
 * A variable that wraps an expression. Its name is the text of the inner expression, and
 * evaluation, limit rendering, differentiation, formatting and precedence all pass straight to the
 * inner expression. Simplifying or substituting rebuilds the inner expression, then returns it
 * bare when it becomes a variable reference or a number, and wraps it in a new Substitution
 * otherwise. Ordering and hashing look only at the name; sameAs also compares the inner
 * expressions.
 */
package algebra;

import app.expression.CalcContext;
import app.expression.Expression;
import app.expression.ExpressionException;
import app.expression.Variable;
import app.limit.LimitPoint;
import app.limit.LimitValue;
import app.matrix.MatrixOps;
import expr.VariableRef;

/**
 * A variable that stands for an expression substituted in its place.
 */
public class  Substitution extends VariableRef
    {
    protected expr.Expression inner;

    public Substitution(expr.Expression inner)
    {
    // The name is taken from inner.toString(), so two substitutions whose inner expressions print
    // the same get the same name, ordering and hash.
    super(inner.toString(),null);
    this.inner = inner;
    }

    @Override
    public int compareTo(app.expression.Variable other)
    {
    if (other instanceof Substitution)
        return name.compareTo(((Substitution)other).name);
    // Against any other kind of variable, only the kinds are compared, so a Substitution never
    // ties with a non-substitution of a different kind by name.
    return getKind().compareTo(other.getKind());
    }

    @Override
    protected boolean sameAs(app.expression.Variable other)
    {
    return (other instanceof Substitution) && name.equals(((Substitution)other).name)
            && inner.equalsExpr(((Substitution)other).inner);
    }

    @Override
    public app.expression.Expression simplify() throws ExpressionException
    {
    return simplify2();
    }

    @Override
    public boolean isEquivalent(Expression e)
    {
    if (e instanceof Substitution)
        return inner.isEquivalent(((Substitution)e).inner);
    else
        return false;
    }

    @Override
    public expr.Expression substitute(app.expression.Variable var, app.expression.Expression replacement)
        throws ExpressionException
    {
    // Replaces the whole substitution only when var is an equal Substitution, meaning the same
    // name and an equal inner expression.
    if (sameAs(var))
        return MatrixOps.toExpression(replacement);
    else
        {
        expr.Expression temp = inner.substitute(var,replacement);
        // This is a reference check: an unchanged inner expression returns this without
        // simplifying or allocating.
        if (temp == inner)
            return this;
        else
            {
            temp = temp.simplify2();
            if ((temp instanceof VariableRef) || (temp instanceof calc.numeric.AbstractNumber))
                return temp;
            else
                return new Substitution(temp);
            }
        }
    }

    @Override
    public expr.Expression simplify2() throws ExpressionException
    {
    expr.Expression result = inner.simplify2();
    if ((result instanceof VariableRef) || (result instanceof calc.numeric.AbstractNumber))
        return result;
    else
        return new Substitution(result);
    }

    @Override
    public calc.numeric.AbstractNumber evaluate(CalcContext ctx)
        throws ExpressionException
    {
    return inner.evaluate(ctx);
    }

    public expr.Expression getInner()
    {
    return inner;
    }

    @Override
    public Variable.VariableKind getKind()
    {
    return Variable.VariableKind.Substitute;
    }

    @Override
    public int hashCode()
    {
    // Hashing by name alone fits sameAs, since sameAs requires equal names.
    return name.hashCode();
    }

    @Override
    public LimitValue render(LimitPoint point)
    throws ExpressionException
    {
    return inner.render(point);
    }

    @Override
    public expr.Expression differentiate(Variable var)
        throws ExpressionException
    {
    return inner.differentiate(var);
    }

    @Override
    public String format2(boolean plain)
    {
        return inner.format2(plain);
    }

    @Override
    public int precedence()
    {
    return inner.precedence();
    }
}
