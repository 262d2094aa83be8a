/*
 * Turns one row of text into an expression tree by recursive descent over a token list built up
 * front. tokenize fills three parallel lists (tokens, their start offsets and whether whitespace
 * came before each), and every parse method then moves one shared index through them, never past
 * limit. Limits and integrals narrow limit for a sub-parse and restore it afterwards. Each level
 * builds its node and records a position object through keep. scalar and matrix convert whatever a
 * lower level produced into the kind a node constructor needs.
 */
package app.parser;

import app.expression.AndExpression;
import app.expression.Comparison;
import app.expression.EqualsOperator;
import app.expression.Expression;
import app.expression.ExpressionException;
import app.expression.GreaterOrEqualOperator;
import app.expression.GreaterThanOperator;
import app.expression.LessOrEqual;
import app.expression.LessThan;
import app.expression.NotEqual;
import app.expression.Variable;
import app.limit.IntegralExpression;
import app.limit.IteratedGrowth;
import app.limit.LimitExpression;
import app.matrix.Adjugate;
import app.matrix.DeterminantFunction;
import app.matrix.EqualsExpr;
import app.matrix.IdentityExpr;
import app.matrix.MatrixExpr;
import app.matrix.MatrixOps;
import app.matrix.MatrixVariable;
import app.matrix.Norm;
import app.matrix.PowerExpr;
import app.matrix.Rank;
import app.matrix.RowMatrix;
import app.matrix.ScalarMatrix;
import app.matrix.TransposeExpr;
import app.matrix.Vector;
import app.matrix.WrappedMatrixExpr;
import app.stats.CorrelationFunction;
import app.stats.CovarianceFunction;
import app.stats.LengthFunction;
import app.stats.MaxFunction;
import app.stats.MeanFunction;
import app.stats.MedianFunction;
import app.stats.MinFunction;
import app.stats.ModeFunction;
import app.stats.QuantileFunction;
import app.stats.SortFunction;
import app.stats.StdevFunction;
import app.stats.SumFunction;
import app.stats.VarianceFunction;
import calc.format.FormatOptions;
import calc.numeric.ComplexValue;
import calc.numeric.DecimalNumber;
import calc.numeric.DoubleNum;
import calc.numeric.IntNum;
import calc.numeric.MixedNumber;
import calc.numeric.RationalNum;
import calc.trig.ArcCos;
import calc.trig.ArcCot;
import calc.trig.ArcCsc;
import calc.trig.ArcSec;
import calc.trig.ArcSin;
import calc.trig.ArcTan;
import calc.trig.Cos;
import calc.trig.Cot;
import calc.trig.Csc;
import calc.trig.DegreesFunction;
import calc.trig.RadiansFunction;
import calc.trig.SecantFunction;
import calc.trig.SineFunction;
import calc.trig.TangentFunction;
import calc.trig.ToDms;
import expr.AbsFunction;
import expr.BinFunction;
import expr.BinaryDifferenceFunction;
import expr.BinaryOperatorFunction;
import expr.Bracketed;
import expr.CeilingFunction;
import expr.Combination;
import expr.CubeRootFunction;
import expr.DecimalOp;
import expr.DegreeOp;
import expr.DelegatingExpr;
import expr.EulerConstant;
import expr.Exp;
import expr.ExpressionWrapper;
import expr.FloorExpr;
import expr.FractionPart;
import expr.GcdFunction;
import expr.HexFunction;
import expr.IntersectionTerm;
import expr.LcmFunction;
import expr.LnFunction;
import expr.Log2;
import expr.LogFunction;
import expr.ModFunction;
import expr.OctFunction;
import expr.PercentFunction;
import expr.Permutation;
import expr.PiConstant;
import expr.PowExpr;
import expr.PowerNode;
import expr.Product2;
import expr.Quote;
import expr.Root;
import expr.RoundFunction;
import expr.SignFunction;
import expr.SquareRootFunction;
import expr.SumExpression;
import expr.TruncateFunction;
import expr.UnaryOp;
import expr.UnaryPlus;
import expr.VariableRef;
import expr2.Addition;
import expr2.Multiplication;
import expr2.Negation;
import expr2.Subtraction;
import math.hyperbolic.ArcCosh;
import math.hyperbolic.ArcCoth;
import math.hyperbolic.ArcCsch;
import math.hyperbolic.ArcSech;
import math.hyperbolic.ArcSinh;
import math.hyperbolic.ArcTanh;
import math.hyperbolic.Cosh;
import math.hyperbolic.Coth;
import math.hyperbolic.Csch;
import math.hyperbolic.Sech;
import math.hyperbolic.Sinh;
import math.hyperbolic.Tanh;
import functions.Digamma;
import functions.Logarithm;
import measure.AngleMeasure;
import measure.Measure;
import state.Term;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Parses the text of one row into an expression tree. The tokens come from {@link Tokenizer} over
 * a {@link SymbolTable}; each operator, function and constant is built with its node class, and
 * every position record made on the way is kept for {@link #getLocations()}.
 * <p>
 * Precedence, loosest first: relations (= &lt;&gt; &lt; &lt;= &gt; &gt;=), + and -, products
 * (* · / ÷ -: mod nCr nPr and implicit multiplication), unary signs, ^ and the polar angle ∠,
 * postfix ! % ° ', then numbers, names, brackets and function calls.
 * "/" and "÷" both give the quotient node, told apart by {@link ParseRange#marked}; "·" sets
 * {@link ParseRange#closed}; implicit multiplication gets a synthetic range.
 */
public class Parser {

	/** A built node with the span of text it was read from. */
	private static final class Node {
		/**
		 * Nodes carry character offsets so an outer level can span its operands without looking at
		 * tokens again.
		 */
		final Expression expr;
		/**
		 * start and end are offsets into text, end exclusive, covering every token the node
		 * consumed.
		 */
		final int start;
		final int end;
		final ParseInfo info;

		Node(Expression expr, int start, int end, ParseInfo info) {
			this.expr = expr;
			this.start = start;
			this.end = end;
			this.info = info;
		}
	}

	/**
	 * Consulted only by variable to decide whether a name stands for a matrix; may be null.
	 */
	private final Term state;
	/**
	 * Read only for the angle mode of trigonometric functions; with null options they use radians.
	 */
	private final FormatOptions options;
	private final SymbolTable symbols = new SymbolTable();
	/**
	 * Cleared at the start of each parse and filled by keep. getLocations returns this same list
	 * object, so a later parse changes what an earlier caller holds.
	 */
	private final List<ParseInfo> locations = new ArrayList<>();

	private String text;
	/**
	 * Parallel to starts and spaced: token i begins at starts[i], and spaced[i] is true when
	 * whitespace came before it.
	 */
	private final List<Token> tokens = new ArrayList<>();
	private final List<Integer> starts = new ArrayList<>();
	private final List<Boolean> spaced = new ArrayList<>();
	/**
	 * Next token to read; peek and next never look at or past limit.
	 */
	private int index;
	/** Tokens from this index on are out of reach of the current sub-parse. */
	private int limit;

	public Parser(Term state, FormatOptions options) {
		this.state = state;
		this.options = options;
	}

	/**
	 * @return the position records made by the last {@link #parse(String)}, in the order they were
	 *         made
	 */
	public List<ParseInfo> getLocations() {
		return locations;
	}

	/**
	 * Parses one row.
	 *
	 * @param text the row text
	 * @return the expression tree
	 * @throws ExpressionException for text that is no expression; the message tells the position
	 */
	public Expression parse(String text) throws ExpressionException {
		this.text = text;
		// Records from a previous parse are dropped before any new ones are made.
		locations.clear();
		tokenize();
		index = 0;
		// The whole token list is in reach for the top-level parse.
		limit = tokens.size();
		// Text holding only whitespace or a comment yields no tokens and is rejected here.
		if (limit == 0) {
			throw error("Empty expression", 0, text.length());
		}
		Node node = parseRelation();
		// A token left over means a level stopped early, e.g. "1 2)" multiplies 1 by 2 and then
		// stops at ")".
		if (index < limit) {
			throw error("Unexpected \"" + tokens.get(index).getText() + "\"", start(index), end(index));
		}
		return node.expr;
	}

	// ---- tokens ----

	private void tokenize() {
		tokens.clear();
		starts.clear();
		spaced.clear();
		Tokenizer tokenizer = new Tokenizer(text, symbols);
		// Remembers whether whitespace was skipped since the last kept token; it is stored with
		// the next token and then reset.
		boolean space = false;
		for (;;) {
			int pos = tokenizer.getPosition();
			Token token = tokenizer.nextToken();
			if (token == null) {
				break;
			}
			String t = token.getText();
			// Whitespace tokens are dropped; any token whose text trims to empty counts as
			// whitespace too.
			if (token == SymbolTable.SPACE || token == SymbolTable.NEWLINE || t.trim().isEmpty()) {
				space = true;
				continue;
			}
			// The loop stops here, so nothing after a comment token becomes a token.
			if (token == SymbolTable.COMMENT) {
				tokenizer.readRest();
				break;
			}
			// 0x1F, 0o17 and 0b101: whole numbers written in base 16, 8 and 2.
			int after = tokenizer.getPosition();
			// Qualifies only a token that is exactly "0" with a base letter right after it and at
			// least one more character after that.
			if (t.equals("0") && after + 1 < text.length() && "xob".indexOf(text.charAt(after)) >= 0) {
				char base = text.charAt(after);
				tokenizer.seek(after + 1);
				Token digits = base == 'x' ? tokenizer.readHex() : base == 'o' ? tokenizer.readOctal()
						: tokenizer.readBinary();
				// With no digits after the base letter, the tokenizer goes back to just after the
				// 0, leaving the letter to be read as its own token.
				if (digits.length() > 0) {
					// The joined token spans from the 0 to the last digit, e.g. 0x1F becomes one
					// token starting at pos.
					token = new Token(text.substring(pos, tokenizer.getPosition()));
				} else {
					tokenizer.seek(after);
				}
			}
			// Each kept token is added to all three lists at once, so their indices stay aligned.
			tokens.add(token);
			starts.add(pos);
			spaced.add(space);
			space = false;
		}
	}

	private Token peek() {
		return index < limit ? tokens.get(index) : null;
	}

	/**
	 * Looks ahead without consuming and gives null at or past limit, so look-ahead cannot see
	 * tokens held back for an enclosing construct.
	 */
	private Token peek(int ahead) {
		return index + ahead < limit ? tokens.get(index + ahead) : null;
	}

	private boolean at(Token t) {
		return peek() == t;
	}

	private boolean atText(String s) {
		Token t = peek();
		return t != null && t.getText().equals(s);
	}

	private int start(int i) {
		return starts.get(i);
	}

	/**
	 * Exclusive end: a token of length 3 starting at 5 ends at 8.
	 */
	private int end(int i) {
		return starts.get(i) + tokens.get(i).length();
	}

	/** End offset of the last consumed token. */
	private int lastEnd() {
		// 0 before anything has been consumed.
		return index > 0 ? end(index - 1) : 0;
	}

	private Token next() throws ExpressionException {
		// Running out of tokens is reported as an empty span at the end of the text, even when
		// limit stops short of the real end.
		if (index >= limit) {
			throw error("Missing operand", text.length(), text.length());
		}
		return tokens.get(index++);
	}

	private void expect(Token t) throws ExpressionException {
		if (peek() != t) {
			// On a mismatch the error points at the start of the token found, or at the end of the
			// text when none is left in reach.
			int s = index < limit ? start(index) : text.length();
			throw error("Expected \"" + t.getText() + "\"", s, s);
		}
		index++;
	}

	private ExpressionException error(String message, int start, int end) {
		// Offsets are character positions, e.g. "Expected ")" at 7-7".
		return new ExpressionException(message + " at " + start + "-" + end);
	}

	private <T extends ParseInfo> T keep(T info) {
		// Every record goes through here, so getLocations follows creation order. That is not
		// always text order: an operator's range is kept after its operands' records, while a
		// function call's record is kept before its arguments'.
		locations.add(info);
		return info;
	}

	// ---- operand kinds ----

	private static expr.Expression scalar(Expression e) {
		// Scalar nodes pass through unchanged. Anything else, such as a matrix or a relation, is
		// wrapped in ExpressionWrapper so constructors that need a scalar accept it.
		if (e instanceof expr.Expression) {
			return (expr.Expression) e;
		}
		return new ExpressionWrapper(e);
	}

	private static MatrixExpr matrix(Expression e) {
		if (e instanceof MatrixExpr) {
			return (MatrixExpr) e;
		}
		// A non-matrix value is converted by MatrixOps.toMatrix, e.g. when det gets a plain
		// number.
		return MatrixOps.toMatrix(e);
	}

	private static List<expr.Expression> scalars(List<Node> nodes) {
		List<expr.Expression> list = new ArrayList<>(nodes.size());
		for (Node n : nodes) {
			list.add(scalar(n.expr));
		}
		return list;
	}

	// ---- relations ----

	private static boolean isRelation(Token t) {
		return t != null && t.getType() == TokenType.RELATION;
	}

	private Node parseRelation() throws ExpressionException {
		Node left = parseAdditive();
		if (!isRelation(peek())) {
			return left;
		}
		// opIndex is kept so the range can record the operator's end after the right side has been
		// consumed.
		int opIndex = index;
		Token op = next();
		Node right = parseAdditive();
		// The range gets the operator, the left start, the operator's end and the right end.
		ParseRange range = keep(new ParseRange(op, left.start, end(opIndex), right.end));
		Expression first = relation(op, left, right, range);
		if (!isRelation(peek())) {
			return new Node(first, left.start, right.end, range);
		}
		// A second relation chains by sharing the middle operand: a < b < c becomes (a < b) AND (b
		// < c), with b's node used in both.
		int op2Index = index;
		Token op2 = next();
		Node third = parseAdditive();
		ParseRange range2 = keep(new ParseRange(op2, right.start, end(op2Index), third.end));
		Expression second = relation(op2, right, third, range2);
		// Both relations must be built as Comparison to chain; otherwise the whole span is
		// reported.
		if (!(first instanceof Comparison) || !(second instanceof Comparison)) {
			throw error("Chained relation of non-numbers", left.start, third.end);
		}
		// The AND gets its own record spanning all three operands, kept after the two ranges.
		ParseInfo whole = keep(new ParseInfo(left.start, third.end));
		AndExpression and = new AndExpression((Comparison) first, (Comparison) second, whole);
		// A third relation is rejected, so a row holds at most two.
		if (isRelation(peek())) {
			throw error("Too many relations", start(index), end(index));
		}
		return new Node(and, left.start, third.end, whole);
	}

	private Expression relation(Token op, Node left, Node right, ParseRange range) throws ExpressionException {
		// "=" with a matrix on either side builds a matrix equation and converts the other side
		// with matrix; every other relation works on scalars.
		if (op == SymbolTable.EQUALS && (left.expr instanceof MatrixExpr || right.expr instanceof MatrixExpr)) {
			return new EqualsExpr(matrix(left.expr), matrix(right.expr), range);
		}
		expr.Expression l = scalar(left.expr);
		expr.Expression r = scalar(right.expr);
		if (op == SymbolTable.EQUALS) {
			return new EqualsOperator(l, r, range);
		} else if (op == SymbolTable.GREATER) {
			return new GreaterThanOperator(l, r, range);
		} else if (op == SymbolTable.GREATER_EQUAL) {
			return new GreaterOrEqualOperator(l, r, range);
		} else if (op == SymbolTable.LESS) {
			return new LessThan(l, r, range);
		} else if (op == SymbolTable.LESS_EQUAL) {
			return new LessOrEqual(l, r, range);
		} else if (op == SymbolTable.NOT_EQUAL) {
			return new NotEqual(l, r, range);
		}
		// Reached only for a RELATION token that is none of the six handled above.
		throw error("Unknown relation \"" + op.getText() + "\"", range.start, range.end);
	}

	// ---- + and - ----

	private static boolean isMinus(Token t) {
		return t == SymbolTable.MINUS || t == SymbolTable.UNICODE_MINUS;
	}

	private Node parseAdditive() throws ExpressionException {
		Node left = parseMultiplicative();
		// Left-associative: a + b + c builds the node for a + b first and uses it as the left
		// operand of + c.
		while (at(SymbolTable.PLUS) || isMinus(peek())) {
			int opIndex = index;
			Token op = next();
			Node right = parseMultiplicative();
			ParseRange range = keep(new ParseRange(op, left.start, end(opIndex), right.end));
			Expression e;
			// Because % binds tighter, in 200 + 10% the right operand already is the
			// PercentFunction. The left side must be a scalar node for this form; a matrix on the
			// left falls through to the ordinary branches.
			if (right.expr instanceof PercentFunction && left.expr instanceof expr.Expression) {
				// a + b% and a - b% scale a by (1 + b/100) and (1 - b/100).
				expr.Expression l = (expr.Expression) left.expr;
				expr.Expression r = (expr.Expression) right.expr;
				e = op == SymbolTable.PLUS ? new BinaryOperatorFunction(l, r, range)
						: new BinaryDifferenceFunction(l, r, range);
			} else if (op == SymbolTable.PLUS) {
				// The factory receives the raw nodes, with no scalar or matrix conversion.
				e = Addition.AdditionFactory.create(left.expr, right.expr, range);
			} else {
				e = Multiplication.MultiplicationFactory.create(left.expr, right.expr, range);
			}
			left = new Node(e, left.start, right.end, range);
		}
		return left;
	}

	// ---- products and quotients ----

	private Node parseMultiplicative() throws ExpressionException {
		Node left = parseUnary();
		for (;;) {
			Token t = peek();
			// Explicit operators: TIMES and DOT for products, DIVIDE, OBELUS and DIV_COLON for
			// quotients.
			if (t == SymbolTable.TIMES || t == SymbolTable.DOT || t == SymbolTable.DIVIDE
					|| t == SymbolTable.OBELUS || t == SymbolTable.DIV_COLON) {
				int opIndex = index;
				next();
				Node right = parseUnary();
				ParseRange range = keep(new ParseRange(t, left.start, end(opIndex), right.end));
				Expression e;
				if (t == SymbolTable.TIMES || t == SymbolTable.DOT) {
					// TIMES and DOT give the same node kind; closed records which of the two was
					// written.
					range.closed = t == SymbolTable.DOT;
					e = expr2.Comparison.ComparisonFactory.create(left.expr, right.expr, range);
				} else {
					// Only DIVIDE sets marked, so OBELUS and DIV_COLON both leave it false.
					range.marked = t == SymbolTable.DIVIDE;
					e = Subtraction.SubtractionFactory.create(left.expr, right.expr, range);
				}
				left = new Node(e, left.start, right.end, range);
			} else if (t == SymbolTable.MOD || t == SymbolTable.NCR || t == SymbolTable.NPR) {
				int opIndex = index;
				next();
				Node right = parseUnary();
				ParseFunctionCall po = keep(new ParseFunctionCall(t, end(opIndex)));
				po.isInfix = true;
				po.leading = left.info;
				po.trailing = right.info;
				// Both operands go through scalar, so a matrix operand is wrapped rather than
				// rejected.
				List<expr.Expression> args = scalars(Arrays.asList(left, right));
				Expression e = t == SymbolTable.MOD ? new ModFunction(args, po)
						: t == SymbolTable.NCR ? new Combination(args, po) : new Permutation(args, po);
				left = new Node(e, left.start, right.end, po);
			} else if (startsOperand(t)) {
				Node right = parsePower();
				// The synthetic range has no operator token; it runs from the left start over the
				// left end to the right end, with both operand records attached.
				ParseRange range = keep(new ParseRange(left.start, left.end, right.end));
				range.first = left.info;
				range.second = right.info;
				Expression e = expr2.Comparison.ComparisonFactory.create(left.expr, right.expr, range);
				left = new Node(e, left.start, right.end, range);
			} else {
				return left;
			}
		}
	}

	/** Whether the token can begin an operand that follows another one without a sign. */
	private boolean startsOperand(Token t) {
		if (t == null) {
			return false;
		}
		// Opening brackets and the √, ∫ and ∂ symbols can start an operand.
		if (t == SymbolTable.LEFT_PAREN || t == SymbolTable.LEFT_BRACKET || t == SymbolTable.LEFT_BRACE
				|| t == SymbolTable.SQRT_SYMBOL || t == SymbolTable.INTEGRAL || t == SymbolTable.PARTIAL) {
			return true;
		}
		// Their text begins with a letter, so without this check they would count as the start of
		// an operand.
		if (t == SymbolTable.MOD || t == SymbolTable.NCR || t == SymbolTable.NPR) {
			return false;
		}
		String s = t.getText();
		if (s.isEmpty()) {
			return false;
		}
		char c = s.charAt(0);
		// Letters cover names and function words, and digits and '.' cover numbers. INFINITY is
		// matched by identity, whatever its first character. "|" is not accepted, so 2|x| does not
		// multiply implicitly.
		return Character.isLetterOrDigit(c) || c == '.' || t == SymbolTable.INFINITY;
	}

	// ---- signs ----

	private Node parseUnary() throws ExpressionException {
		Token t = peek();
		// Signs nest by recursion, so --3 negates a negation. They sit above parsePower, so -2^2
		// negates 2^2.
		if (isMinus(t) || t == SymbolTable.PLUS) {
			int opIndex = index;
			next();
			Node operand = parseUnary();
			// The sign's record is kept after its operand's records, since the operand is parsed
			// first.
			FractionNode fn = keep(new FractionNode(t, end(opIndex)));
			Expression e;
			if (t == SymbolTable.PLUS) {
				// Unary plus needs a scalar operand, while negation hands the raw node to
				// NegationFactory.
				e = new UnaryPlus(scalar(operand.expr), fn);
			} else {
				e = Negation.NegationFactory.create(operand.expr, fn);
			}
			return new Node(e, start(opIndex), operand.end, fn);
		}
		return parsePower();
	}

	// ---- powers and the polar angle ----

	private Node parsePower() throws ExpressionException {
		// The base is read at postfix level, so in 2!^3 the factorial is raised.
		Node base = parsePostfix();
		// Only one ^ is taken here, but the exponent is read by parseUnary, which comes back to
		// parsePower: 2^3^2 is 2^(3^2), and 2^-1 is accepted.
		if (at(SymbolTable.POWER)) {
			int opIndex = index;
			next();
			// A matrix base followed by ^T is a transpose, not a power; for any other base, T is
			// read as an ordinary exponent.
			if (base.expr instanceof MatrixExpr && atText("T")) {
				next();
				FractionNode fn = keep(new FractionNode(start(opIndex), lastEnd()));
				return new Node(new TransposeExpr((MatrixExpr) base.expr, fn), base.start, lastEnd(), fn);
			}
			Node exponent = parseUnary();
			// e^x becomes Exp over the exponent instead of a power node, and no ParseRange for ^
			// is kept.
			if (base.expr instanceof EulerConstant) {
				FractionNode fn = keep(new FractionNode(base.start, exponent.end));
				return new Node(new Exp(scalar(exponent.expr), fn), base.start, exponent.end, fn);
			}
			ParseRange range = keep(new ParseRange(SymbolTable.POWER, base.start, end(opIndex), exponent.end));
			Expression e;
			if (base.expr instanceof MatrixExpr) {
				// A matrix power carries its exponent as a ScalarMatrix.
				e = new PowerExpr((MatrixExpr) base.expr, new ScalarMatrix(scalar(exponent.expr)), range);
			} else {
				e = new PowExpr(scalar(base.expr), scalar(exponent.expr), range);
			}
			return new Node(e, base.start, exponent.end, range);
		}
		// The angle is read at postfix level, so in 5∠30° the degree sign belongs to the angle. A
		// base that took ^ has already returned, so ^ and ∠ never combine at this level.
		if (at(SymbolTable.ANGLE)) {
			int opIndex = index;
			next();
			Node angle = parsePostfix();
			ParseRange range = keep(new ParseRange(SymbolTable.ANGLE, base.start, end(opIndex), angle.end));
			Expression e = new IntersectionTerm(scalar(base.expr), scalar(angle.expr), range);
			return new Node(e, base.start, angle.end, range);
		}
		return base;
	}

	// ---- postfix ! % ° ' ----

	private Node parsePostfix() throws ExpressionException {
		Node node = parsePrimary();
		// Loops so that postfix operators stack, e.g. 3!% applies % to 3!.
		for (;;) {
			Token t = peek();
			if (t == SymbolTable.FACTORIAL || t == SymbolTable.PERCENT || t == SymbolTable.DEGREE_SIGN) {
				int opIndex = index;
				next();
				FractionNode fn = keep(new FractionNode(t, end(opIndex)));
				expr.Expression operand = scalar(node.expr);
				// FACTORIAL builds Log2, PERCENT builds PercentFunction and the degree sign builds
				// DegreeOp.
				Expression e = t == SymbolTable.FACTORIAL ? new Log2(operand, fn)
						: t == SymbolTable.PERCENT ? new PercentFunction(operand, fn) : new DegreeOp(operand, fn);
				node = new Node(e, node.start, end(opIndex), fn);
			} else if (t == SymbolTable.PRIME || t == SymbolTable.PRIME_UNICODE
					|| t == SymbolTable.QUOTE || t == SymbolTable.DOUBLE_PRIME) {
				// f' and f'' differentiate with respect to x.
				int opIndex = index;
				next();
				FractionNode fn = keep(new FractionNode(t, end(opIndex)));
				// QUOTE and DOUBLE_PRIME give the second derivative, PRIME and PRIME_UNICODE the
				// first. Two PRIME tokens in a row nest two first derivatives.
				boolean second = t == SymbolTable.QUOTE || t == SymbolTable.DOUBLE_PRIME;
				// The variable x gets no record of its own, so it adds nothing to getLocations.
				Expression e = new Quote(scalar(node.expr), new VariableRef("x", null), second, fn);
				node = new Node(e, node.start, end(opIndex), fn);
			} else {
				return node;
			}
		}
	}

	// ---- operands ----

	private Node parsePrimary() throws ExpressionException {
		// Dispatch is by the first token, and the order matters where groups overlap: function
		// words are tested before plain names.
		Token t = peek();
		if (t == null) {
			throw error("Missing operand", text.length(), text.length());
		}
		int i = index;
		String s = t.getText();
		char c = s.charAt(0);
		// A leading digit or '.' means a number, including the prefixed tokens joined in tokenize.
		if (Character.isDigit(c) || c == '.') {
			return parseNumber();
		}
		if (t == SymbolTable.LEFT_PAREN || t == SymbolTable.LEFT_BRACE) {
			return parseBracketed();
		}
		if (t == SymbolTable.LEFT_BRACKET) {
			return parseMatrix();
		}
		// The inside is read at the + and - level, so a relation between the bars fails at the
		// relation token.
		if (s.equals("|")) {
			next();
			Node inner = parseAdditive();
			if (!atText("|")) {
				throw error("Expected \"|\"", lastEnd(), lastEnd());
			}
			next();
			ParseFunctionCall po = keep(new ParseFunctionCall(t, end(i)));
			po.argument = inner.info;
			return new Node(new AbsFunction(scalar(inner.expr), po), start(i), lastEnd(), po);
		}
		if (t == SymbolTable.PI_WORD || t == SymbolTable.PI_SYMBOL) {
			next();
			ParseInfo info = keep(new ParseInfo(t, end(i)));
			return new Node(new PiConstant(info), start(i), end(i), info);
		}
		if (t == SymbolTable.EULER) {
			next();
			ParseInfo info = keep(new ParseInfo(t, end(i)));
			return new Node(new EulerConstant(info), start(i), end(i), info);
		}
		if (t == SymbolTable.IMAGINARY_UNIT) {
			next();
			// i alone becomes 0 + 1i; its record is a sequence holding a group range for the unit.
			ParseSequence seq = keep(new ParseSequence(start(i)));
			seq.group = keep(new ParseRange(t, end(i)));
			seq.end = end(i);
			return new Node(new ComplexValue(IntNum.ZERO, IntNum.ONE, seq), start(i), end(i), seq);
		}
		if (t == SymbolTable.INFINITY) {
			next();
			ParseInfo info = keep(new ParseInfo(t, end(i)));
			// ∞ becomes a DoubleNum holding Double.POSITIVE_INFINITY; a negative infinity comes
			// from a minus sign in parseUnary.
			return new Node(new DoubleNum(Double.POSITIVE_INFINITY, info), start(i), end(i), info);
		}
		if (t == SymbolTable.ANS) {
			next();
			ScriptedNode info = keep(new ScriptedNode(t, end(i)));
			return new Node(new DelegatingExpr("Ans", null, null, info), start(i), end(i), info);
		}
		// The SUM word is an iterated sum only when [ follows directly; sum(...) goes on to the
		// list function in parseFunction.
		if (t == SymbolTable.SIGMA || t == SymbolTable.PI_CAPITAL
				|| (t == SymbolTable.SUM && peek(1) == SymbolTable.LEFT_BRACKET)) {
			return parseIterated();
		}
		if (t == SymbolTable.LIMIT) {
			return parseLimit();
		}
		if (t == SymbolTable.INTEGRAL) {
			return parseIntegral();
		}
		if (t == SymbolTable.PARTIAL) {
			return parsePartial();
		}
		// √ takes a power-level argument without parentheses, so √x^2 is the root of x^2, and √4x
		// multiplies √4 by x.
		if (t == SymbolTable.SQRT_SYMBOL) {
			next();
			ParseFunctionCall po = keep(new ParseFunctionCall(t, end(i)));
			Node arg = parsePower();
			po.argument = arg.info;
			return new Node(new SquareRootFunction(scalar(arg.expr), po), start(i), arg.end, po);
		}
		if (isFunction(t)) {
			return parseFunction();
		}
		// Table words without a node class fail with their own message before the name check.
		if (UNSUPPORTED.contains(t)) {
			throw error("Unsupported function \"" + s + "\"", start(i), end(i));
		}
		// Only single-letter tokens pass isName; any other token that reaches this point is
		// reported as an unknown symbol.
		if (isName(t)) {
			next();
			ScriptedNode info = keep(new ScriptedNode(t, end(i)));
			return new Node(variable(s, info), start(i), end(i), info);
		}
		throw error("Unknown symbol \"" + s + "\"", start(i), end(i));
	}

	/** A name bound to a matrix in the row's state reads as a matrix variable. */
	private Expression variable(String name, ScriptedNode info) {
		// The lookup uses the state as it is at parse time; a name bound to a matrix later stays a
		// VariableRef in this tree.
		Expression value = state == null ? null : state.getVariable(new Variable(name, null));
		if (value instanceof MatrixExpr) {
			return new MatrixVariable(name, null, info);
		}
		// Any other value, and an unbound name, gives a scalar VariableRef.
		return new VariableRef(name, null, info);
	}

	private Node parseNumber() throws ExpressionException {
		int i = index;
		Token t = next();
		String s = t.getText();
		// A lone '.' token is no number.
		if (s.equals(".")) {
			throw error("Malformed number", start(i), end(i));
		}
		ParseInfo info = keep(new ParseInfo(t, end(i)));
		// Length over 2 guarantees at least one digit after the prefix. The digits are read in the
		// base the second character names: 0x1F gives 31 tagged HEXADECIMAL, and 0b101 gives 5
		// tagged BINARY.
		if (s.length() > 2 && s.charAt(0) == '0' && "xob".indexOf(s.charAt(1)) >= 0) {
			char b = s.charAt(1);
			FormatOptions.Base base = b == 'x' ? FormatOptions.Base.HEXADECIMAL
					: b == 'o' ? FormatOptions.Base.OCTAL : FormatOptions.Base.BINARY;
			BigInteger value = new BigInteger(s.substring(2), b == 'x' ? 16 : b == 'o' ? 8 : 2);
			return new Node(new DecimalNumber(value, base, info), start(i), end(i), info);
		}
		// A whole number, a space and n/d: a mixed number.
		if (s.indexOf('.') < 0 && isInteger(peek()) && spaced.get(index) && peek(1) == SymbolTable.DIVIDE
				&& isInteger(peek(2)) && !spaced.get(index + 1) && !spaced.get(index + 2)
				&& peek(3) != SymbolTable.POWER && peek(3) != SymbolTable.LEFT_PAREN) {
			// All the checks above must hold, e.g. "3 1/2": a whole number, a space, then 1, / and
			// 2 with no spaces between them. No ^ or ( may follow the 2, so "3 1/2^2" and "3
			// 1/2(x)" are parsed the ordinary way.
			int ni = index;
			ParseInfo num = keep(new ParseInfo(next(), end(ni)));
			int si = index;
			Token slash = next();
			int di = index;
			ParseInfo den = keep(new ParseInfo(next(), end(di)));
			// superscript, base and subscript hold the whole part, the numerator and the
			// denominator, in that order.
			ParseIndexed pi = keep(new ParseIndexed(slash, end(si)));
			pi.superscript = info;
			pi.base = num;
			pi.subscript = den;
			RationalNum fraction = new RationalNum(new IntNum(new BigInteger(num.text)),
					new IntNum(new BigInteger(den.text)));
			// The error span runs from the numerator's start to the denominator's end.
			if (fraction.getDenominator().signum() == 0) {
				throw error("Division by zero", start(ni), end(di));
			}
			MixedNumber mixed = new MixedNumber(new IntNum(new BigInteger(s), info), fraction, pi);
			return new Node(mixed, start(i), end(di), pi);
		}
		// A '.' anywhere gives a DecimalNumber from BigDecimal, so 0.1 keeps its exact decimal
		// digits; otherwise an IntNum from a BigInteger of any size.
		expr.Expression number = s.indexOf('.') >= 0 ? new DecimalNumber(new BigDecimal(s), info)
				: new IntNum(new BigInteger(s), info);
		// A number written right before i is an imaginary number.
		if (at(SymbolTable.IMAGINARY_UNIT) && !spaced.get(index)) {
			int ii = index;
			Token unit = next();
			ParseSequence seq = keep(new ParseSequence(start(i)));
			seq.group = keep(new ParseRange(unit, start(i), end(ii), end(ii)));
			seq.operand = info;
			seq.end = end(ii);
			// The number becomes the imaginary part, e.g. 1.5i gives real part 0 and imaginary
			// part 1.5.
			return new Node(new ComplexValue(IntNum.ZERO, (calc.numeric.RealNumber) number, seq),
					start(i), end(ii), seq);
		}
		return new Node(number, start(i), end(i), info);
	}

	private static boolean isInteger(Token t) {
		if (t == null || t.getText().isEmpty()) {
			return false;
		}
		// ASCII digits only; signs, '.' and joined tokens such as 0x1F fail.
		for (char c : t.getText().toCharArray()) {
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}

	private Node parseBracketed() throws ExpressionException {
		int i = index;
		Token open = next();
		// ( closes with ) and { with }; a mismatched closer fails in expect.
		Token close = open == SymbolTable.LEFT_PAREN ? SymbolTable.RIGHT_PAREN : SymbolTable.RIGHT_BRACE;
		// The inside starts again at relation level, so (a < b) is accepted within brackets.
		Node inner = parseRelation();
		expect(close);
		ParseBracketed pb = keep(new ParseBracketed(start(i), lastEnd(), open, close));
		pb.content = inner.info;
		pb.hasOpen = true;
		pb.hasClose = true;
		Expression e;
		// Scalars become Bracketed and matrices WrappedMatrixExpr, so the brackets stay in the
		// tree; a node of neither kind is returned unwrapped, its record kept only on the Node.
		if (inner.expr instanceof expr.Expression) {
			e = new Bracketed((expr.Expression) inner.expr, pb);
		} else if (inner.expr instanceof MatrixExpr) {
			e = new WrappedMatrixExpr((MatrixExpr) inner.expr, pb);
		} else {
			e = inner.expr;
		}
		return new Node(e, start(i), lastEnd(), pb);
	}

	/** [a, b, c] is a vector; [[a, b], [c, d]] and [a, b; c, d] are matrices by rows. */
	private Node parseMatrix() throws ExpressionException {
		int i = index;
		Token open = next();
		List<Vector> rows = new ArrayList<>();
		List<ParseInfo> items = new ArrayList<>();
		// The form is fixed by the token after the opening bracket: another [ selects the nested
		// form, anything else the flat form.
		boolean nested = at(SymbolTable.LEFT_BRACKET);
		if (nested) {
			while (at(SymbolTable.LEFT_BRACKET)) {
				int ri = index;
				next();
				List<Node> row = parseList();
				expect(SymbolTable.RIGHT_BRACKET);
				ParseList pl = keep(new ParseList(start(ri), lastEnd()));
				items.add(pl);
				rows.add(new Vector(scalars(row)));
				// Commas between inner rows are optional, so [[1,2][3,4]] is accepted too.
				if (at(SymbolTable.COMMA)) {
					next();
				}
			}
		} else {
			for (;;) {
				List<Node> row = parseList();
				rows.add(new Vector(scalars(row)));
				// ";" starts the next row of the flat form. A trailing ";" right before "]" fails,
				// because parseList then needs an operand.
				if (atText(";")) {
					next();
					continue;
				}
				break;
			}
		}
		expect(SymbolTable.RIGHT_BRACKET);
		// Kept after all row records; spans both outer brackets.
		ParseDelimited pd = keep(new ParseDelimited(start(i), lastEnd(), open, SymbolTable.RIGHT_BRACKET));
		pd.hasOpen = true;
		pd.hasClose = true;
		// Rows are not checked for equal length. A flat form with one row gives a bare Vector, as
		// in [1,2,3], while [[1,2,3]] stays a one-row RowMatrix.
		if (!nested && rows.size() == 1) {
			return new Node(rows.get(0), start(i), lastEnd(), pd);
		}
		return new Node(new RowMatrix(rows, pd), start(i), lastEnd(), pd);
	}

	/** Comma-separated expressions up to (not including) the closing token or a ";". */
	private List<Node> parseList() throws ExpressionException {
		List<Node> list = new ArrayList<>();
		// Each item is a full relation. The list stops at the first token that is not a comma, and
		// the caller checks the closer.
		list.add(parseRelation());
		while (at(SymbolTable.COMMA)) {
			next();
			list.add(parseRelation());
		}
		return list;
	}

	// ---- functions ----

	private static final List<Token> FUNCTIONS = Arrays.asList(
			SymbolTable.SQRT, SymbolTable.CBRT, SymbolTable.ROOT, SymbolTable.LN, SymbolTable.LOG,
			SymbolTable.SIN, SymbolTable.COS, SymbolTable.TAN, SymbolTable.CSC, SymbolTable.SEC, SymbolTable.COT,
			SymbolTable.ARCSIN, SymbolTable.ARCCOS, SymbolTable.ARCTAN, SymbolTable.ARCCSC, SymbolTable.ARCSEC,
			SymbolTable.ARCCOT, SymbolTable.DMS, SymbolTable.DEG, SymbolTable.RAD,
			SymbolTable.SINH, SymbolTable.COSH, SymbolTable.TANH, SymbolTable.CSCH, SymbolTable.SECH,
			SymbolTable.COTH, SymbolTable.ARSINH, SymbolTable.ARCOSH, SymbolTable.ARTANH, SymbolTable.ARCSCH,
			SymbolTable.ARSECH, SymbolTable.ARCOTH, SymbolTable.LNGAMMA, SymbolTable.LN_GAMMA_SYMBOL,
			SymbolTable.DIGAMMA, SymbolTable.PSI,
			SymbolTable.ABS, SymbolTable.SGN, SymbolTable.NORM, SymbolTable.ROUND, SymbolTable.FLOOR,
			SymbolTable.CEIL, SymbolTable.TRUNC, SymbolTable.FRAC,
			SymbolTable.DET, SymbolTable.ADJ, SymbolTable.RANK, SymbolTable.IDENTITY,
			SymbolTable.NCR, SymbolTable.NPR, SymbolTable.GCD, SymbolTable.LCM, SymbolTable.MOD,
			SymbolTable.MIN, SymbolTable.MAX, SymbolTable.SUM, SymbolTable.LENGTH, SymbolTable.SORT,
			SymbolTable.AVG, SymbolTable.MEAN, SymbolTable.MEDIAN, SymbolTable.MODE, SymbolTable.VAR,
			SymbolTable.VARP, SymbolTable.STDEV, SymbolTable.STDEVP, SymbolTable.COV, SymbolTable.COVP,
			SymbolTable.CORR, SymbolTable.CORRP, SymbolTable.QUANTILE,
			SymbolTable.BIN, SymbolTable.OCT, SymbolTable.DEC, SymbolTable.HEX);

	/**
	 * Tokens of the table that no node class of this program computes: they parse to an error.
	 */
	private static final List<Token> UNSUPPORTED = Arrays.asList(
			SymbolTable.RE, SymbolTable.IM, SymbolTable.CONJ, SymbolTable.ARG, SymbolTable.LG,
			SymbolTable.GAMMA, SymbolTable.TR, SymbolTable.EIGENVALUE, SymbolTable.GAMMA_CAPITAL);

	private static boolean isFunction(Token t) {
		// Matched by token identity, through a linear search of the list.
		return FUNCTIONS.contains(t);
	}

	private Measure angleMeasure() {
		// Degrees only when options exist and say DEGREES. The measure is fixed into each
		// trigonometric node when it is built.
		return options != null && options.getAngleMode() == FormatOptions.AngleMode.DEGREES
				? AngleMeasure.DEGREE : AngleMeasure.RADIAN;
	}

	private Node parseFunction() throws ExpressionException {
		int i = index;
		Token t = next();
		// The call's record is kept before its index, power and arguments, so it comes before
		// their records in getLocations.
		ParseFunctionCall po = keep(new ParseFunctionCall(t, end(i)));
		// root[n](x) and log[b](x) take their index in square brackets.
		Node sub = null;
		// For any other function, a [ is left for argument parsing, where it reads as a vector
		// argument.
		if ((t == SymbolTable.ROOT || t == SymbolTable.LOG) && at(SymbolTable.LEFT_BRACKET)) {
			next();
			sub = parseAdditive();
			expect(SymbolTable.RIGHT_BRACKET);
		}
		// sin^2 x: a power of the function's value.
		Node power = null;
		int powerIndex = -1;
		// The exponent is read at postfix level, so a sign cannot start it and sin^-1 x fails.
		if (at(SymbolTable.POWER)) {
			powerIndex = index;
			next();
			power = parsePostfix();
		}
		List<Node> args;
		// With parentheses, all comma-separated arguments are read. Without them a single
		// power-level argument is read, so sin x^2 is sin(x^2) and sin 2x is sin(2) times x.
		if (at(SymbolTable.LEFT_PAREN)) {
			int pi = index;
			Token open = next();
			args = parseList();
			expect(SymbolTable.RIGHT_PAREN);
			ParseBracketed pb = keep(new ParseBracketed(start(pi), lastEnd(), open, SymbolTable.RIGHT_PAREN));
			pb.isFunction = true;
			pb.hasOpen = true;
			pb.hasClose = true;
			// content points at the first argument's record only, even when there are several.
			pb.content = args.get(0).info;
			po.right = pb;
			po.argument = pb;
		} else {
			Node arg = parsePower();
			args = new ArrayList<>();
			args.add(arg);
			po.argument = arg.info;
		}
		// Taken before a power node is added, but the power's tokens were consumed earlier, so the
		// span still covers the whole call.
		int end = lastEnd();
		Expression e = function(t, sub, args, po);
		if (power != null) {
			// A function whose node is not a UnaryOp rejects the ^ form, after its arguments have
			// already been parsed.
			if (!(e instanceof UnaryOp)) {
				throw error("No power of \"" + t.getText() + "\"", start(powerIndex), power.end);
			}
			// The range runs from the function name to the exponent's end, and the PowerNode wraps
			// the whole call.
			ParseRange range = keep(new ParseRange(SymbolTable.POWER, start(i), end(powerIndex), power.end));
			e = new PowerNode((UnaryOp) e, scalar(power.expr), range);
		}
		return new Node(e, start(i), end, po);
	}

	private Node one(Token t, List<Node> args, ParseFunctionCall po) throws ExpressionException {
		// Guards single-argument functions: sqrt(1, 2) fails with a span from the call's start to
		// the last consumed token.
		if (args.size() != 1) {
			throw error("\"" + t.getText() + "\" takes one argument", po.start, lastEnd());
		}
		return args.get(0);
	}

	private Expression function(Token t, Node sub, List<Node> args, ParseFunctionCall po)
			throws ExpressionException {
		// Functions of a list of numbers.
		if (t == SymbolTable.ROUND) {
			// The list functions take any number of arguments; no count is checked at this point.
			return new RoundFunction(scalars(args), po);
		} else if (t == SymbolTable.NCR) {
			return new Combination(scalars(args), po);
		} else if (t == SymbolTable.NPR) {
			return new Permutation(scalars(args), po);
		} else if (t == SymbolTable.GCD) {
			return new GcdFunction(scalars(args), po);
		} else if (t == SymbolTable.LCM) {
			return new LcmFunction(scalars(args), po);
		} else if (t == SymbolTable.MOD) {
			return new ModFunction(scalars(args), po);
		} else if (t == SymbolTable.MIN) {
			return new MinFunction(scalars(args), po);
		} else if (t == SymbolTable.MAX) {
			return new MaxFunction(scalars(args), po);
		} else if (t == SymbolTable.SUM) {
			return new SumFunction(scalars(args), po);
		} else if (t == SymbolTable.LENGTH) {
			return new LengthFunction(scalars(args), po);
		} else if (t == SymbolTable.SORT) {
			return new SortFunction(scalars(args), po);
		} else if (t == SymbolTable.AVG || t == SymbolTable.MEAN) {
			// AVG and MEAN share MeanFunction, with the flag true for MEAN. VAR/VARP,
			// STDEV/STDEVP, COV/COVP and CORR/CORRP pair the same way, true for the word without
			// P.
			return new MeanFunction(scalars(args), t == SymbolTable.MEAN, po);
		} else if (t == SymbolTable.MEDIAN) {
			return new MedianFunction(scalars(args), po);
		} else if (t == SymbolTable.MODE) {
			return new ModeFunction(scalars(args), po);
		} else if (t == SymbolTable.VAR || t == SymbolTable.VARP) {
			return new VarianceFunction(scalars(args), t == SymbolTable.VAR, po);
		} else if (t == SymbolTable.STDEV || t == SymbolTable.STDEVP) {
			return new StdevFunction(scalars(args), t == SymbolTable.STDEV, po);
		} else if (t == SymbolTable.COV || t == SymbolTable.COVP) {
			return new CovarianceFunction(scalars(args), t == SymbolTable.COV, po);
		} else if (t == SymbolTable.CORR || t == SymbolTable.CORRP) {
			return new CorrelationFunction(scalars(args), t == SymbolTable.CORR, po);
		} else if (t == SymbolTable.QUANTILE) {
			return new QuantileFunction(scalars(args), po);
		}
		// Functions of a matrix.
		if (t == SymbolTable.DET) {
			// The matrix functions need exactly one argument and convert it with matrix.
			return new DeterminantFunction(matrix(one(t, args, po).expr), po);
		} else if (t == SymbolTable.ADJ) {
			return new Adjugate(matrix(one(t, args, po).expr), po);
		} else if (t == SymbolTable.RANK) {
			return new Rank(matrix(one(t, args, po).expr), po);
		} else if (t == SymbolTable.NORM) {
			return new Norm(matrix(one(t, args, po).expr), po);
		}
		// Functions of one number.
		if (t == SymbolTable.LOG && sub == null && args.size() == 2) {
			return new LogFunction(scalar(args.get(0).expr), scalar(args.get(1).expr), po);
		}
		if (t == SymbolTable.ROOT && sub == null && args.size() == 2) {
			return new Root(scalar(args.get(0).expr), scalar(args.get(1).expr), po);
		}
		expr.Expression x = scalar(one(t, args, po).expr);
		// root with a single argument needs the [n] index, as in root[3](8).
		if (t == SymbolTable.ROOT) {
			if (sub == null) {
				throw error("\"root\" needs its degree", po.start, po.end);
			}
			return new Root(x, scalar(sub.expr), po);
		} else if (t == SymbolTable.LOG) {
			return sub == null ? new LogFunction(x, po) : new LogFunction(x, scalar(sub.expr), po);
		} else if (t == SymbolTable.SQRT) {
			return new SquareRootFunction(x, po);
		} else if (t == SymbolTable.CBRT) {
			return new CubeRootFunction(x, po);
		} else if (t == SymbolTable.LN) {
			return new LnFunction(x, po);
		} else if (t == SymbolTable.SIN) {
			// The direct trigonometric functions take the angle measure; the inverse ones below
			// are built without it.
			return new SineFunction(x, angleMeasure(), po);
		} else if (t == SymbolTable.COS) {
			return new Cos(x, angleMeasure(), po);
		} else if (t == SymbolTable.TAN) {
			return new TangentFunction(x, angleMeasure(), po);
		} else if (t == SymbolTable.CSC) {
			return new Csc(x, angleMeasure(), po);
		} else if (t == SymbolTable.SEC) {
			return new SecantFunction(x, angleMeasure(), po);
		} else if (t == SymbolTable.COT) {
			return new Cot(x, angleMeasure(), po);
		} else if (t == SymbolTable.ARCSIN) {
			return new ArcSin(x, po);
		} else if (t == SymbolTable.ARCCOS) {
			return new ArcCos(x, po);
		} else if (t == SymbolTable.ARCTAN) {
			return new ArcTan(x, po);
		} else if (t == SymbolTable.ARCCSC) {
			return new ArcCsc(x, po);
		} else if (t == SymbolTable.ARCSEC) {
			return new ArcSec(x, po);
		} else if (t == SymbolTable.ARCCOT) {
			return new ArcCot(x, po);
		} else if (t == SymbolTable.DMS) {
			return new ToDms(x, po);
		} else if (t == SymbolTable.DEG) {
			return new DegreesFunction(x, po);
		} else if (t == SymbolTable.RAD) {
			return new RadiansFunction(x, po);
		} else if (t == SymbolTable.SINH) {
			return new Sinh(x, po);
		} else if (t == SymbolTable.COSH) {
			return new Cosh(x, po);
		} else if (t == SymbolTable.TANH) {
			return new Tanh(x, po);
		} else if (t == SymbolTable.LNGAMMA || t == SymbolTable.LN_GAMMA_SYMBOL) {
			return new Logarithm(x, po);
		} else if (t == SymbolTable.DIGAMMA || t == SymbolTable.PSI) {
			return new Digamma(x, po);
		} else if (t == SymbolTable.CSCH) {
			return new Csch(x, po);
		} else if (t == SymbolTable.SECH) {
			return new Sech(x, po);
		} else if (t == SymbolTable.COTH) {
			return new Coth(x, po);
		} else if (t == SymbolTable.ARSINH) {
			return new ArcSinh(x, po);
		} else if (t == SymbolTable.ARCOSH) {
			return new ArcCosh(x, po);
		} else if (t == SymbolTable.ARTANH) {
			return new ArcTanh(x, po);
		} else if (t == SymbolTable.ARCSCH) {
			return new ArcCsch(x, po);
		} else if (t == SymbolTable.ARSECH) {
			return new ArcSech(x, po);
		} else if (t == SymbolTable.ARCOTH) {
			return new ArcCoth(x, po);
		} else if (t == SymbolTable.ABS) {
			return new AbsFunction(x, po);
		} else if (t == SymbolTable.SGN) {
			return new SignFunction(x, false, po);
		} else if (t == SymbolTable.FLOOR) {
			return new FloorExpr(x, po);
		} else if (t == SymbolTable.CEIL) {
			return new CeilingFunction(x, po);
		} else if (t == SymbolTable.TRUNC) {
			return new TruncateFunction(x, po);
		} else if (t == SymbolTable.FRAC) {
			return new FractionPart(x, po);
		} else if (t == SymbolTable.IDENTITY) {
			// IDENTITY is handled with the one-number functions, so its argument goes through
			// scalar, not matrix.
			return new IdentityExpr(x, po);
		} else if (t == SymbolTable.BIN) {
			return new BinFunction(x, po);
		} else if (t == SymbolTable.OCT) {
			return new OctFunction(x, po);
		} else if (t == SymbolTable.DEC) {
			return new DecimalOp(x, po);
		} else if (t == SymbolTable.HEX) {
			return new HexFunction(x, po);
		}
		// Only a token of FUNCTIONS with no branch above reaches this.
		throw error("Unknown function \"" + t.getText() + "\"", po.start, po.end);
	}

	// ---- sums, products, limits, integrals, derivatives ----

	/** Σ[k=1, n](a) and Π[k=1, n](a); "sum[" is Σ too. */
	private Node parseIterated() throws ExpressionException {
		int i = index;
		Token t = next();
		ParseFunctionCall po = keep(new ParseFunctionCall(t, end(i)));
		// The bounds sit in brackets: the first is a full relation such as k=1, the second an
		// expression at + and - level.
		expect(SymbolTable.LEFT_BRACKET);
		Node from = parseRelation();
		expect(SymbolTable.COMMA);
		Node to = parseAdditive();
		expect(SymbolTable.RIGHT_BRACKET);
		// The body is read at power level, so in Σ[k=1,n] k^2 + 1 the 1 is added after the sum,
		// and a multi-term body needs parentheses.
		Node operand = parsePower();
		po.argument = operand.info;
		Expression e;
		if (t == SymbolTable.PI_CAPITAL) {
			// from stays the raw relation node, with no scalar conversion.
			e = new Product2(from.expr, scalar(to.expr), scalar(operand.expr), po);
		} else {
			e = new SumExpression(from.expr, scalar(to.expr), scalar(operand.expr), po);
		}
		return new Node(e, start(i), operand.end, po);
	}

	/** lim[x=a](f), lim[x=a+](f) and lim[x=a-](f) for the one-sided limits. */
	private Node parseLimit() throws ExpressionException {
		int i = index;
		Token t = next();
		ParseFraction pf = keep(new ParseFraction(t, end(i)));
		expect(SymbolTable.LEFT_BRACKET);
		// close is the bracket matching the [ just consumed, found by counting depth before the
		// inside is parsed.
		int close = matching(index - 1);
		int direction = 0;
		int saved = limit;
		// A + or - just before the closing bracket makes the limit one-sided: lim[x=0+] gives
		// direction 1 and lim[x=0-] gives -1. limit is set so the point is parsed without that
		// sign.
		if (close - 1 > index && (tokens.get(close - 1) == SymbolTable.PLUS || isMinus(tokens.get(close - 1)))) {
			direction = tokens.get(close - 1) == SymbolTable.PLUS ? 1 : -1;
			limit = close - 1;
		} else {
			limit = close;
		}
		// Anything parsePrimary returns that is not a VariableRef is rejected.
		Node var = parsePrimary();
		if (!(var.expr instanceof VariableRef)) {
			throw error("Expected a variable", var.start, var.end);
		}
		expect(SymbolTable.EQUALS);
		Node point = parseAdditive();
		pf.numerator = var.info;
		pf.denominator = point.info;
		// Every token before the narrowed limit must be used, so lim[x=1,2] fails at the comma.
		if (index != limit) {
			throw error("Unexpected \"" + tokens.get(index).getText() + "\"", start(index), end(index));
		}
		// limit is restored, and index jumps to close so that expect consumes the bracket itself,
		// skipping the sign when one is there.
		limit = saved;
		index = close;
		expect(SymbolTable.RIGHT_BRACKET);
		// The limited expression is read at power level, like the body of Σ.
		Node operand = parsePower();
		Expression e = new LimitExpression(scalar(operand.expr), (VariableRef) var.expr, scalar(point.expr),
				direction, pf);
		return new Node(e, start(i), operand.end, pf);
	}

	/** Index of the bracket closing the one at open, or the end of the input. */
	private int matching(int open) throws ExpressionException {
		int depth = 0;
		// Starting at the opening token puts depth at 1. Closer kinds are not matched to opener
		// kinds: in [a(b]c) it is the ) that brings depth back to 0.
		for (int j = open; j < limit; j++) {
			Token t = tokens.get(j);
			if (t == SymbolTable.LEFT_BRACKET || t == SymbolTable.LEFT_PAREN || t == SymbolTable.LEFT_BRACE) {
				depth++;
			} else if (t == SymbolTable.RIGHT_BRACKET || t == SymbolTable.RIGHT_PAREN || t == SymbolTable.RIGHT_BRACE) {
				depth--;
				if (depth == 0) {
					return j;
				}
			}
		}
		// Finding no closer before limit gives an error at the end of the text.
		throw error("Expected \"]\"", text.length(), text.length());
	}

	/** ∫[a, b](f) dx and ∫_a^b f dx. */
	private Node parseIntegral() throws ExpressionException {
		int i = index;
		Token t = next();
		ParsePower pp = keep(new ParsePower(t, end(i)));
		Node lower;
		Node upper;
		// Bounds in [a, b] are read at + and - level. In the _a^b form each bound is read at
		// postfix level, so in ∫_0^2 x dx the upper bound is 2 and x starts the integrand.
		if (at(SymbolTable.LEFT_BRACKET)) {
			next();
			lower = parseAdditive();
			expect(SymbolTable.COMMA);
			upper = parseAdditive();
			expect(SymbolTable.RIGHT_BRACKET);
		} else {
			expect(SymbolTable.UNDERSCORE);
			lower = parsePostfix();
			expect(SymbolTable.POWER);
			upper = parsePostfix();
		}
		pp.leading = lower.info;
		pp.exponent = upper.info;
		// The integrand runs up to the "d" that names the variable.
		int d = -1;
		// The first d followed by a single-letter name ends the integrand, so a variable d written
		// directly before a letter in the integrand ends it early.
		for (int j = index; j + 1 < limit; j++) {
			if (tokens.get(j).getText().equals("d") && isName(tokens.get(j + 1))) {
				d = j;
				break;
			}
		}
		if (d < 0) {
			throw error("Expected d and the variable", lastEnd(), lastEnd());
		}
		int saved = limit;
		// limit hides the d and everything after it while the integrand is parsed, so implicit
		// multiplication cannot take in d and the variable.
		limit = d;
		Node operand = parseAdditive();
		// The integrand must reach the d exactly; a leftover token before it is reported.
		if (index != limit) {
			throw error("Unexpected \"" + tokens.get(index).getText() + "\"", start(index), end(index));
		}
		limit = saved;
		// Consumes the d; the next call takes the variable the search checked.
		next();
		int vi = index;
		ScriptedNode vinfo = keep(new ScriptedNode(next(), end(vi)));
		pp.trailing = vinfo;
		VariableRef var = new VariableRef(vinfo.text, null, vinfo);
		Expression e = new IntegralExpression(scalar(operand.expr), var, scalar(lower.expr), scalar(upper.expr), pp);
		return new Node(e, start(i), lastEnd(), pp);
	}

	/** A single letter that is no symbol of the table (it may begin one, like the s of sin). */
	private boolean isName(Token t) {
		String s = t.getText();
		// Multi-letter tokens and non-letters are never names.
		if (s.length() != 1 || !Character.isLetter(s.charAt(0))) {
			return false;
		}
		// The letter is a name unless the table's entry for it has exactly that text.
		Token known = symbols.get(s);
		return known == null || !known.getText().equals(s);
	}

	/** ∂/∂x (f), ∂^2/∂x^2 (f), ∂^2/∂x∂y (f). */
	private Node parsePartial() throws ExpressionException {
		int i = index;
		Token t = next();
		ParseTable table = keep(new ParseTable(t, end(i)));
		expr.Expression order = null;
		// An optional ^n after the leading ∂ gives the total order, read at primary level, as in
		// ∂^2.
		if (at(SymbolTable.POWER)) {
			next();
			order = scalar(parsePrimary().expr);
			table.hasHeader = true;
		}
		// Only the DIVIDE token separates the parts; the other division forms fail here.
		expect(SymbolTable.DIVIDE);
		List<Variable> terms = new ArrayList<>();
		List<expr.Expression> exponents = new ArrayList<>();
		List<ParseRange> rows = new ArrayList<>();
		// Each ∂ followed by a single-letter variable, with its own optional ^ exponent, adds one
		// column. ∂^2/∂x∂y gives x and y with null exponents, and ∂^2/∂x^2 gives x with exponent
		// 2.
		while (at(SymbolTable.PARTIAL)) {
			int pi = index;
			Token p = next();
			int vi = index;
			Token v = next();
			if (!isName(v)) {
				throw error("Expected a variable", start(vi), end(vi));
			}
			ScriptedNode vinfo = keep(new ScriptedNode(v, end(vi)));
			terms.add(new VariableRef(v.getText(), null, vinfo));
			expr.Expression exponent = null;
			if (at(SymbolTable.POWER)) {
				next();
				exponent = scalar(parsePrimary().expr);
			}
			// exponents stays aligned with terms, holding null where no ^ was written.
			exponents.add(exponent);
			rows.add(keep(new ParseRange(p, start(pi), end(pi), lastEnd())));
		}
		if (terms.isEmpty()) {
			throw error("Expected \u2202 and the variable", lastEnd(), lastEnd());
		}
		table.rows = rows;
		table.columnCount = terms.size();
		// The operand is read at power level, so a sum needs parentheses, as in ∂/∂x (x+1).
		Node operand = parsePower();
		table.denominator = operand.info;
		// order is null when no ^ followed the leading ∂.
		Expression e = new IteratedGrowth(scalar(operand.expr), order, terms, exponents, table);
		return new Node(e, start(i), operand.end, table);
	}
}
