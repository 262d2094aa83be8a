/*
 * Represents the degree-th root of an operand. It keeps the degree and an inverse exponent: a
 * RationalNum 1/degree for an IntNum degree, otherwise a ProductExpression of one and the degree.
 * simplifyOperand tries, in order, trivial degrees and operands, exact radicals, and pulling a
 * perfect-power integer content out of polynomials and sums, and falls back to a new root node.
 * Evaluation and rendering both go through the inverse exponent. Differentiation uses rebuild when
 * that exponent is a RealNumber, and an equivalent PowExpr otherwise.
 */
package expr;

import app.expression.CalcContext;
import app.expression.ExpressionException;
import app.expression.Variable;
import app.limit.LimitPoint;
import app.limit.LimitValue;
import app.parser.ParseOperation;
import algebra.FactorUtil;
import algebra.PolyGcdUtil;
import algebra.Polynomial;
import algebra.ProductExpr;
import algebra.Radical;
import calc.numeric.AbstractNumber;
import calc.numeric.DoubleNum;
import calc.numeric.IntNum;
import calc.numeric.NumberOps;
import calc.numeric.RationalNum;
import calc.numeric.RealNumber;
import expr2.FunctionCall;
import java.math.BigInteger;

public class Root extends UnaryOp {
	protected Expression degree;
	private Expression exponentInv;
	
	/**
	 * Creates a new root expression, given a base and an exponent.
	 * @param base The base expression.
	 * @param degree the numerical degree.
	 */
	public Root(Expression base, Expression degree) {
		// The node name embeds the degree's string form.
		super("root" + degree, base);
		this.degree = degree;
		if (degree instanceof IntNum)
			this.exponentInv = new RationalNum(IntNum.ONE, (IntNum)degree);
		else
			this.exponentInv = new expr.ProductExpression(IntNum.ONE, degree);
	}
	
	public Root(Expression base, Expression degree, ParseOperation parentOp) {
		super("root" + degree, base, parentOp);
		this.degree = degree;
		if (degree instanceof IntNum)
			this.exponentInv = new RationalNum(IntNum.ONE, (IntNum)degree);
		else
			this.exponentInv = new expr.ProductExpression(IntNum.ONE, degree);
	}

	@Override
	protected Expression simplifyOperand(Expression mb) throws ExpressionException {
		// The order of checks matters. Degree one returns the operand before a zero operand is
		// mapped to 0, so a zero operand with degree zero yields 0 and never reaches the
		// degree-zero branch.
		Expression simpDegree = degree.simplify2();
		
		if (NumberOps.isOne(simpDegree))
			return mb;
		if (NumberOps.isZero(mb))
			return IntNum.ZERO; 
		if (NumberOps.isZero(simpDegree) && mb instanceof AbstractNumber) {
			// With degree zero, a numeric operand is compared with one in absolute value: above
			// one gives positive infinity, below one gives zero, and exactly one gives NaN.
			RealNumber absDoub = (RealNumber)AbsFunction.absolute.simplifyItem((AbstractNumber)mb);
			int compAbs = absDoub.compareTo(IntNum.ONE);
			if (compAbs > 0) {
				return DoubleNum.POSITIVE_INFINITY;
			}
			else if (compAbs < 0) {
				return IntNum.ZERO;
			}
			return DoubleNum.NAN;
		}
		if (NumberOps.isOne(mb)) 
			return IntNum.ONE;
		// A real operand with an integer degree becomes a Radical, and that Radical's simplify2
		// produces the result.
		if (mb instanceof RealNumber && simpDegree instanceof IntNum) {
			return new Radical((RealNumber)mb, (IntNum)simpDegree).simplify2();
		}
		if (PolyGcdUtil.isZeroOrConstant(mb) && (simpDegree instanceof IntNum)) {
			// An operand accepted by isZeroOrConstant is split into a head and a tail. The head
			// goes under the radical, and the tail is multiplied in after being raised to the
			// degree.
			ProductExpr polar = PolyGcdUtil.toPolarFactor(mb);
				return new Radical(polar.getHead(), (IntNum)simpDegree)
					.multiply(polar.getTail().raiseToPower((IntNum)simpDegree))
					.simplify2();
		}
		if (mb instanceof Radical && simpDegree instanceof IntNum) {
			Radical rad = (Radical)mb;
			if (rad.getCoefficient() instanceof RealNumber)
				return rad.raiseToPower((IntNum)simpDegree).simplify2();
		}

		if (mb instanceof algebra.Polynomial && simpDegree instanceof IntNum) {
			Polynomial nom = (Polynomial)mb;
			// For a polynomial, the integer that gcdWithFactor gives for its constant is factored.
			// If some de above 1 has a deg-th power dividing it, the polynomial is divided by de
			// deg times and de moves outside. For 12 with degree 2, rootFactor gives 2, the
			// polynomial is divided by 2 twice, and the result is 2 times the root of what
			// remains.
			BigInteger d = PolyGcdUtil.gcdWithFactor(null, nom.getConstant());
			if (d != null && !d.equals(BigInteger.ONE)) {
				int deg = ((IntNum)simpDegree).getValue().intValue();
				int de = rootFactor(new IntNum(d), deg);
				if (de > 1) {
					IntNum deg2 = new IntNum(de);
					for (int i = 0; i < deg; i++) {
						nom = nom.divideByFactor(deg2);
					}
					return new expr.Product(deg2, wrapOperand(nom));
				}
			}
		}
		else if (mb instanceof algebra.SumExpr && simpDegree instanceof IntNum) {
			algebra.SumExpr nom = (algebra.SumExpr)mb;
			// Sums take the same path, using contentOf as the integer to draw out.
			BigInteger d = algebra.PolyGcdUtil.contentOf(nom);
			if (d != null && !d.equals(BigInteger.ONE)) {
				int deg = ((IntNum)simpDegree).getValue().intValue();
				int de = rootFactor(new IntNum(d), deg);
				if (de > 1) {
					IntNum deg2 = new IntNum(de);
					for (int i = 0; i < deg; i++) {
						nom = nom.divideByValue(deg2);
					}
					return new expr.Product(deg2, wrapOperand(nom));
				}
			}
		}
		
		// Reference equality here means no step changed anything, so this node is returned instead
		// of a copy.
		if (mb == operand && simpDegree == degree) {
			return this;
		}
		else return makeRoot(mb, simpDegree);
	}
	
	@Override
	protected Expression wrapOperand(Expression inner) {
		// The stored degree, not a simplified one, picks the square-root, cube-root or general
		// node.
		if (degree.isEquivalent(IntNum.TWO)) 
			return new SquareRootFunction(inner);
		else if (degree.isEquivalent(IntNum.THREE)) 
			return new CubeRootFunction(inner);
		else
			return new Root(inner, degree);		
	}

	@Override
	protected LimitValue transformTex(LimitValue innerTex, LimitPoint point)
			throws ExpressionException {
		throw new ExpressionException();
	}

	@Override
	protected AbstractNumber applyNumeric(AbstractNumber op)
			throws ExpressionException {
		throw new ExpressionException();
	}

	@Override
	public AbstractNumber evaluate(CalcContext context) throws ExpressionException {
		return evaluateRoot(operand.evaluate(context), context);
	}

	public Expression getDegree() {
		return degree;
	}
	
	protected AbstractNumber evaluateRoot(AbstractNumber mb, CalcContext context) throws ExpressionException {
		// The operand is passed through the evaluated exponent's coerce before power is applied.
		AbstractNumber inv = exponentInv.evaluate(context);
		mb = inv.coerce(mb);
		return mb.power(inv);
	}

	// Largest integer whose deg-th power divides mb; factors holds (prime, exponent) pairs.
	protected int rootFactor(AbstractNumber mb, int deg) {
		int[] factors = FactorUtil.factorize(mb);
		// Each prime's exponent is divided by deg, and the prime is multiplied into d that many
		// times. For 72 = 2^3 * 3^2 with deg 2, each prime contributes once, giving d = 6, and 36
		// divides 72. With no factors or a deg of zero or less, the result is 1.
		int d = 1;
		if (factors != null && deg > 0) {
			for (int i = 0; i < factors.length; i+=2) {
				int c = factors[i+1] / deg;
				if (c > 0) {
					int f = factors[i];
					for (int j = 0; j < c; j++) {
						d = d * f;
					}
					factors[i+1] -= c*deg;
				}
			}
		}
		return d;
	}

	protected Expression makeRoot(Expression mb, Expression deg) {
		if (deg.isEquivalent(IntNum.TWO)) 
			return new SquareRootFunction(mb);
		else if (deg.isEquivalent(IntNum.THREE)) 
			return new CubeRootFunction(mb);
		else
			return new Root(mb, deg);
	}

	@Override
	protected boolean isEqualTo(FunctionCall<?, ?> func) {
		// Equality needs degrees equal by equalsExpr, while similarity below only needs
		// isEquivalent.
		return (func instanceof Root)
				&& super.isEqualTo(func)
				&& degree.equalsExpr(((Root)func).getDegree());
	}

	@Override
	protected boolean isSimilarTo(FunctionCall<?, ?> func) {
		return (func instanceof Root)
				&& super.isSimilarTo(func)
				&& degree.isEquivalent(((Root)func).getDegree());
	}

	@Override
	public LimitValue render(LimitPoint point) throws ExpressionException {
		LimitValue mbTex = operand.render(point);
		LimitValue nTex = exponentInv.render(point);
		return PowExpr.powerSign(mbTex, nTex, point, operand, exponentInv);
	}

	@Override
	public Expression differentiate(Variable obj) throws ExpressionException {
		app.expression.Expression mb = operand;
		if (mb == null) 
			throw new ExpressionException();
		// With a real inverse exponent, the operand's derivative is passed to rebuild, which
		// supplies the outer factor of the chain rule.
		if (exponentInv instanceof RealNumber) {
			return rebuild(((Expression)mb).differentiate(obj));
		}
		PowExpr powerOf = new PowExpr(operand, exponentInv);
		return powerOf.differentiate(obj);
	}
	
	@Override
	public String format2(boolean tex) {
		return "root[" + degree.format2(tex) + "](" + operand.format2(tex) + ")";
	}

	@Override
	protected Expression rebuild(Expression inner) {
		if (NumberOps.isZero(inner))
			return IntNum.ZERO;
		// The cast needs exponentInv to be a RealNumber, which differentiate checks before calling
		// rebuild. nNom is the operand raised to inv-1.
		RealNumber inv = (RealNumber)exponentInv;
		Expression nNom = new PowExpr(operand, inv.minusReal(IntNum.ONE));
		Expression dNom;
		// The outer factor depends on whether inv is above, below or equal to one. For degree 2,
		// inv is 1/2, so the below-one branch pairs inv with the operand raised to 1/2.
		int compInv = inv.compareTo(IntNum.ONE);
		if (compInv > 0)
			dNom = new Product(exponentInv, nNom);
		else if (compInv < 0)
			dNom = new ProductExpression(exponentInv, new PowExpr(operand, IntNum.ONE.minusReal(inv)));
		else
			dNom = exponentInv;
		// A derivative of exactly one returns the outer factor alone, and any other derivative is
		// multiplied by it.
		if (NumberOps.isOne(inner)) {
			return dNom;
		}
		else {
			return new Product(dNom, inner);
		}
	}
}
