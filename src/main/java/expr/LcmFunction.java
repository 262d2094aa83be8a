/*
 * Represents lcm over a list of argument expressions, evaluated as the least common multiple of
 * exactly two integer values. Evaluation computes every argument and converts integer-valued
 * numbers to IntNum through NumberOps. Anything that is still not an IntNum is rejected. simplify2
 * simplifies each argument and evaluates at once when all are IntNum; otherwise it keeps an lcm
 * node over the simplified arguments. Limit rendering and differentiation always throw "Not
 * supported".
 */
package expr;

import app.expression.CalcContext;
import app.expression.ExpressionException;
import app.expression.Variable;
import app.limit.LimitPoint;
import app.limit.LimitValue;
import app.parser.ParseOperation;
import calc.numeric.AbstractNumber;
import calc.numeric.IntNum;
import calc.numeric.NumberOps;
import expr2.ListCall;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class LcmFunction extends ListCall<Expression, AbstractNumber> implements Expression {
    public LcmFunction(List<Expression> args) {
        super("lcm", args);
    }

    @Override
    public app.expression.Expression simplify() throws ExpressionException {
        return simplify2();
    }

    public LcmFunction(List<Expression> args, ParseOperation make) {
        super("lcm", args, make);
    }

    @Override
    public AbstractNumber evaluate(CalcContext ctx) throws ExpressionException {
        // Only two-argument calls evaluate; any other count, or a null list, throws an
        // ExpressionException with no message.
        if (args == null || args.size() != 2) {
            throw new ExpressionException();
        }
        List<AbstractNumber> evArgs = new ArrayList<>(args.size());
        for (Expression expression : args) {
            evArgs.add(expression.evaluate(ctx));
        }
        AbstractNumber arg1 = evArgs.get(0);
        AbstractNumber arg2 = evArgs.get(1);
        // Integer-valued numbers of another kind are converted here so that the IntNum check below
        // accepts them.
        if (NumberOps.isInteger(arg1)) {
            arg1 = NumberOps.toIntegerValue(arg1);
        }
        if (NumberOps.isInteger(arg2)) {
            arg2 = NumberOps.toIntegerValue(arg2);
        }
        if (!(arg1 instanceof IntNum && arg2 instanceof IntNum)) {
            throw new ExpressionException("Expected integer");
        }
        return lcmValue((IntNum) arg1, (IntNum) arg2);
    }

    protected static AbstractNumber lcmValue(IntNum arg1, IntNum arg2) {
        BigInteger value = arg1.getValue();
        BigInteger value2 = arg2.getValue();
        BigInteger gcd = value.gcd(value2);
        // The gcd is zero only when both values are zero, so this guard avoids dividing by zero
        // and defines lcm(0, 0) as 0.
        if (gcd.signum() == 0) {
            return IntNum.ZERO;
        }
        // Dividing before multiplying keeps the intermediate small and exact, e.g. lcm(4, -6): gcd
        // 2, then 4/2*-6 is -12; lcm(0, 5) gives gcd 5 and then 0.
        BigInteger lcm = value.divide(gcd).multiply(value2);
        // The sign depends on the inputs, so it is made positive: the -12 above becomes 12.
        if (lcm.signum() < 0) {
            lcm = lcm.negate();
        }
        return new IntNum(lcm);
    }

    @Override
    public LimitValue render(LimitPoint limit) throws ExpressionException {
        throw new ExpressionException("Not supported");
    }

    @Override
    public Expression differentiate(Variable var) throws ExpressionException {
        throw new ExpressionException("Not supported");
    }

    @Override
    public Expression simplify2() throws ExpressionException {
        boolean numbers = true;
        if (args == null) {
            throw new ExpressionException();
        }
        List<Expression> simpArgs = new ArrayList<>(args.size());
        for (Expression e : args) {
            Expression es = e.simplify2();
            // One non-IntNum argument is enough to keep the call symbolic.
            if (!(es instanceof IntNum)) {
                numbers = false;
            }
            simpArgs.add(es);
        }
        LcmFunction res = new LcmFunction(simpArgs);
        if (numbers) {
            // The null context is passed only when every argument is already an IntNum; with an
            // argument count other than two this still throws from evaluate.
            return res.evaluate(null);
        }
        return res;
    }

    @Override
    public Expression substitute(Variable var, app.expression.Expression expr) throws ExpressionException {
        List<Expression> newArgs = new ArrayList<>(args.size());
        for (Expression arg : args) {
            newArgs.add(arg.substitute(var, expr));
        }
        // The substituted call is built without a ParseOperation.
        return new LcmFunction(newArgs);
    }

    @Override
    public ValueType type() {
        return ValueType.Number;
    }
}
