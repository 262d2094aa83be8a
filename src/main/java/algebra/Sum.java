package algebra;

import app.expression.ExpressionException;
import calc.numeric.AbstractNumber;
import calc.numeric.IntNum;
import calc.numeric.NumberOps;
import calc.numeric.RationalNum;
import expr2.ExpressionEquality;

import java.util.ArrayList;
import java.util.List;

/**
 * A symbolic sum of product and quotient terms.
 */
public class  Sum extends Expression
    {
    protected List<Expression> terms = new ArrayList<>();

    public Sum()
    {
    }

    /**
     Adds a new quotient term to this sum.
     @param term The new term to add
     @param negate If true, the term should be subtracted from this sum
     */
    private void addTerm(Quotient term, boolean negate)
    {
    if (negate)
        terms.add(term.negated());
    else
        terms.add(term);
    }

    /**
     Adds a new product term to this sum, merging it into a like term if one exists.
     @param other The new term to add
     @param negate If true, the other term should be subtracted from this sum
     */
    private void mergeTerm(Product other, boolean negate)
    {
    String compare = other.keyString();
    // Like terms are found by keyString, which leaves out the coefficient. Only the first matching
    // Product is merged, and it is replaced in place so term order is kept. Quotients are never
    // merged; addTerm always appends.
    for (int i = 0; i < terms.size(); i++)
        {
        Expression c = terms.get(i);
        if (c instanceof Product)
            {
            Product prod = (Product)c;
            if (prod.keyString().equals(compare))
                {
                prod = (Product)prod.reduce();
                calc.numeric.AbstractNumber coefficient = other.getCoefficient();
                if (negate)
                    {
                    prod.coefficient = coefficient.coerce(prod.coefficient).subtract2(coefficient);
                    }
                else
                    prod.coefficient = coefficient.coerce(prod.coefficient).add2(coefficient);
                terms.set(i,prod.retain());
                return;
                }
            }
        }
    if (negate)
        terms.add(other.negated());
    else
        terms.add(other);
    }

    @Override
    public boolean sameAs(Expression expr2)
    {
    if (expr2 instanceof Sum)
        {
        Sum other = (Sum)expr2;
        // Terms are compared in list order, so the same terms in a different order are not the
        // same.
        return (this == other) || (terms.equals(other.terms));
        }
    else
        return false;
    }

    @Override
    public boolean matches(Expression e)
    {
    if (e instanceof Sum)
        {
        Sum other = (Sum)e;
        return ((this == other) || ExpressionEquality.equalLists(terms,other.terms));
        }
    else
        return false;
    }

    /**
     Returns an expression that is this expression multiplied by the given expression.
     @return An expression that is this expression multiplied by the given expression
     */
    @Override
    public Expression multiply(Expression expr2)
    {
    Sum result = (Sum)reduce();
    result.multiplyAll(expr2);
    return result.retain();
    }

    /**
     Returns the negated value of this expression.
     @return The negated value of this expression
     */
    @Override
    public Expression negated()
    {
    Sum result = new Sum();
    for (Expression part: terms)
        result.terms.add(part.negated());
    return result.retain();
    }

    /**
     Returns the reciprocal of this expression.
     @return The reciprocal of this expression
     */
    @Override
    public Expression reciprocal()
    {
    if (terms.size() == 0)
        return Builder.ofValue(new RationalNum(1,0));
    else if (terms.size() == 1)
        return terms.get(0).reciprocal();
    else
        return new Quotient(ONE,this).retain();
    }

    /**
     Returns the degree of this expression.
     @return The degree of the single term, or 0
     */
    @Override
    public int degree()
    {
    if (terms.size() == 0)
        return 0;
    else if (terms.size() == 1)
        return terms.get(0).degree();
    else
        return 0;
    }

    /**
     Returns the difference of this expression and the given expression.
     @param other The expression to subtract
     @return The difference of this expression and the given expression
     */
    @Override
    public Expression subtract(Expression other)
    {
    Sum result = (Sum)reduce();
    result.accumulate(other,true);
    return result.retain();
    }

    /**
     Adds a new expression to this sum, maintaining normalized form in the process.
     @param other The new expression to add
     @param subtract If TRUE, other should be subtracted from this sum
     */
    void accumulate(Expression other, boolean subtract)
    {
    if (other instanceof Product)
        {
        Product monom = (Product)other;
        mergeTerm(monom,subtract);
        }
    else if (other instanceof Sum)
        {
        Sum sum = (Sum)other;
        for (Expression operand: sum.getTerms())
            accumulate(operand,subtract);
        }
    else if (other instanceof Quotient)
        {
        Quotient quot = (Quotient)other;
        addTerm(quot,subtract);
        }
    else
        {
        // Any other kind is first turned into a term through an empty Product, then dispatched
        // again.
        Expression term = new Product().multiply(other);
        accumulate(term,subtract);
        }
    }

    @Override
    public Sum copy()
    {
    Sum result = new Sum();
    // This is a shallow copy: the new list holds the same term objects.
    result.terms.addAll(terms);
    return result;
    }

    /**
     Multiplies every term of this summation by the given factor.
     @param factor The factor by which each term should be multiplied
     */
    protected void multiplyAll(Expression factor)
    {
    // A term whose result is a Sum is spliced in place of the original term. The index then skips
    // the spliced parts: with [a,b], if a yields 3 parts the list becomes [p0,p1,p2,b] and i moves
    // from 0 to 2, so the loop's increment lands on b. If the Sum has no parts, i drops by one, so
    // the term that slid into slot i is still visited.
    for (int i = 0; i < terms.size(); i++)
        {
        Expression term = terms.get(i).multiply(factor);
        if (term instanceof Product)
            terms.set(i,term);
        else if (term instanceof Sum)
            {
            terms.remove(i);
            Sum sum = (Sum)term;
            List<Expression> parts = sum.getTerms();
            for (int j = 0; j < parts.size(); j++)
                terms.add(i+j,parts.get(j));
            i += parts.size()-1;
            }
        else if (term instanceof Quotient)
            {
            terms.set(i,term);
            }
        else
            terms.set(i,term);
        }
    }

    /**
     Returns the sum of this expression and the given expression.
     @param other The expression
     @return The sum of this expression and the given expression
     */
    @Override
    public Expression add(Expression other)
    {
    Sum result = (Sum)reduce();
    result.accumulate(other,false);
    return result.retain();
    }

    /**
     Returns the value of this expression.
     @return The value of this expression
     */
    @Override
    public calc.numeric.AbstractNumber toValue()
        throws ExpressionException
    {
    calc.numeric.AbstractNumber result = calc.numeric.IntNum.ZERO;
    for (Expression term: terms)
        result = result.add2(term.toValue());
    // An empty sum evaluates to zero.
    return result;
    }

    @Override
    public app.expression.Expression simplify()
        throws ExpressionException
    {
    return simplify2();
    }

    @Override
    public String format2(boolean plain)
    {
    if (terms.size() == 0)
        return "0";
    else if (terms.size() == 1)
        return terms.get(0).format2(plain);
    else
        {
        StringBuilder result = new StringBuilder();
        for (Expression operand: terms)
            {
            String temp = operand.format2(plain);
            // A "+" goes only between terms whose text does not already start with a minus sign.
            // For example, "x" and "-2y" give "x-2y".
            if ((result.length() != 0) && (temp.startsWith("-") == false))
                result.append("+");
            result.append(temp);
            }
        return result.toString();
        }
    }

    @Override
    public int precedence()
    {
    // An empty sum prints as "0" and so binds like a number. A single term keeps its own
    // precedence. Several terms give 120, lower than any Product case.
    if (terms.size() == 0)
        return 200;
    else if (terms.size() == 1)
        return terms.get(0).precedence();
    else
        return 120;
    }

    /**
     Returns an expression that is the simplest equivalent of this expression.
     @return An expression that is the simplest equivalent of this expression
     */
    @Override
    public expr.Expression simplify2()
        throws ExpressionException
    {
    if (terms.size() == 0)
        return IntNum.ZERO;
    else if (terms.size() == 1)
        return terms.get(0).simplify2();
    else
        {
        // Zero terms are dropped and numeric terms fold into one constant. All quotients combine
        // pairwise into one quotient. If a combination stops being a quotient, it becomes an
        // ordinary term and collecting starts again. The constant and then the quotient are
        // appended after the other terms.
        Sum result = new Sum();
        AbstractNumber constant = IntNum.ZERO;
        Quotient quotient = null;
        for (Expression operand: terms)
            {
            expr.Expression value = operand.simplify2();
            if (NumberOps.isZero(value))
                continue;
            if (value instanceof AbstractNumber)
                constant = constant.add2((AbstractNumber)value);
            else
                {
                Expression term = PolyGcdUtil.toFactor(value);
                if (term instanceof Quotient)
                    {
                    if (quotient == null) // Collect all quotients into one quotient
                        quotient = (Quotient)term;
                    else
                        {
                        Quotient other = (Quotient)term;
                        // Combine the two quotients into one
                        Expression temp = PolyGcdUtil.toFactor(quotient.crossMultiply(other).simplify2());
                        if (temp instanceof Quotient)
                            quotient = (Quotient)temp;
                        else
                            {
                            result.accumulate(temp,false);
                            quotient = null;
                            }
                        }
                    }
                else
                    result.accumulate(term,false);
                }
            }

        if (!NumberOps.isZero(constant))
            result.accumulate(PolyGcdUtil.toFactor(constant),false);
        if (quotient != null)
            result.accumulate(quotient,false);

        // An empty result becomes zero and a single surviving term is returned unwrapped.
        if (result.terms.size() == 0)
            return IntNum.ZERO;
        else if (result.terms.size() == 1)
            return result.terms.get(0);
        else
            return result.retain();
        }
    }

    public Sum(Expression ... vetor)
    {
    for (Expression value: vetor)
        terms.add(value);
    }

    @Override
    public Expression normalize()
    {
    return this;
    }

    public List<Expression> getTerms()
    {
    // The live list is returned, so changes made by the caller alter this sum.
    return terms;
    }

    public int termCount()
    {
    return terms.size();
    }

    @Override
    public int hashCode()
    {
    return terms.hashCode();
    }
}
