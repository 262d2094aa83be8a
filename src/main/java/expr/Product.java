/*
 * Represents multiplication of two expressions, covering simplification, numeric evaluation,
 * differentiation and limit evaluation. Simplification runs through the Simplifier rule: it tries
 * numeric identities, gathers numeric factors, handles radicals, multiplies simple powerable terms
 * and distributes over sums and differences before leaving a plain product. Limit evaluation in
 * evaluateBinary sorts each factor into finite, infinite or bounded-range cases and uses growth
 * expressions to settle zero times infinity. It falls back to derivatives one level deeper, up to
 * level 5, and finally decides infinite results by sign. The hidden and alternate flags affect
 * only how the operator prints and how tightly it binds.
 */
package expr;

import algebra.Exponent;
import algebra.PolyGcdUtil;
import algebra.Radical;
import app.expression.CalcContext;
import app.expression.ExpressionException;
import app.limit.LimitPoint;
import app.limit.LimitValue;
import app.parser.ParseRange;
import app.parser.SymbolTable;
import calc.numeric.AbstractNumber;
import calc.numeric.ComplexValue;
import calc.numeric.IntNum;
import calc.numeric.NumberOps;
import calc.numeric.RealNumber;
import expr2.Comparison;

/**
 * Multiplication of two expressions; the operator may be implied, a dot or a times sign.
 */
public class Product extends BinaryExpression implements Comparison<Expression,AbstractNumber> {
	/**
	 * Numeric core for evaluate and for the interval bounds below; it multiplies two numbers with
	 * multiply2.
	 */
	public static final BinaryOperation multiplier = new BinaryOperation() {
		@Override
		public AbstractNumber combine(AbstractNumber a, AbstractNumber b) {
			return a.multiply2(b);
		}
	};
	public static final BinaryRule simplifier = new Simplifier();
	public static final class Simplifier extends BinaryRule {
		public Simplifier() {
			super(multiplier);
		}

		@Override
		public Expression combine(Expression a, Expression b) throws ExpressionException {
			if (b instanceof AbstractNumber) {
				if (NumberOps.isOne(b)) {
					return a;
				}
				if (NumberOps.isZero(b)) {
					return IntNum.ZERO;
				}
				// A numeric b next to a product that already holds a numeric factor is merged with
				// that factor, with the numeric part kept on the left: (2·x)·3 is rebuilt as
				// Product(Product(2, 3) simplified, x).
				if (a instanceof Product) {
					final Product prod = (Product) a;
					if (prod.left instanceof AbstractNumber) {
						return new Product(new Product(prod.left, b).simplify2(), prod.right);
					}
					if (prod.right instanceof AbstractNumber) {
						return new Product(new Product(prod.right, b).simplify2(), prod.left);
					}
				}
				// A radical absorbs a real factor directly through multiplyByValue.
				if (a instanceof Radical && b instanceof RealNumber) {
					Radical rad = (Radical) a;
					return rad.multiplyByValue((RealNumber)b).simplify2();
				}
			}
			if (a instanceof AbstractNumber) {
				if (NumberOps.isOne(a)) {
					return b;
				}
				if (NumberOps.isZero(a)) {
					return IntNum.ZERO;
				}
				if (b instanceof Product) {
					final Product prod = (Product) b;
					if (prod.left instanceof AbstractNumber) {
						return new Product(new Product(prod.left, a).simplify2(), prod.right);
					}
					if (prod.right instanceof AbstractNumber) {
						return new Product(new Product(prod.right, a).simplify2(), prod.left);
					}
				}
				if (b instanceof Radical) {
					Radical rad = (Radical) b;
					if (a instanceof RealNumber) {
						return rad.multiplyByValue((RealNumber)a).simplify2();
					}
					// A number that is not real is taken as a complex value. A zero imaginary part
					// multiplies the radical by the real part, and a zero real part multiplies by
					// the imaginary unit and then by the imaginary part.
					ComplexValue cpl = (ComplexValue) a;
					if (NumberOps.isZero(cpl.getImaginary())) {
						return rad.multiplyByValue(cpl.getReal()).simplify2();
					}
					if (NumberOps.isZero(cpl.getReal())) {
						return rad.multiply(Exponent.IMAGINARY).multiplyByValue(cpl.getImaginary()).simplify2();
					}
				}
			}
			// When both sides are simple, they are converted to powerable form so that multiply
			// can combine them before simplifying again.
			if (PolyGcdUtil.isSimple(a) && PolyGcdUtil.isSimple(b)) {
				return PolyGcdUtil.toPowerable(a).multiply(PolyGcdUtil.toPowerable(b)).simplify2();
			}
			// Distribution is tried on the left factor first, so (a + b)·c becomes a·c + b·c, and
			// the resulting sum is simplified again.
			if (a instanceof Sum) {
				Sum terms = (Sum) a;
				return new Sum(new Product(terms.getLeft(), b), new Product(terms.getRight(), b)).simplify2();
			}
			if (a instanceof SubExpr) {
				SubExpr terms = (SubExpr) a;
				return new SubExpr(new Product(terms.getLeft(), b), new Product(terms.getRight(), b)).simplify2();
			}
			if (b instanceof Sum) {
				Sum terms = (Sum) b;
				return new Sum(new Product(a, terms.getLeft()), new Product(a, terms.getRight())).simplify2();
			}
			if (b instanceof SubExpr) {
				SubExpr terms = (SubExpr) b;
				return new SubExpr(new Product(a, terms.getLeft()), new Product(a, terms.getRight())).simplify2();
			}
			if (a instanceof Radical && b instanceof Radical) {
				return ((Radical)a).multiply((Radical)b).simplify2();
			}
			// No rule applies, so the two factors stay as a plain product.
			return new Product(a, b);
		}
	}

	public Product(Expression a, Expression b) {
		super(a, b);
	}

	// Product rule: a and b are the derivatives of the left and right factors.
	@Override
	protected Expression copyWith(Expression a, Expression b) {
		// Terms with a zero derivative are dropped. If only the right derivative b is zero the
		// result is a·right, and if both are zero the result is integer 0.
		if (NumberOps.isZero(b)) {
			if (NumberOps.isZero(a)) return IntNum.ZERO;
			return new Product(a, right);
		}
		if (NumberOps.isZero(a)) {
			return new Product(left, b);
		}
		return new Sum(new Product(a, right), new Product(left, b));
	}

	@Override
	protected LimitValue evaluateBinary(LimitValue left, LimitValue right, LimitPoint lp) throws ExpressionException {
		final AbstractNumber ac = left.getValue();
		final AbstractNumber bc = right.getValue();
		int sgn1 = left.getSignum();
		int sgn2 = right.getSignum();
		boolean proceed = true;
		if (left.isFinite()) {
			if (right.isFinite()) {
				final app.limit.Expression ga = left.getGrowth();
				final app.limit.Expression gb = right.getGrowth();
				// Both factors are finite with known growth, so the product of the growths decides
				// which side of zero the result approaches.
				if (ga != null && gb != null) {
					final app.limit.Expression factor = ga.multiply(gb);
					if (factor != null) {
						if (factor.order() != ga.order()) {
							// When multiplying the growths changes the order, the sign of the
							// zero is taken from the negated order of ga.
							return LimitValue.ofSignedZero(-ga.order(), factor);
						}
						return LimitValue.ofSignedZero(ga.order(), factor);
					}
				}
				return left.multiply(right);
			}
			// For finite times infinite, a nonzero left value scales the right growth by ac, and
			// the sign of the infinity flips when scaling changes the order.
			if (right.isInfinite()) {
				if (!left.isZero()) {
					app.limit.Expression growth = right.getGrowth();
					if (growth != null) {
						app.limit.Expression result = growth.scale(ac);
						if (result != null) {
							if (result.order() != growth.order()) {
								return LimitValue.ofSignedInfinity(-growth.order(), result);
							}
							return LimitValue.ofSignedInfinity(growth.order(), result);
						}
					}
				} else {
					// Zero times infinity is indeterminate. Comparing the reciprocal of the left
					// growth with the right growth decides which factor dominates; equal strength
					// tries a series from toSeries.
					app.limit.Expression a = left.getGrowth();
					app.limit.Expression b = right.getGrowth();
					if (a != null && b != null) {
						app.limit.Expression reciprocal = a.reciprocal();
						int c = reciprocal.compare(b);
						if (c > 0) { // left is dominant
							app.limit.Expression ratio = a.multiply(b);
							if (ratio != null) {
								if (ratio.order() != a.order()) {
									return LimitValue.ofSignedZero(-sgn1, ratio);
								}
								return LimitValue.ofSignedZero(sgn1, ratio);
							}
						} else if (c < 0) { // right is dominant
							app.limit.Expression ratio = a.multiply(b);
							if (ratio != null) {
								if (ratio.order() != b.order()) {
									return LimitValue.ofSignedInfinity(-b.order(), ratio);
								}
								return LimitValue.ofSignedInfinity(b.order(), ratio);
							}
						} else {
							algebra.Expression s = reciprocal.toSeries(b);
							if (s != null) {
								return new LimitValue(s);
							}
						}
					}
					// Indeterminate form: retry one level deeper with the derivatives of the factors.
					if (lp.getLevel() < 5) {
						LimitPoint next = lp.deeper();
						Expression dl = this.left.differentiate(lp.getVariable()).simplify2();
						IntNum one = IntNum.ONE;
						Expression dr = new ProductExpression(one, this.right).differentiate(lp.getVariable()).simplify2();
						LimitValue temp = new ProductExpression(dl, dr).simplify2().render(next);
						if (temp.isNaN()) {
							dl = new ProductExpression(one, this.left).differentiate(lp.getVariable()).simplify2();
							dr = this.right.differentiate(lp.getVariable()).simplify2();
							temp = new ProductExpression(dr, dl).simplify2().render(next);
						}
						return temp;
					}
					proceed = false;
				}
			} else {
				proceed = false;
			}
			// This is reached when the left factor is finite and the right one was not settled
			// above. A bounded right range is scaled by ac at both ends, so ac = 2 on [1, 3] gives
			// [2, 6], while ac = 0 yields only the combined sign.
			if (right.isLimited()) {
				if (NumberOps.isZero(ac)) {
					return LimitValue.ofSign(sgn1 * sgn2);
				}
				BinaryOperation op = Product.multiplier;
				return new LimitValue(op.combine(ac, right.getLowerLimit()), op.combine(ac, right.getUpperLimit()));
			}
		} else if (left.isInfinite()) {
			// Infinite times finite mirrors the finite-times-infinite case: bc scales the left
			// growth, and the reciprocal of the right growth is used in the zero-times-infinity
			// comparison.
			if (right.isFinite()) {
				if (!right.isZero()) {
					app.limit.Expression growth = left.getGrowth();
					if (growth != null) {
						app.limit.Expression result = growth.scale(bc);
						if (result != null) {
							if (result.order() != growth.order()) {
								return LimitValue.ofSignedInfinity(-growth.order(), result);
							}
							return LimitValue.ofSignedInfinity(growth.order(), result);
						}
					}
				} else {
					app.limit.Expression a = left.getGrowth();
					app.limit.Expression b = right.getGrowth();
					if (a != null && b != null) {
						app.limit.Expression reciprocal = b.reciprocal();
						int c = a.compare(reciprocal);
						if (c > 0) {
							app.limit.Expression ratio = a.multiply(b);
							if (ratio != null) {
								if (ratio.order() != a.order()) {
									return LimitValue.ofSignedInfinity(-a.order(), ratio);
								}
								return LimitValue.ofSignedInfinity(a.order(), ratio);
							}
						} else if (c < 0) {
							app.limit.Expression ratio = a.multiply(b);
							if (ratio != null) {
								if (ratio.order() != b.order()) {
									return LimitValue.ofSignedZero(-b.order(), ratio);
								}
								return LimitValue.ofSignedZero(b.order(), ratio);
							}
						} else {
							algebra.Expression s = a.toSeries(reciprocal);
							if (s != null) {
								return new LimitValue(s);
							}
						}
					}
					// Indeterminate form: retry one level deeper with the derivatives of the factors.
					if (lp.getLevel() < 5) {
						LimitPoint next = lp.deeper();
						IntNum one = IntNum.ONE;
						Expression dl = new ProductExpression(one, this.left).differentiate(lp.getVariable()).simplify2();
						Expression dr = this.right.differentiate(lp.getVariable()).simplify2();
						LimitValue temp = new ProductExpression(dr, dl).simplify2().render(next);
						if (temp.isNaN()) {
							dl = this.left.differentiate(lp.getVariable()).simplify2();
							dr = new ProductExpression(one, this.right).differentiate(lp.getVariable()).simplify2();
							temp = new ProductExpression(dl, dr).simplify2().render(next);
						}
						return temp;
					}
					proceed = false;
				}
			} else if (right.isInfinite()) {
				// When both factors are infinite, the product of the two growths gives the
				// result's growth. It is signed by the left growth's order unless the product
				// changes that order.
				app.limit.Expression a = left.getGrowth();
				app.limit.Expression b = right.getGrowth();
				if (a != null && b != null) {
					app.limit.Expression ratio = a.multiply(b);
					if (ratio != null) {
						if (ratio.order() != a.order()) {
							return LimitValue.ofSignedInfinity(-a.order(), ratio);
						}
						return LimitValue.ofSignedInfinity(a.order(), ratio);
					}
				}
			} else if (!right.isLimited() || sgn2 == 0) {
				proceed = false;
			}
		} else if (left.isLimited()) {
			if (right.isFinite()) {
				// finite right times limited left range yields limited left range.
				if (right.isZero()) {
					return LimitValue.ofSign(sgn1 * sgn2);
				}
				BinaryOperation op = Product.multiplier;
				return new LimitValue(op.combine(left.getLowerLimit(), bc), op.combine(left.getUpperLimit(), bc));
			} else if (right.isInfinite()) {
				// A range with sign 0 times infinity is left undecided; with a known sign, the
				// sign-based fallback below picks the infinity.
				if (sgn1 == 0) {
					// If left range contains zero, the behavior is indeterminate.
					proceed = false;
				}
			} else if (right.isLimited()) {
				BinaryOperation op = Product.multiplier;
				AbstractNumber a, b;
				// The bounds of the product range are chosen from the products of
				// the limits according to the signs of the two ranges.
				if (sgn2 != 0) {
					if (sgn1 == sgn2) {
						// if the two ranges have the same sign,
						// multiplication distributes over the limits
						a = op.combine(left.getLowerLimit(), right.getLowerLimit());
						b = op.combine(left.getUpperLimit(), right.getUpperLimit());
					} else if (sgn1 == -sgn2) {
						// if the two ranges have opposite signs,
						// each lower limit is paired with the other's upper limit
						a = op.combine(left.getLowerLimit(), right.getUpperLimit());
						b = op.combine(left.getUpperLimit(), right.getLowerLimit());
					} else if (sgn2 > 0) { // sgn1 == 0
						a = op.combine(left.getLowerLimit(), right.getUpperLimit());
						b = op.combine(left.getUpperLimit(), right.getUpperLimit());
					} else { // sgn2 < 0 && sgn1 == 0
						a = op.combine(left.getLowerLimit(), right.getLowerLimit());
						b = op.combine(left.getUpperLimit(), right.getLowerLimit());
					}
				} else { // sgn2 == 0
					if (sgn1 > 0) {
						a = op.combine(left.getUpperLimit(), right.getLowerLimit());
						b = op.combine(left.getUpperLimit(), right.getUpperLimit());
					} else if (sgn1 < 0) {
						a = op.combine(left.getLowerLimit(), right.getUpperLimit());
						b = op.combine(left.getLowerLimit(), right.getLowerLimit());
					} else { // sgn1 == 0 && sgn2 == 0
						// Both ranges straddle zero, so the upper bound is the larger of the two
						// same-side end products and the lower bound is the smaller of the two
						// mixed ones. For [-1, 2] times [-3, 4] this gives a2 = 3, b2 = 8, c = -6,
						// d = -4 and the range [-6, 8].
						RealNumber a2 = (RealNumber) op.combine(left.getLowerLimit(), right.getLowerLimit());
						RealNumber b2 = (RealNumber) op.combine(left.getUpperLimit(), right.getUpperLimit());
						AbstractNumber t = a2.compareTo(b2) < 0 ? b2 : a2; // max(a2, b2)
						RealNumber c = (RealNumber) op.combine(left.getUpperLimit(), right.getLowerLimit());
						RealNumber d = (RealNumber) op.combine(left.getLowerLimit(), right.getUpperLimit());
						a = c.compareTo(d) <= 0 ? c : d; // min(c, d)
						b = t;
					}
				}
				return new LimitValue(a, b);
			} else {
				proceed = false;
			}
		} else {
			proceed = false;
		}
		if (proceed) {
			// Unknown signs are filled in from ProductExpression.exponentOf for that factor, and
			// if either stays 0 the result is NaN. With sgn1 = -1 and sgn2 = 1 the product is -1,
			// giving negative infinity.
			if (sgn1 == 0) {
				sgn1 = ProductExpression.exponentOf(lp, this.left);
				if (sgn1 == 0) {
					return LimitValue.NOT_A_NUMBER;
				}
			}
			if (sgn2 == 0) {
				sgn2 = ProductExpression.exponentOf(lp, this.right);
				if (sgn2 == 0) {
					return LimitValue.NOT_A_NUMBER;
				}
			}
			if (sgn1 * sgn2 >= 0) {
				return LimitValue.POSITIVE_INFINITY;
			} else {
				return LimitValue.NEGATIVE_INFINITY;
			}
		}

		return LimitValue.NOT_A_NUMBER;
	}

	public Product(Expression a, Expression b, ParseRange s) {
		super(a, b, s);
		// A synthetic parse range marks an implied product, which prints with no operator, and a
		// closed range selects the dot symbol over the times sign.
		this.hidden = s.synthetic;
		this.alternate = s.closed;		
	}

	public Product(Expression a, Expression b, boolean hidden, boolean alternate) {
		super(a, b);
		this.hidden = hidden;
		this.alternate = alternate;
	}
	
	protected boolean hidden;
	
	protected boolean alternate;

	@Override
	protected Expression create(Expression l, Expression r) {
		return new Product(l, r, hidden, alternate);
	}

	@Override
	public String getOperator() {
		return hidden ? "" : (alternate ? SymbolTable.DOT.getText() : SymbolTable.TIMES.getText());
	}
	
	@Override
	public boolean isSatisfied() {
		return alternate;
	}

	@Override
	public int precedence() {
		// Implied multiplication, at 140, binds tighter than an explicit times or dot at 130.
		return hidden ? 140 : 130;
	}

	@Override
	public Expression simplify() throws ExpressionException {
		return simplify2();
	}
	
	@Override
	public Expression simplify2() throws ExpressionException {
		return simplifier.apply(left, right);
	}

	@Override
	public AbstractNumber evaluate(CalcContext ec) throws ExpressionException {
		return multiplier.create(left, right, ec);
	}
}
