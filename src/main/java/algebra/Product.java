package algebra;

import app.expression.ExpressionError;
import app.expression.ExpressionException;
import calc.numeric.AbstractNumber;
import calc.numeric.IntNum;
import calc.numeric.NumberOps;
import calc.numeric.RationalNum;
import calc.numeric.RealNumber;
import expr2.ExpressionEquality;

import java.util.Comparator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 A product expression, such as 12xyz
 */
public class  Product extends Expression
    {
    /**
     * Symbols are ordered and keyed by their text, so distinct Symbol objects with equal text
     * share one entry. This gives keyString and format2 a fixed order.
     */
    protected static final Comparator<expr.AbstractNumber> keyComparator =
    new Comparator<expr.AbstractNumber>()
        {
        @Override
        public int compare(expr.AbstractNumber o1, expr.AbstractNumber o2)
            {
            return o1.toString().compareTo(o2.toString());
            }
        };
    protected SortedMap<expr.AbstractNumber,Expression> symbolPowers = new TreeMap<expr.AbstractNumber,Expression>(keyComparator);
    /**
     * There is at most one radicand per root index. Index 1 is a plain factor, printed in
     * parentheses.
     */
    protected SortedMap<Integer,Expression> rootTerms = new TreeMap<>();
    protected AbstractNumber coefficient = IntNum.ONE;
    
    public Product()
    {
    }

    @Override
    public boolean sameAs(Expression expr2)
    {
    if (expr2 instanceof Product)
        {
        Product other = (Product)expr2;
        // This needs an identical coefficient, while matches accepts one that is only numerically
        // equal.
        return coefficient.structurallyEquals(other.coefficient) && symbolPowers.equals(other.symbolPowers) && rootTerms.equals(other.rootTerms);
        }
    else
        return false;
    }

    @Override
    public boolean matches(Expression e)
    {
    if (e instanceof Product)
        {
        Product other = (Product)e;
        return coefficient.numericallyEquals(other.coefficient) && ExpressionEquality.equalMaps(symbolPowers,other.symbolPowers)
            && ExpressionEquality.equalMaps(rootTerms,other.rootTerms);
        }
    else
        return false;
    }

    /**
     Returns a new expression that is this expression multiplied by the given expression.
     @return A new expression that is this expression multiplied by the given expression
     */
    @Override
    public Expression multiply(Expression expr2)
    {
    return multiplyBy(expr2).retain();
    }

    /**
     Returns an expression that is this expression multiplied by the given value.
     @param r The value by which to multiply
     @return The value of this expression multiplied by the given value
     */
    @Override
    public Expression multiplyByValue(AbstractNumber r)
    {
    Product result = (Product)reduce();
    result.multiplyCoefficient(r);
    return result.retain();
    }

    /**
     Returns the negated value of this expression.
     @return The negated value of this expression
     */
    @Override
    public Expression negated()
    {
    Product result = (Product)reduce();
    result.coefficient = result.coefficient.negate2();
    return result.retain();
    }

    /**
     Returns the reciprocal of this expression.
     @return The reciprocal of this expression
     */
    @Override
    public Expression reciprocal()
    {
    Product result = new Product();
    result.divideByProduct(this);
    return result.retain();
    }

    /**
     Returns a copy of this expression.
     @return A copy of this expression
     */
    @Override
    public Product copy()
    {
    Product result = new Product();
    // The maps are new, but the coefficient and the map values are shared with this product.
    result.coefficient = coefficient;
    result.rootTerms.putAll(rootTerms);
    result.symbolPowers.putAll(symbolPowers);
    return result;
    }

    /**
     Divides this expression by a power of the given symbol.
     @param substitution The symbol
     @param power The power of the symbol
     */
    protected void divideBySymbolPower(expr.AbstractNumber substitution, Expression power)
    {
    // A symbol not yet present is stored with the negated power.
    Expression operand1 = symbolPowers.get(substitution);
    if (operand1 == null)
        symbolPowers.put(substitution,power.negated());
    else
        {
        Expression newValue = operand1.subtract(power);
        symbolPowers.put(substitution,newValue);
        }
    }


    /**
     Divides this expression by the given product.
     @param product The product by which to divide
     */
    protected void divideByProduct(Product product)
    {
    divideCoefficient(product.coefficient);
    for (Map.Entry<expr.AbstractNumber,Expression> entry: product.symbolPowers.entrySet())
        {
        expr.AbstractNumber substitution = entry.getKey();
        Expression power = entry.getValue();
        divideBySymbolPower(substitution,power);
        }
    for (Map.Entry<Integer,Expression> entry: product.rootTerms.entrySet())
        {
        int index = entry.getKey();
        Expression radicand = entry.getValue();
        divideByRoot(radicand,index);
        }
    }

    /**
     Multiplies this expression by a power of the given symbol.
     @param substitution The symbol
     @param power The power of the symbol
     */
    protected void multiplySymbolPower(expr.AbstractNumber substitution, Expression power)
    {
    Expression operand1 = symbolPowers.get(substitution);
    if (operand1 == null)
        symbolPowers.put(substitution,power);
    else
        {
        Expression newValue = operand1.add(power);
        symbolPowers.put(substitution,newValue);
        }
    }

    /**
     Returns the product of this expression and the given expression.
     @param other The expression
     @return The product of this expression and the given expression
     */
    protected Expression multiplyBy(Expression other)
    {
    Expression result;
    if (other instanceof Product) // Product
        {
        result = reduce();
        ((Product)result).multiplyByProduct((Product)other);
        }
    else if (other instanceof Radical) // Radical
        {
        result = ((Product)reduce()).multiplyByPower((Radical)other);
        }
    else if (other instanceof Sum) // Sum
        {
        // The copied sum takes this product into each of its terms, so the result is a Sum.
        result = other.copy();
        ((Sum)result).multiplyAll(retain());
        }
    else if (other instanceof Quotient) // Quotient
        {
        Quotient quot = (Quotient)other;
        // Only the numerator is combined with this product; the denominator is kept as is.
        Expression numerator = multiply(quot.getNumerator());
        result = new Quotient(numerator,quot.getDenominator());
        }
    else 
        {
        // Any other kind becomes a root term of index 1, that is, a plain factor.
        result = reduce();
        ((Product)result).addRootTerm(other,1);
        }
    return result;
    }

    /**
     Returns a value representation of this expression.
     @return A value representation of this expression
     */
    @Override
    public AbstractNumber toValue()
        throws ExpressionException
    {
    AbstractNumber result = coefficient;
    if (symbolPowers.size() > 0)
        {
        for (Map.Entry<expr.AbstractNumber,Expression> entry: symbolPowers.entrySet())
            {
            AbstractNumber value = entry.getValue().toValue();
            result = result.multiply2(((entry.getKey()).getNumber()).power(value));
            }
        }
    if (rootTerms.size() > 0)
        {
        for (Map.Entry<Integer,Expression> entry: rootTerms.entrySet())
            {
            RealNumber power = new calc.numeric.RationalNum(1,entry.getKey());
            result = result.multiply2(power.coerce(entry.getValue().toValue()).power(power));
            }
        }
    return result;
    }

    /**
     Multiplies this expression by the given radical.
     @param rad The radical by which to multiply
     */
    protected Expression multiplyByPower(Radical rad) // Radical
    {
    multiplyCoefficient(rad.coefficient);
    addRootTerm(Builder.ofValue(rad.radicand),rad.index);
    // A numeric exponent goes into the coefficient and an expression exponent is combined as a
    // factor. Anything else raises ExpressionError.
    expr.Expression exponent = rad.exponent.simplify2();
    if (exponent instanceof AbstractNumber)
        {
        multiplyCoefficient((AbstractNumber)exponent);
        return this;
        }
    else if (exponent instanceof Expression)
        return multiplyBy((Expression)exponent);
    else
        throw new ExpressionError("Missing multiply case: " + exponent.getClass());
    }

    /**
     Multiplies a root term into this expression.
     @param operand The radicand of the root term
     @param index1 The root index of the root term
     */
    protected void addRootTerm(Expression operand, int index1)
    {
    // A new index stores the retained radicand. A radicand already at that index is combined with
    // the new one rather than stored beside it.
    Expression operand1 = rootTerms.get(Integer.valueOf(index1));
    if (operand1 == null)
        rootTerms.put(Integer.valueOf(index1),operand.retain());
    else
        {
        Expression newValue = operand1.multiply(operand);
        rootTerms.put(Integer.valueOf(index1),newValue);
        }
    }

    @Override
    public app.expression.Expression simplify()
        throws ExpressionException
    {
    return simplify2();
    }

    protected void multiplyByProduct(Product other)
    {
    multiplyCoefficient(other.coefficient);
    for (Map.Entry<expr.AbstractNumber,Expression> entry : other.symbolPowers.entrySet())
        multiplySymbolPower(entry.getKey(),entry.getValue());
    for (Map.Entry<Integer,Expression> entry : other.rootTerms.entrySet())
        addRootTerm(entry.getValue(),entry.getKey());
    }

    /**
     Returns a string key for this product expression.
     @return A string key for this product expression
     */
    public String keyString()
    {
    // The key holds "symbol^power*" for each symbol, then "radicand_index*" for each root term,
    // and leaves out the coefficient. Products that differ only in coefficient therefore share a
    // key, which is how Sum finds like terms.
    StringBuilder result = new StringBuilder();
    for (Map.Entry<expr.AbstractNumber,Expression> entry: symbolPowers.entrySet())
        {
        expr.AbstractNumber symbol = entry.getKey();
        Expression operand1 = entry.getValue();
        result.append(symbol.toString());
        result.append("^");
        result.append(operand1.toString());
        result.append("*");
        }
    for (Map.Entry<Integer,Expression> entry: rootTerms.entrySet())
        {
        int index = entry.getKey().intValue();
        Expression operand1 = entry.getValue();
        result.append(operand1.toString());
        result.append("_");
        result.append(index);
        result.append("*");
        }
    return result.toString();
    }

    /**
     * A coefficient of -1 prints as "-" only when other factors follow; a bare number prints its
     * coefficient. Exponents with precedence below 180 get parentheses. Index 2 prints as "sqrt(",
     * 3 as "cbrt(", and any other as "root[n](", so index 4 of 5 gives "root[4](5)".
     */
    @Override
    public String format2(boolean plain)
    {
    StringBuilder result = new StringBuilder();
    String coeff = coefficient.format2(plain);
    boolean first;
    if ((symbolPowers.size() == 0) && (rootTerms.size() == 0))
        {
        result.append(coeff);
        first = true;
        }
    else if ("-1".equals(coeff))
        {
        result.append("-");
        first = true;
        }
    else if ("1".equals(coeff)) // A coefficient of 1 is not printed
        first = true;
    else 
        {
        result.append(coeff);
        first = false;
        }
    for (Map.Entry<expr.AbstractNumber,Expression> entry: symbolPowers.entrySet())
        {
        if (first)
            first = false;
        expr.AbstractNumber key = entry.getKey();
        Expression value = entry.getValue();
        result.append(key.format2(plain));
        if (!NumberOps.isOne(value))
            {
            result.append("^"); 
            int prec = value.precedence();
            if (prec < 180) // Lower precedence than a power; add parentheses
                result.append("(");
            result.append(value.format2(plain)); 
            if (prec < 180)
                result.append(")");
            }
        }
    for (Map.Entry<Integer,Expression> entry: rootTerms.entrySet())
        {
        if (first)
            first = false;
        int key = entry.getKey().intValue();
        Expression value = entry.getValue();
        if (key == 1)
            result.append("(");
        else if (key == 2)
            result.append("sqrt(");
        else if (key == 3)
            result.append("cbrt(");
        else
            {
            result.append("root[");
            result.append(key);
            result.append("](");
            }
        result.append(value.format2(plain));
        result.append(")");
        }
    return result.toString();
    }

    /**
     Returns a new expression that is this expression divided by the given value.
     @param r The value by which to divide
     @return This expression divided by r
     */
    @Override
    public Expression divideByValue(AbstractNumber r)
    {
    Product result = (Product)reduce();
    result.divideCoefficient(r);
    return result.retain();
    }

    @Override
    public int precedence()
    {
    // A bare number takes the coefficient's precedence, and a single symbol with coefficient one
    // takes the symbol's. Any other product with symbols is 140, and any root term gives 130.
    if (rootTerms.size() == 0)
        if (symbolPowers.size() == 0)
            return coefficient.precedence();
        else if ((symbolPowers.size() == 1) && (NumberOps.isOne(coefficient)))
            return (symbolPowers.firstKey()).precedence();
        else
            return 140;
    else
        return 130;
    }

    /**
     Returns the simplest equivalent of this expression.
     @return The simplest equivalent of this expression
     */
    @Override
    public expr.Expression simplify2()
        throws ExpressionException
    {
    // The simplest case follows:
    if (NumberOps.isZero(coefficient))
        return IntNum.ZERO;
    if ((symbolPowers.size() == 0) && (rootTerms.size() == 0))
        return coefficient.simplify2();

    // Otherwise, just return a new simplified Expression
    Product result = new Product();
    result.coefficient = coefficient.simplify2();
    int lastRadical = 0;
    AbstractNumber radicand = null;
    int pos = 0;
    // Numeric radicands of index 1 go into the coefficient. Integer or rational radicands are
    // merged into one radicand whose index is the least common multiple of the indices. For 2 and
    // 3 the earlier radicand is raised to 3 and the new one to 2, giving index 6; for 4 and 6 the
    // index is 4*6/2 = 12. Any other radicand keeps its own index.
    for (Map.Entry<Integer,Expression> entry: rootTerms.entrySet())
        {
        int index = entry.getKey().intValue();
        expr.Expression value = entry.getValue().simplify2();
        if ((value instanceof AbstractNumber) && (index == 1))
            {
            AbstractNumber subvalue = (AbstractNumber)value;
            result.coefficient = result.coefficient.multiply2(subvalue);
            continue;
            }
        else if ((value instanceof IntNum) || (value instanceof RationalNum))
            {
            AbstractNumber currnum = (AbstractNumber)value;
            if (radicand == null)
                {
                radicand = currnum;
                lastRadical = index;
                continue;
                }
            else
                {
                // Move all radicals to common index, and combine them
                int common = FactorUtil.gcd(lastRadical,index);
                int factor = index / common;
                if (factor > 1)
                    radicand = radicand.power(new IntNum(index/common));
                factor = lastRadical / common;
                if (factor > 1)
                    currnum = radicand.multiply2(currnum.power(new IntNum(lastRadical/common)));
                else
                    currnum = radicand.multiply2(currnum);
                lastRadical = lastRadical * index / common;
                radicand = currnum;
                }
            }
        else
            result.rootTerms.put(index,PolyGcdUtil.toFactor(value).retain());
        }

    if (radicand != null)
        {
        if (radicand instanceof RationalNum) // 1/(3^(1/2)) => 3^(1/2)/3
            {
            RationalNum rat = (RationalNum)radicand;
            IntNum numer = new IntNum(rat.getNumerator());
            IntNum denom = new IntNum(rat.getDenominator());
            if (lastRadical == 2)
                radicand = numer.timesReal(denom);
            else
                radicand = numer.multiply2(denom.power(new IntNum(lastRadical-1)));
            result.coefficient = result.coefficient.divide2(denom);
            }

        // Get the factors of the radicand
        int factors[] = FactorUtil.primeFactors(radicand);
        if (factors != null)
            {
            int divisor = FactorUtil.commonPower(factors,lastRadical);
            if (divisor > 1)
                {
                AbstractNumber divisor2 = new IntNum(divisor);
                result.coefficient = result.coefficient.multiply2(divisor2);
                for (int i = 0; i < lastRadical; i++)
                    {
                    radicand = radicand.divide2(divisor2);
                    }
                }
            // Try to lower the root index
            if (!NumberOps.isOne(radicand))
                {
                radicand = radicand.simplify2();
                factors = FactorUtil.primeFactors(radicand);
                int indices[] = FactorUtil.exponents(lastRadical);
                boolean modified = false;
                // Each prime of the index is tried once per multiplicity. When hasPrime accepts
                // it, every radicand exponent and the index are divided by that prime. The index
                // array must end with a non-positive entry at a prime position, or this loop does
                // not stop.
                while (true)
                    {
                    int factor = indices[pos];
                    if (factor <= 0)
                        break; // Done with complete index
                    else if (FactorUtil.hasPrime(factors,factor))
                        {
                        for (int i = 1; i < factors.length; i += 2)
                            factors[i] = factors[i] / factor;
                        indices[pos+1]--;
                        lastRadical = lastRadical / factor;
                        modified = true;
                        if (indices[pos+1] > 0)
                            continue; // Can still factor  more of these
                        }
                    // Move to next prime index
                    pos += 2;
                    continue;
                    }
                // Reconstitute radicand if anything has changed
                if (modified)
                    radicand = FactorUtil.fromPrimeFactors(factors,radicand.signum2());
                }
            }

        // A radicand reduced to one drops the root entirely. An index lowered to 1 folds the
        // radicand into the coefficient instead of keeping a root term.
        if (!NumberOps.isOne(radicand))
            {
            AbstractNumber temp = radicand.simplify2();
            if (lastRadical == 1)
                result.coefficient = result.coefficient.multiply2(temp);
            else
                result.addRootTerm(PolyGcdUtil.toFactor(temp),lastRadical);
            }
        }
    result.coefficient = result.coefficient.simplify2();

    // Now look at all the variables in the product
    for (Map.Entry<expr.AbstractNumber,Expression> entry: symbolPowers.entrySet())
        {
        Expression operand = entry.getValue();
        // Symbols raised to a zero power are dropped.
        if (NumberOps.isZero(operand))
            continue;
        expr.AbstractNumber symbol = entry.getKey();
        result.symbolPowers.put(symbol,operand);
        }

    // Coefficient one, no roots and a single symbol to the first power return the symbol itself.
    if (NumberOps.isOne(result.coefficient) && (result.symbolPowers.size() == 1) && (result.rootTerms.size() == 0))
        {
        // If only one variable to the first power, return the variable itself
        if (NumberOps.isOne(result.symbolPowers.get(result.symbolPowers.firstKey())))
            return result.symbolPowers.firstKey();
        }

    return result.retain();
    }

    /**
     Creates a new product with the given coefficient.
     @param value The coefficient
     */
    public Product(AbstractNumber value)
    {
    coefficient = value;
    }

    /**
     Creates a new product consisting of a symbol.
     @param s The symbol
     */
    public Product(expr.AbstractNumber s)
    {
    symbolPowers.put(s,ONE);
    }

    /**
     Creates a new product consisting of a power of a symbol.
     @param s The symbol to which to raise the power
     @param power The power to which to raise the symbol
     */
    public Product(expr.AbstractNumber s, Expression power)
    {
    symbolPowers.put(s,power);
    }

    /**
     Creates a new product consisting of a root of a value.
     @param index The root index
     @param radicand The radicand
     */
    public Product(int index, AbstractNumber radicand)
    {
    // A numeric radicand is wrapped in a Product so that every stored radicand is an Expression.
    rootTerms.put(index,new Product(radicand).retain());
    }

    /**
     Creates a new product consisting of a root of an expression.
     @param index The root index
     @param radicand The radicand
     */
    public Product(int index, Expression radicand)
    {
    rootTerms.put(index,radicand);
    }

    @Override
    public Expression normalize()
    {
    return this;
    }

    @Override
    public int degree()
        {
    return coefficient.signum2();
    }

    /**
     Divides the coefficient of this expression by the given number.
     @param r The number by which to divide
     */
    protected void divideCoefficient(AbstractNumber r)
    {
    coefficient = r.coerce(coefficient).divide2(r);
    }

    /**
     Divides this expression by a root term.
     @param radicand The radicand of the root term
     @param index The root index of the root term
     */
    protected void divideByRoot(Expression radicand, int index)
    {
    // The reciprocal of the radicand is stored under the same index.
    Expression reciprocal = radicand.reciprocal();
    addRootTerm(reciprocal,index);
    }

    public SortedMap<expr.AbstractNumber,Expression> getSymbolPowers()
    {
    return symbolPowers;
    }

    public AbstractNumber getCoefficient()
    {
    return coefficient;
    }

    public SortedMap<Integer,Expression> getRootTerms()
    {
    return rootTerms;
    }

    /**
     Multiplies the coefficient of this expression by the given number.
     @param number The number by which to multiply
     */
    protected void multiplyCoefficient(calc.numeric.AbstractNumber number)
    {
    coefficient = number.coerce(coefficient).multiply2(number);
    }

    @Override
    public int hashCode()
    {
    // The hash covers the same three parts that sameAs compares.
    return coefficient.hashCode() ^ symbolPowers.hashCode() ^ rootTerms.hashCode();
    }
}
