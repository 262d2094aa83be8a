/*
 * Draws column arithmetic as MathML stacks. render picks addition, subtraction, multiplication or
 * long division from the expression's type and passes its two real operands, or a fraction's
 * numerator and denominator, to the matching public method. Each method turns the operands into
 * digit strings and pads decimal operands with zeroes so their points line up. It then walks the
 * columns from the right to work out carries, borrows, partial products or division steps, takes
 * the result itself from the number classes, and writes mstack or mlongdiv elements to the
 * MathWriter. The private helpers compute carry rows for summing partial products and write carry
 * rows and three-row stacks, while the options field decides whether parse positions and content
 * attributes are added to number cells.
 */
package app.mathml;

import app.expression.Expression;

import calc.numeric.DecimalNumber;
import calc.numeric.IntNum;
import calc.numeric.MixedNumber;
import calc.numeric.NumberOps;
import calc.numeric.RationalNum;
import calc.numeric.RealNumber;

import app.parser.ParseIndexed;
import app.parser.ParseInfo;

import expr.Product;
import expr.ProductExpression;
import expr.SubExpr;
import expr.Sum;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * Renders addition, subtraction, multiplication and long division of real numbers
 * as stacked MathML layouts.
 */
public class StackedArithmeticRenderer implements ExpressionRenderer {
	/**
	 * Built once in the constructor; of its settings this class reads only parseInfoAttrs, which
	 * adds the m:pi source span to operand cells, and contentAttrs, which adds m:ci and m:ct to
	 * result cells.
	 */
	private final RenderOptions options;
	/**
	 * Passed as the longdivstyle attribute of every long division that render draws; null leaves
	 * the attribute out.
	 */
	private final String left;
	/**
	 * Passed as the style of every multiplication that render draws; only the value leftright
	 * switches to the horizontal layout.
	 */
	private final String right;

	/**
	 * Creates a new renderer.
	 * 
	 * @param left     the long division style
	 * @param right    the multiplication style ({@code leftright} for a horizontal layout)
	 */
	public StackedArithmeticRenderer(String left, String right) {
		this.left = left;
		this.right = right;
		options = new RenderOptions(true, true, true, true, false);
	}

	
	/**
	 * Fills carries with the carry drawn above each column when the partial products of a decimal
	 * multiplication are added, and returns whether any carry exists. Column 0 stands for the
	 * decimal point, positive columns count integer places leftward from 1 and negative ones
	 * fraction places. Each partial's character for a column is found relative to its own '.', or
	 * from its right end if it has none, and spaces or signs give negative values that add
	 * nothing. A column sum over 9 keeps only its tens digit as the start of the next column's
	 * sum.
	 */
	private boolean addCarries(List<String> partials, List<Integer> carries, int scale) {
		carries.add(null);
		carries.add(null);
		// The walk begins at column -scale+1; with scale 2 that is column -1, which each partial
		// with a point reads at pos+1, the first character after its point.
		int col = -scale + 1;
		int sum = 0;
		boolean hasCarries = false;
		while (true) {
			// At the point column a null is inserted before the last entry, moving the carry just
			// produced one place left so it sits over the first integer digit, while the running
			// sum crosses the point unchanged.
			if (col == 0) {
				++col;
				carries.add(carries.size() - 1, null);
				continue;
			}
			boolean found = false;
			for (int j = 0; j < partials.size(); ++j) {
				String partial = partials.get(j);
				if (partial == null) {
					continue;
				}
				int pos = partial.indexOf('.');
				int i;
				if (pos == -1) {
					// Without a point the string's last character is column 1, so column 3 of
					// '120' reads index 0; fraction columns and columns past its length skip this
					// partial.
					if (col <= 0 || col > partial.length()) {
						continue;
					}
					i = partial.charAt(partial.length() - col) - '0';
					if (i >= 0) {
						sum += i;
					}
				} else {
					// Integer column c reads index pos-c, left of the point, and fraction column c
					// reads pos-c too, which lies right of it, so column -1 is pos+1; indexes past
					// either end skip this partial.
					if (col > 0) {
						if (col <= pos) {
							i = partial.charAt(pos - col) - '0';
						} else {
							continue;
						}
					} else {
						i = pos - col;
						if (i < partial.length()) {
							i = partial.charAt(i) - '0';
						} else {
							continue;
						}
					}
					if (i >= 0) {
						sum += i;
					}
				}
				found = true;
			}
			// The walk ends at the first integer column in which no partial has a character; an
			// empty fraction column never ends it.
			if (!found && col > 0) {
				/* Erase trailing null if we added one last */
				if (hasCarries && carries.get(carries.size() - 1) == null) {
					carries.remove(carries.size() - 1);
				}
				break;
			}
			// Example with scale 0 and partials '56' and '78': column 1 sums 14, storing carry 1
			// and starting column 2 at 1; column 2 sums 13 and stores 1 again; column 3 finds
			// nothing and stops.
			if (sum > 9) {
				sum = sum / 10;
				carries.add(Integer.valueOf(sum));
				hasCarries = true;
			} else {
				carries.add(null);
				sum = 0;
			}
			++col;
		}
		return hasCarries;
	}
	
	
	/**
	 * Integer counterpart of addCarries: partial j is the product for the j-th multiplier digit
	 * from the right and is shifted j places left, so in column col, counted from 0 at the right,
	 * it gives its digit col-j from the right. Column 0 holds only the first partial's last digit
	 * and cannot carry, so counting starts at 1, and the two leading nulls put the carry from
	 * column col at index col+1, above the column it goes into. Example '448' and '392': column 2
	 * gives 4+9=13 and stores 1 at index 3.
	 */
	private boolean addCarriesUnscaled(List<String> subtrahend, List<Integer> carries) {
		carries.add(null);
		carries.add(null);
		int col = 1;
		int sum = 0;
		boolean hasCarries = false;
		while (true) {
			boolean found = false;
			for (int j = 0; j < subtrahend.size(); ++j) {
				// A partial with j greater than col has no digit this far right, and every later
				// one is shifted further, so the scan of this column stops.
				if (j > col) {
					break;
				}
				String partial = subtrahend.get(j);
				if (partial == null) {
					continue;
				}
				int i = col - j;
				if (i < partial.length()) {
					i = partial.charAt(partial.length() - col + j - 1) - '0';
					sum += i;
					found = true;
				}
			}
			if (!found) {
				/* Erase trailing null if we added one last */
				if (hasCarries && carries.get(col) == null) {
					carries.remove(col);
				}
				break;
			}
			if (sum > 9) {
				sum = sum / 10;
				carries.add(Integer.valueOf(sum));
				hasCarries = true;
			} else {
				carries.add(null);
				sum = 0;
			}
			++col;
		}
		return hasCarries;
	}


	/**
	 * Writes one stack: an optional carry row, the top operand, the bottom operand, a rule and the
	 * result. indexes supplies the id attributes of the two operand cells and is also read when
	 * the top row is empty; top and bottom only supply parse positions and may be null. leftParen
	 * puts a plus sign before the bottom operand, and crossout is handed to writeCarries as its
	 * box flag, so it draws rounded boxes around the carries.
	 */
	private void writeColumn(String topRow, String bottomRow, String result, List<Integer> carries,
			boolean hasCarries, String[] indexes, boolean leftParen, boolean crossout, 
			RealNumber top, RealNumber bottom, MathWriter writer) {
		ParseInfo pi;
		writer.openWithAttrs("mstack");
		writer.attr("align", "bottom");
		writer.endOpenTag();
		if (hasCarries) {
			writeCarries(carries, null, crossout, 0, writer);
		}
		writer.open("msrow");
		int lenTop = topRow.length();
		int lenBot = bottomRow.length();
		if (lenTop > 0) {
			if (indexes != null) {
				writer.openWithAttrs("mn");
				writer.attr("id", indexes[0]);
				pi = top == null ? null : top.getParseInfo();
				if (options.parseInfoAttrs && pi != null) {
					writer.attr("m:pi", "s:" + pi.start + ",e:" + pi.end + ",t:e");
				}
				writer.endOpenTag();
			} else {
				writer.open("mn");
			}
			// trim drops the spaces that replaced padding zeroes, so they are not written into the
			// cell.
			writer.text(topRow.trim());
			writer.close("mn");
		} else {
			// An empty top row still gets a none cell with the first id, so indexes must be
			// non-null in that case.
			writer.openWithAttrs("none");
			writer.attr("id", indexes[0]);
			writer.endEmpty();
		}
		writer.close("msrow");
		writer.open("msrow");
		if (leftParen) {
			writer.leaf("mo", "+");
			// The bottom row gets one empty cell per character by which the top is longer, so top
			// '125' and bottom '7' give '+', two empty cells and '7'.
			int termLenDiff = lenTop - lenBot;
			if (termLenDiff > 0) {
				for (int j = 0; j < termLenDiff; ++j) {
					writer.empty("none");
				}
			}
		}
		if (lenBot > 0) {
			if (indexes != null) {
				writer.openWithAttrs("mn");
				writer.attr("id", indexes[1]);
				pi = bottom == null ? null : bottom.getParseInfo();
				if (options.parseInfoAttrs && pi != null) {
					writer.attr("m:pi", "s:" + pi.start + ",e:" + pi.end + ",t:e");
				}
				writer.endOpenTag();
			} else {
				writer.open("mn");
			}
			writer.text(bottomRow.trim());
			writer.close("mn");
		}
		writer.close("msrow");
		writer.empty("msline");
		writer.open("msrow");
		// An empty result, used for the higher-place part of a highlighted addition, becomes a
		// none cell so the stack still ends with a row.
		if (result.length() > 0) {
			writer.openWithAttrs("mn");
			if (options.contentAttrs) {
				writer.attr("m:ci", "t:s");
				writer.attr("m:ct", result);
			}
			writer.endOpenTag();
			writer.text(result);
			writer.close("mn");
		} else {
			writer.empty("none");
		}
		writer.close("msrow");
		writer.close("mstack");
	}

	
	/**
	 * Writes one mscarries row. Index 0 of carries is the rightmost column, so the list is read
	 * backwards to emit cells left to right, and each null becomes a none cell that keeps the
	 * later carries in their columns. crossout, when non-null, becomes each mscarry's crossout
	 * attribute, box wraps each digit in a rounded box, and position 0 leaves the position
	 * attribute out.
	 */
	private void writeCarries(List<Integer> carries, String crossout, boolean box, int position, MathWriter writer) {
		if (position == 0) {
			writer.open("mscarries");
		} else {
			writer.openWithAttrs("mscarries");
			writer.attr("position", String.valueOf(position));
			writer.endOpenTag();
		}
		for (int j = carries.size() - 1; j >= 0; --j) {
			Integer carry = carries.get(j);
			if (carry == null) {
				writer.empty("none");
			} else {
				writer.openWithAttrs("mscarry");
				if (crossout != null) {
					writer.attr("crossout", crossout);
				}
				writer.endOpenTag();
				if (box) {
					writer.openWithAttrs("menclose");
					writer.attr("notation", "roundedbox");
					writer.endOpenTag();
				}
				writer.leaf("mn", String.valueOf(carry));
				if (box) {
					writer.close("menclose");
				}
				writer.close("mscarry");
			}
		}
		writer.close("mscarries");
	}

	
	/**
	 * Renders an expression.
	 * 
	 * @param expression     the expression that was evaluated
	 * @param writer          the {@link MathWriter} to write to
	 */
	@Override
	public void render(Expression expression, MathWriter writer) {
		// start and end are written unconditionally, so an expression of another type, or one
		// whose operands are not both RealNumber, yields only those two calls.
		writer.start();
		if (expression instanceof Sum) {
			Sum sum = (Sum) expression;
			expr.Expression left = sum.getLeft();
			expr.Expression right = sum.getRight();
			if (left instanceof RealNumber && right instanceof RealNumber) {
				renderAddition((RealNumber) left, (RealNumber) right, 0, writer);
			}
		} else if (expression instanceof SubExpr) {
			SubExpr subExpr = (SubExpr) expression;
			expr.Expression left = subExpr.getLeft();
			expr.Expression right = subExpr.getRight();
			if (left instanceof RealNumber && right instanceof RealNumber) {
				renderSubtraction((RealNumber) left, (RealNumber) right, writer);
			}
		} else if (expression instanceof Product) {
			Product product = (Product) expression;
			expr.Expression left = product.getLeft();
			expr.Expression right = product.getRight();
			if (left instanceof RealNumber && right instanceof RealNumber) {
				renderMultiplication((RealNumber) left, (RealNumber) right, this.right, writer);
			}
		} else if (expression instanceof ProductExpression) {
			ProductExpression productExpr = (ProductExpression) expression;
			expr.Expression left = productExpr.getLeft();
			expr.Expression right = productExpr.getRight();
			if (left instanceof RealNumber && right instanceof RealNumber) {
				// A ProductExpression is drawn as a long division of its left operand by its
				// right, in the style given as the constructor's first argument.
				renderLongDivision((RealNumber) left, (RealNumber) right, this.left, writer);
			}
		} else if (expression instanceof RationalNum) {
			RationalNum number = (RationalNum) expression;
			ParseIndexed pi = number.getParseInfo();
			// A fraction becomes a long division of numerator by denominator; each is wrapped as
			// an IntNum carrying the base or subscript part of the fraction's parse information,
			// or null when it has none.
			IntNum num = new IntNum(number.getNumerator(), pi == null ? null : pi.base);
			IntNum den = new IntNum(number.getDenominator(), pi == null ? null : pi.subscript);
			renderLongDivision(num, den, this.left, writer);
		}
		writer.end();
	}


	/**
	 * Renders an addition result.
	 * 
	 * @param a         the first addend
	 * @param b         the second addend
	 * @param column    if addition is interrupted for a place value display, the desired 
	 *                  place value (1 for units, 2 for tens, etc.), set to 0 otherwise
	 * @param writer    the {@link MathWriter} to write to
	 */
	public void renderAddition(RealNumber a, RealNumber b, int column, MathWriter writer) {
		// format2(true) is kept only for operands that are not DecimalNumber; decimals are
		// replaced by their plain BigDecimal text, which has no exponent.
		String termA = a.format2(true);
		String termB = b.format2(true);
		int scaleA, scaleB, scaleRes;
		// A scale of -1 marks an operand without a point; a decimal with scale 0 gets a trailing
		// '.' so every decimal operand has a point to line up.
		scaleA = -1;
		scaleB = -1;
		if (a instanceof DecimalNumber) {
			BigDecimal decimalA = ((DecimalNumber) a).getValue();
			scaleA = decimalA.scale();
			termA = decimalA.toPlainString();
			if (scaleA == 0) {
				termA = termA + ".";
			} 
		}
		if (b instanceof DecimalNumber) {
			BigDecimal decimalB = ((DecimalNumber) b).getValue();
			scaleB = decimalB.scale();
			termB = decimalB.toPlainString();
			if (scaleB == 0) {
				termB = termB + ".";
			}
		}
		// Example: beside 0.75, '0.5' is padded to '0.50' and an integer 3 becomes '3.00'. Scales
		// up to 20 fit the 20-zero padding literal.
		scaleRes = Math.max(scaleA, scaleB);
		if (scaleRes >= 0) {
			/* Align decimal points */
			if (scaleA == -1) {
				termA = termA + "." + "00000000000000000000".substring(0, scaleRes);
			} else if (scaleA < scaleRes) {
				termA = termA + "00000000000000000000".substring(scaleA, scaleRes);
			}
			if (scaleB == -1) {
				termB = termB + "." + "00000000000000000000".substring(0, scaleRes);
			} else if (scaleB < scaleRes) {
				termB = termB + "00000000000000000000".substring(scaleB, scaleRes);
			}
		}
		int lenA = termA.length();
		int lenB = termB.length();
		int lenMax = Math.max(lenA, lenB);
		int col, sum;
		boolean hasCarries;
		List<Integer> carries = new ArrayList<>();
		carries.add(null);
		sum = 0;
		hasCarries = false;
		// carries[k] is the carry drawn above column k counted from the right, so the first entry
		// is a null for the units column and each column's carry lands one index higher. At the
		// point column a null is inserted at index col, which moves the carry made by the digit
		// right of the point onto the digit left of it, while the running sum goes on across the
		// point.
		for (col = 0; col < lenMax; ++col) {
			int i, j;
			if (col == scaleRes) {
				carries.add(col, null);
				continue;
			}
			i = col < lenA ? termA.charAt(lenA - col - 1) - '0' : 0;
			j = col < lenB ? termB.charAt(lenB - col - 1) - '0' : 0;
			sum = i + j + sum;
			// Two digits and a carry sum to at most 19, so the carry stored is 1 and sum keeps it
			// for the next column. Example 0.75 + 0.50: column 1 gives 7+5=12, the point column
			// inserts a null, and column 3 gives 0+0+1, so carries end as null, null, null, 1,
			// null.
			if (sum > 9) {
				sum = sum / 10;
				carries.add(Integer.valueOf(1));
				hasCarries = true;
			} else {
				carries.add(null);
				sum = 0;
			}
		}
		// The displayed answer comes from plusReal, not from the column walk; with any decimal
		// operand the result is cast to DecimalNumber, so plusReal must return one in that case.
		RealNumber result = a.plusReal(b);
		String answer = result.format2(true);
		if (scaleRes >= 0) {
			BigDecimal decimal = ((DecimalNumber) result).getValue();
			answer = decimal.toPlainString();
			if (answer.indexOf('.') == -1) {
				answer = answer + ".";
			}
		}
		// column counts characters from the right of the padded strings; 0 or anything past the
		// longest operand draws the whole sum, other values split it around that column.
		if (column <= 0 || column > lenMax) {
			/* write the entire addition column */
			if (scaleRes >= 0) {
				/* Replace the padding zeroes with spaces */
				if (scaleA < scaleRes) {
					int aZeroes = scaleRes - scaleA;
					termA = termA.substring(0, termA.length() - aZeroes) + "                    ".substring(0, aZeroes);
				}
				if (scaleB < scaleRes) {
					int bZeroes = scaleRes - scaleB;
					termB = termB.substring(0, termB.length() - bZeroes) + "                    ".substring(0, bZeroes);
				}
			}
			writeColumn(termA, termB, answer, carries, hasCarries, new String[]{"arg1", "arg2"}, true, false, a, b, writer);
		} else {
			/* highlight the given column, with the higher place values to its left and the lower ones to its right */
			int lenAnswer = answer.length();
			// Left part: the digits above the chosen place with the single carry over its lowest
			// digit, boxed, and no result. For 47 + 38 at column 1 that is rows '4' and '3' with
			// the carry 1 from 7+8.
			String partialSumA1 = column < lenA ? termA.substring(0, lenA - column) : "";
			String partialSumB1 = column < lenB ? termB.substring(0, lenB - column) : "";
			writeColumn(partialSumA1, partialSumB1, "", carries.subList(column, column + 1), hasCarries, new String[]{"left1", "right1"}, true, true, null, null, writer);
			// Middle part: the two digits of the chosen place and the carry into it, which is
			// carries[column-1]; at column 1 of 47 + 38 that is 7, 8 and no carry, so number is
			// 15.
			int valA = column <= lenA ? termA.charAt(lenA - column) - '0' : 0;
			int valB = column <= lenB ? termB.charAt(lenB - column) - '0' : 0;
			Integer carry = carries.get(column - 1);
			writer.openWithAttrs("mspace");
			writer.attr("width", "0.5em");
			writer.endEmpty();
			int number = valA + valB + (carry == null ? 0 : carry);
			// A sum over 9 is drawn as a separate stack whose result row holds only a boxed 1 with
			// id carry1, and the middle column keeps the units digit, 5 in the example.
			if (number > 9) {
				/* the highlighted column produces a carry */
				writer.openWithAttrs("mstack");
				writer.attr("align", "bottom");
				writer.endOpenTag();
				writer.open("msrow");
				writer.empty("none");
				writer.close("msrow");
				writer.open("msrow");
				writer.close("msrow");
				writer.empty("msline");
				writer.open("msrow");
				writer.openWithAttrs("menclose");
				writer.attr("notation", "roundedbox");
				writer.endOpenTag();
				writer.openWithAttrs("mn");
				writer.attr("id", "carry1");
				writer.endOpenTag();
				writer.text("1");
				writer.close("mn");
				writer.close("menclose");
				writer.close("msrow");
				writer.close("mstack");
				number -= 10;
			}
			writer.openWithAttrs("menclose");
			writer.attr("notation", "box");
			writer.attr("class", "active");
			writer.endOpenTag();
			writeColumn(Integer.toString(valA), Integer.toString(valB), Integer.toString(number), carries.subList(column - 1, column), hasCarries, new String[]{"dig1", "dig2"}, false, false, null, null, writer);
			writer.close("menclose");
			// Right part, only when lower places exist: operand and answer characters right of the
			// chosen place with their carries; at column 2 of 47 + 38 that is 7, 8 and the '5' of
			// '85'.
			if (column > 1) {
				writer.openWithAttrs("mspace");
				writer.attr("width", "0.5em");
				writer.endEmpty();
				String partialSumA2 = column <= lenA ? termA.substring(lenA - column + 1) : termA;
				String partialSumB2 = column <= lenB ? termB.substring(lenB - column + 1) : termB;
				String partialSumC2 = column <= lenAnswer ? answer.substring(lenAnswer - column + 1) : answer;
				writeColumn(partialSumA2, partialSumB2, partialSumC2, carries.subList(0, column - 1), hasCarries, new String[]{"left2", "right2"}, false, false, null, null, writer);
			}
		}
	}

		
	/**
	 * Renders a long division result.
	 * 
	 * @param dividend    the term to be divided
	 * @param divisor     the number to divide by
	 * @param style       the division symbol style that should be used
	 * @param writer      the {@link MathWriter} to write to
	 */
	public void renderLongDivision(RealNumber dividend, RealNumber divisor, String style, MathWriter writer) {
		// Works on unscaled integers: bigA and bigB are the operands' digits without their points
		// and scaleA and scaleB their scales, -1 for an IntNum; an operand that is neither IntNum
		// nor DecimalNumber fails the cast.
		String termA = dividend.format2(true);
		String termB = divisor.format2(true);
		BigInteger bigA, bigB;
		BigDecimal decimalA, decimalB;
		int scaleA, scaleB;
		if (dividend instanceof IntNum) {
			bigA = ((IntNum) dividend).getValue();
			scaleA = -1;
		} else {
			decimalA = ((DecimalNumber) dividend).getValue();
			bigA = decimalA.unscaledValue();
			scaleA = decimalA.scale();
			termA = decimalA.toPlainString();
			if (scaleA == 0) {
				termA = termA + ".";
			}
		}
		if (divisor instanceof IntNum) {
			bigB = ((IntNum) divisor).getValue();
			scaleB = -1;
		} else {
			decimalB = ((DecimalNumber) divisor).getValue();
			bigB = decimalB.unscaledValue();
			scaleB = decimalB.scale();
			termB = decimalB.toPlainString();
			if (scaleB == 0) {
				termB = termB + ".";
			} else if (scaleB > scaleA) {
				/* align decimal points */
				int aZeroes = scaleB - Math.max(scaleA, 0);
				// Only a divisor with more fraction digits than the dividend gets here: the
				// dividend gains scaleB minus its own fraction length in zeroes, so both integers
				// share one scale and their quotient is the real one; 7.5 ÷ 0.25 makes bigA 750
				// and bigB 25, quotient 30.
				for (int j = aZeroes; j > 0; --j) {
					bigA = bigA.multiply(BigInteger.TEN);
				}
				scaleA = scaleB;
			}
		}
		// A zero divisor draws only the divisor, a quotient of 0 and the dividend, and returns
		// before any quotient digit or step is computed.
		if (NumberOps.isZero(divisor)) {
			writer.openWithAttrs("mlongdiv");
			if (style != null) {
				writer.attr("longdivstyle", style);
			}
			writer.endOpenTag();
			writer.openWithAttrs("mn");
			writer.attr("id", "arg2");
			ParseInfo pi = divisor.getParseInfo();
			if (options.parseInfoAttrs && pi != null) {
				writer.attr("m:pi", "s:" + pi.start + ",e:" + pi.end + ",t:e");
			}
			writer.endOpenTag();
			writer.text(termB);
			writer.close("mn");
			writer.leaf("mn", "0");
			writer.openWithAttrs("mn");
			writer.attr("id", "arg1");
			pi = dividend.getParseInfo();
			if (options.parseInfoAttrs && pi != null) {
				writer.attr("m:pi", "s:" + pi.start + ",e:" + pi.end + ",t:e");
			}
			writer.endOpenTag();
			writer.text(termA);
			writer.close("mn");
			writer.close("mlongdiv");
			return;
		}
		int scaleMax = Math.max(scaleA, scaleB);
		int position;
		long r, v, q;
		// The quotient shown is the integer part of bigA/bigB; fraction digits the dividend has
		// beyond the divisor become the quotient's scale, so 7.5 ÷ 3 gives 75/3 = 25 with scaleRes
		// 1 and reads '2.5'.
		MixedNumber mn = new MixedNumber(bigA, bigB);
		IntNum intPart = mn.integerPart();
		String quotient = intPart.format2(true);
		if (scaleMax >= 0) {
			int scaleRes = Math.max(Math.max(scaleA, 0) - Math.max(scaleB, 0), 0);
			quotient = new BigDecimal(intPart.getValue(), scaleRes).toPlainString();
			if (scaleRes == 0) {
				quotient = quotient + ".";
			}
		}
		// The step walk uses long copies: r is the running remainder and v the divisor.
		r = bigA.longValue();
		v = bigB.longValue();
		List<String> subtrahends = new ArrayList<>();
		List<Integer> positions = new ArrayList<>();
		int index = quotient.indexOf('.');
		int lastDigit;
		if (index == -1) {
			lastDigit = quotient.length() - 1;
		} else {
			lastDigit = index - 1;
		}
		// lastDigit is the index of the quotient's units digit, which is also the place value of
		// its leading digit; position starts there less the divisor's fraction length and drops by
		// one per quotient digit.
		position = lastDigit - Math.max(scaleB, 0);
		// Walks the quotient digits from the left while the remainder still holds the divisor.
		// Each nonzero digit adds two entries: digit × divisor at the current place, then the
		// leading part of the new remainder, so even entries are subtracted amounts and odd ones
		// remainders. Example 75 ÷ 3: digit 2 adds '6' at place 1, 60 is taken from 75 and '15'
		// follows; digit 5 adds '15' and then '0', and the walk stops as 3 > 0.
		for (int j = 0; v <= r; ++j, --position) {
			int i = quotient.charAt(j) - '0';
			if (i > 0) {
				/* subtract (i * v) from r and display to left of quotient */
				q = i * v;
				if (position >= 0) {
					subtrahends.add(Long.toString(q));
					positions.add(position);
				} else {
					subtrahends.add(BigDecimal.valueOf(q, -position).toPlainString());
					positions.add(0);
				}
				/* shift to the highest place value that still fits */
				while (q * 10 <= r) {
					q *= 10;
				}
				r -= q;
				
				/* leading digits of the remainder that are divided next */
				long rem = r;
				// decPos counts the digits dropped from the remainder to reach its shortest
				// leading part that still holds the divisor; it starts below zero for a decimal
				// dividend so steps past the point come out as fractional strings.
				int decPos = Math.min(-scaleA, 0);
				while (rem / 10 >= v) {
					rem = (rem / 10);
					++decPos;
				}
				if (decPos >= 0) {
					subtrahends.add(Long.toString(rem));
					positions.add(decPos);
				} else {
					subtrahends.add(BigDecimal.valueOf(rem, -decPos).toPlainString());
					positions.add(0);
				}
			}
			/* skip the decimal point */
			if (j + 1 == index) {
				// position is not lowered for this extra step, so the point takes no place value.
				++j;
			}
		}
		writer.openWithAttrs("mlongdiv");
		if (style != null) {
			writer.attr("longdivstyle", style);
		}
		writer.endOpenTag();
		// Children follow mlongdiv's order: divisor, quotient, dividend, then the step rows.
		writer.openWithAttrs("mn");
		writer.attr("id", "arg2");
		ParseInfo pi = divisor.getParseInfo();
		if (options.parseInfoAttrs && pi != null) {
			writer.attr("m:pi", "s:" + pi.start + ",e:" + pi.end + ",t:e");
		}
		writer.endOpenTag();
		writer.text(termB);
		writer.close("mn");
		writer.openWithAttrs("mn");
		if (options.contentAttrs) {
			writer.attr("m:ci", "t:s");
			writer.attr("m:ct", quotient);
		}
		writer.endOpenTag();
		writer.text(quotient);
		writer.close("mn");
		writer.openWithAttrs("mn");
		writer.attr("id", "arg1");
		pi = dividend.getParseInfo();
		if (options.parseInfoAttrs && pi != null) {
			writer.attr("m:pi", "s:" + pi.start + ",e:" + pi.end + ",t:e");
		}
		writer.endOpenTag();
		writer.text(termA);
		writer.close("mn");
		int maxSubtrLen = 0;
		int prevOffset = 0;
		// offset measures each step for the rule lengths: its place for integer division,
		// otherwise scaleMax+1+position for a step without a point, or scaleMax minus its fraction
		// digits for one with a point.
		for (int j = 0; j < subtrahends.size(); ++j) {
			String subtrahendString = subtrahends.get(j);
			int offset;
			position = positions.get(j);
			if (scaleMax >= 0) {
				int decimalPoint = subtrahendString.indexOf('.');
				if (decimalPoint == -1) {
					offset = scaleMax + 1 + position ;
				} else {
					offset = scaleMax - (subtrahendString.length() - decimalPoint) + 1;
				}
			} else {
				offset = position;
			}
			// Each remainder, an odd entry, is preceded by a rule whose length is the longest
			// entry since the last rule plus how far that entry lies left of this one; in 75 ÷ 3
			// the rule before '15' at offset 0, after '6' at offset 1, is 1 + 1 = 2 long.
			if (j % 2 == 1) {
				writer.openWithAttrs("msline");
				writer.attr("position", String.valueOf(offset));
				writer.attr("length", String.valueOf(maxSubtrLen + (prevOffset - offset)));
				writer.endEmpty();
				maxSubtrLen = 0;
			}
			writer.openWithAttrs("msrow");
			// The row position is the step's place value, not its offset.
			writer.attr("position", String.valueOf(position));
			writer.endOpenTag();
			writer.leaf("mn", subtrahendString);
			writer.close("msrow");
			maxSubtrLen = Math.max(maxSubtrLen, subtrahendString.length());
			prevOffset = offset;
		}
		writer.close("mlongdiv");
	}


	/**
	 * Renders a multiplication result vertically.
	 * 
	 * @param multiplicand    the term to be multiplied
	 * @param multiplier      the number to multiply by
	 * @param style           {@code leftright} for writing horizontally or null for vertically
	 * @param writer          the {@link MathWriter} to write to
	 */
	public void renderMultiplication(RealNumber multiplicand, RealNumber multiplier, String style, MathWriter writer) {
		// Operands are prepared as in renderAddition: decimals become plain strings, -1 marks an
		// integer, and both are padded to the larger scale so their points share one index from
		// the right.
		String termA = multiplicand.format2(true);
		String termB = multiplier.format2(true);
		BigDecimal decimalA, decimalB;
		int scaleA, scaleB, scaleRes;
		boolean horizontal = "leftright".equals(style);
		scaleA = -1;
		scaleB = -1;
		if (multiplicand instanceof DecimalNumber) {
			decimalA = ((DecimalNumber) multiplicand).getValue();
			scaleA = decimalA.scale();
			termA = decimalA.toPlainString();
			if (scaleA == 0) {
				termA = termA + ".";
			}
		}
		if (multiplier instanceof DecimalNumber) {
			decimalB = ((DecimalNumber) multiplier).getValue();
			scaleB = decimalB.scale();
			termB = decimalB.toPlainString();
			if (scaleB == 0) {
				termB = termB + ".";
			}
		}
		scaleRes = Math.max(scaleA, scaleB);
		if (scaleRes >= 0) {
			/* Align decimal points */
			if (scaleA == -1) {
				termA = termA + "." + "00000000000000000000".substring(0, scaleRes);
			} else if (scaleA < scaleRes) {
				termA = termA + "00000000000000000000".substring(scaleA, scaleRes);
			}
			if (scaleB == -1) {
				termB = termB + "." + "00000000000000000000".substring(0, scaleRes);
			} else if (scaleB < scaleRes) {
				termB = termB + "00000000000000000000".substring(scaleB, scaleRes);
			}
		}
		int lenA = termA.length();
		int lenB = termB.length();
		RealNumber partialProductInst;
		int a, b;
		int carryOut = 0;
		String partialProduct;
		List<String> partialProducts = new ArrayList<>();
		List<List<Integer>> allCarries = new ArrayList<>();
		List<Integer> carries;
		boolean hasCarries;
		// start is the number of padding characters appended to termB, the '.' included for an
		// integer multiplier, so the walk begins at its real last digit; j indexes termB from the
		// right, and index scaleRes is the point.
		int start = scaleRes - scaleB;
		/* Calculate and store partialProducts */
		for (int j = start; j < lenB; ++j) {
			// The point gets a null in both lists so that list index keeps matching j.
			if (j == scaleRes) {
				partialProducts.add(null);
				allCarries.add(null);
				continue;
			}
			// Index 0 of this digit's carries is a null for the rightmost column, and each
			// multiplicand digit appends the carry it passes on, except the leftmost, whose
			// overflow is part of the partial product itself.
			carries = new ArrayList<>();
			carries.add(null);
			hasCarries = false;
			b = termB.charAt(lenB - j - 1) - '0';
			carryOut = 0;
			for (int i = 0; i < lenA; ++i) {
				// The point and the multiplicand's padding get no digit; the vertical layout keeps
				// an empty slot for them so carries stay over their columns, while the horizontal
				// one leaves them out.
				if (i == scaleRes || i < scaleRes - scaleA) {
					if (horizontal) {
						carries.size();
					} else {
						carries.add(i, null);
					}
					continue;
				}
				a = termA.charAt(lenA - i - 1) - '0';
				a = a * b + carryOut;
				// Example 56 × 8: 6·8 = 48 records carry 4, then 5·8+4 = 44 is the last column and
				// records nothing, so carries are null, 4.
				if (i < lenA - 1) {
					/* not in the last column yet */
					if (a > 9) {
						carryOut = a / 10;
						carries.add(Integer.valueOf(carryOut));
						hasCarries = true;
					} else {
						carries.add(null);
						carryOut = 0;
					}
				}
			}
			// Each partial is multiplicand × the digit at its place value: for multiplier '2.35',
			// j=0 gives 0.05 and j=1 gives 0.3; past the point j also counts the point, so j=3
			// gives 2 and j=4 gives 2E+1. Integer products use the bare digit and shift the rows
			// by position instead.
			if (j < scaleRes) {
				decimalA = BigDecimal.valueOf(b, scaleRes - j);
				partialProductInst = multiplicand.timesReal(new DecimalNumber(decimalA));
			} else if (scaleRes != -1) {
				decimalA = BigDecimal.valueOf(b, scaleRes - j + 1);
				partialProductInst = multiplicand.timesReal(new DecimalNumber(decimalA));
			} else {
				partialProductInst = multiplicand.timesReal(new IntNum(b));
			}
			partialProduct = partialProductInst.format2(true);
			// A decimal partial of zero value becomes a null entry, so a zero digit of a decimal
			// multiplication gets no row.
			if (partialProductInst instanceof DecimalNumber) {
				decimalA = ((DecimalNumber) partialProductInst).getValue();
				if (decimalA.signum() == 0) {
					partialProducts.add(null);
					allCarries.add(null);
					continue;
				}
				partialProduct = decimalA.toPlainString();
				int partialScale = decimalA.scale();
				// A negative scale means trailing zeroes came from the place shift; they become
				// spaces so the row keeps its width, scale -1 turning '120' into '12 '.
				if (partialScale < 0) {
					/* replace the trailing zeroes with spaces */
					partialProduct = partialProduct.substring(0, partialProduct.length() + partialScale) + "                    ".substring(0, -partialScale);
				}
			}
			partialProducts.add(partialProduct);
			if (hasCarries) {
				allCarries.add(carries);
			} else {
				allCarries.add(null);
			}
		}
		// The product also comes from timesReal and, with any decimal operand, must be a
		// DecimalNumber; scaleProd is its scale, or -1 for integers.
		RealNumber productInst = multiplicand.timesReal(multiplier);
		String product = productInst.format2(true);
		int scaleProd;
		if (scaleRes >= 0) {
			BigDecimal colAns = ((DecimalNumber) productInst).getValue();
			product = colAns.toPlainString();
			scaleProd = colAns.scale();
			if (scaleProd == 0) {
				product = product + ".";
			}
		} else {
			scaleProd = -1;
		}
		ArrayList<Integer> addCarries = new ArrayList<>();
		boolean addHasCarries;
		// Carries of the final addition are only worked out when there is more than one entry,
		// nulls for the point or zero digits included.
		if (partialProducts.size() > 1) {
			if (scaleRes == -1) {
				addHasCarries = addCarriesUnscaled(partialProducts, addCarries);
			} else {
				addHasCarries = addCarries(partialProducts, addCarries, scaleProd);
			}
		} else {
			addHasCarries = false;
		}
		if (scaleRes >= 0) {
			/* Replace the padding zeroes with spaces */
			if (scaleA < scaleRes) {
				int bZeroes = scaleRes - scaleA;
				termA = termA.substring(0, termA.length() - bZeroes) + "                    ".substring(0, bZeroes);
			}
			if (scaleB < scaleRes) {
				// termB's start padding characters are blanked as well; the horizontal layout
				// later finds its offset from the first of these blanks.
				termB = termB.substring(0, termB.length() - start) + "                    ".substring(0, start);
			} 
		}
		int lenTotal = product.length();
		writer.open("mstack");
		// Horizontal layout: both operands on one row joined by a middle dot, then the partials
		// from the highest multiplier digit down, each after its own carry row, then the addition
		// carries and the product.
		if (horizontal) {
			writer.open("msrow");
			writer.openWithAttrs("mn");
			writer.attr("id", "arg1");
			ParseInfo pi = multiplicand.getParseInfo();
			if (options.parseInfoAttrs && pi != null) {
				writer.attr("m:pi", "s:" + pi.start + ",e:" + pi.end + ",t:e");
			}
			writer.endOpenTag();
			writer.text(termA.trim());
			writer.close("mn");
			writer.leaf("mo", "\u00b7");
			writer.openWithAttrs("mn");
			writer.attr("id", "arg2");
			pi = multiplier.getParseInfo();
			if (options.parseInfoAttrs && pi != null) {
				writer.attr("m:pi", "s:" + pi.start + ",e:" + pi.end + ",t:e");
			}
			writer.endOpenTag();
			writer.text(termB.trim());
			writer.close("mn");
			writer.close("msrow");
			writer.empty("msline");
			// offset is one less than the index of termB's point, or of its first blank for an
			// integer multiplier, and is subtracted from every row position; end is the base
			// column for the carry rows.
			int position = 0, offset = 0;
			if (scaleRes != -1) {
				if (scaleB >= 0) {
					offset = termB.indexOf('.') - 1;
				} else {
					offset = termB.indexOf(' ') - 1;
				}
			}
			int end = termB.trim().length() + 2 + scaleA;
			if (partialProducts.size() > 1) {
				int diff, dot, end2, addPos;
				for (int j = partialProducts.size() - 1; j >= 0; --j) {
					String partialProd = partialProducts.get(j);
					if (partialProd == null) {
						continue;
					}
					// diff is 0 for the last entry and falls by one per earlier entry, so in the
					// integer case lower multiplier digits get lower positions; with decimals the
					// position is the count of trailing blanks, which are trimmed off.
					diff = j - partialProducts.size() + 1;
					addPos = diff;
					dot = partialProd.indexOf('.');
					if (scaleRes != -1) {
						if (dot == -1) {
							end2 = partialProd.indexOf(' ');
							if (end2 != -1) {
								position = partialProd.length() - end2;
								partialProd = partialProd.trim();
								addPos = position;
							} else {
								position = 0;
								addPos = 0;
							}
						} else {
							position = 0;
							addPos = 0;
						}
					} else {
						position = diff;
						addPos = diff;
					}
					carries = allCarries.get(j);
					if (carries != null) {
						int carryOffset = end;
						int carryPos = addPos - offset + carryOffset;
						// For a partial with a point, a null is inserted into its carries at the
						// point's index from the right, so later carries skip that column, and the
						// carry row moves by the length after the point; this changes the list
						// stored in allCarries.
						if (dot != -1) {
							int afterDecimal = partialProd.length() - dot;
							/* leave a gap for the decimal point */
							if (afterDecimal - 1 < 0) {
								carries.add(0, null);
							}  else if (afterDecimal - 1 < carries.size()) {
								carries.add(afterDecimal - 1, null);
							}
							carryPos -= afterDecimal;
						}
						writeCarries(carries, null, false, carryPos, writer);
					}
					writer.openWithAttrs("msrow");
					writer.attr("position", String.valueOf(position - offset));
					writer.endOpenTag();
					writer.leaf("mn", partialProd);
					writer.close("msrow");
				}
				if (addHasCarries) {
					writeCarries(addCarries, null, false, scaleA >= 0 && scaleB >= 0 ? 3 :2, writer);
				}
				writer.empty("msline");
			}
			// The product row is placed like the partials: -(entries-1) for integers, or its
			// trailing blank count with decimals.
			position = -partialProducts.size() + 1;
			if (scaleRes != -1) {
				if (product.indexOf('.') == -1) {
					position = product.indexOf(' ');
					if (position != -1) {
						position = product.length() - position;
						product = product.trim();
					} else {
						position = 0;
					}
				} else {
					position = 0;
				}
			}
			writer.openWithAttrs("msrow");
			writer.attr("position", String.valueOf(position - offset));
			writer.endOpenTag();
			writer.openWithAttrs("mn");
			if (options.contentAttrs) {
				writer.attr("m:ci", "t:s");
				writer.attr("m:ct", product);
			}
			writer.endOpenTag();
			writer.text(product);
			writer.close("mn");
			writer.close("msrow");
		} else {
			// Vertical layout: every multiplication carry row goes on top, the last multiplier
			// digit's first, all at position max(scaleProd - scaleRes, 0).
			if (allCarries.size() > 0) {
				/* extra carries for the numbers being multiplied */
				int position = Math.max(scaleProd - scaleRes, 0);
				for (int j = allCarries.size() - 1; j >= 0; --j) {
					carries = allCarries.get(j);
					if (carries != null) {
						writeCarries(carries, null, false, position, writer);
					}
				}
			}
			writer.open("msrow");
			writer.openWithAttrs("mn");
			writer.attr("id", "arg1");
			ParseInfo pi = multiplicand.getParseInfo();
			if (options.parseInfoAttrs && pi != null) {
				writer.attr("m:pi", "s:" + pi.start + ",e:" + pi.end + ",t:e");
			}
			writer.endOpenTag();
			writer.text(termA.trim());
			writer.close("mn");
			writer.close("msrow");
			writer.open("msrow");
			writer.leaf("mo", "\u00d7");
			// zeroes pads the times row in the integer case to the width of the wider of product
			// and multiplicand, sign included: 56 × 78 gives product '4368', so max(4, 2) - 2 - 1
			// = 1 empty cell before '78'.
			int zeroes = Math.max(lenTotal - (scaleProd - scaleRes), lenA) - lenB - 1;
			if (zeroes > 0) {
				for (int j = 0; j < zeroes; ++j) {
					writer.empty("none");
				}
			}
			writer.openWithAttrs("mn");
			writer.attr("id", "arg2");
			pi = multiplier.getParseInfo();
			if (options.parseInfoAttrs && pi != null) {
				writer.attr("m:pi", "s:" + pi.start + ",e:" + pi.end + ",t:e");
			}
			writer.endOpenTag();
			writer.text(termB.trim());
			writer.close("mn");
			writer.close("msrow");
			writer.empty("msline");
			/* partial products */
			if (partialProducts.size() > 1) {
				if (addHasCarries) {
					writeCarries(addCarries, null, false, 0, writer);
				}
				int position;
				for (int j = 0; j < partialProducts.size(); ++j) {
					String partialProd = partialProducts.get(j);
					if (partialProd == null) {
						continue;
					}
					// Decimal partials are placed by their trailing blanks, or at 0 when they hold
					// a point; integer partial j is shifted j places.
					if (scaleRes != -1) {
						int dot = partialProd.indexOf('.');
						if (dot != -1) {
							position = 0;
						} else {
							int end = partialProd.indexOf(' ');
							if (end != -1) {
								position = partialProd.length() - end;
								partialProd = partialProd.trim();
							} else {
								position = 0;
							}
						}
					} else {
						position = j;
					}
					writer.openWithAttrs("msrow");
					writer.attr("position", String.valueOf(position));
					writer.endOpenTag();
					writer.leaf("mn", partialProd);
					writer.close("msrow");
				}
				writer.empty("msline");
			}
			writer.open("msrow");
			writer.openWithAttrs("mn");
			if (options.contentAttrs) {
				writer.attr("m:ci", "t:s");
				writer.attr("m:ct", product);
			}
			writer.endOpenTag();
			writer.text(product);
			writer.close("mn");
			writer.close("msrow");
		}
		writer.close("mstack");
	}
	
	
	/**
	 * Renders a subtraction result vertically.
	 * 
	 * @param a         the minuend
	 * @param b         the subtrahend
	 * @param writer    the {@link MathWriter} to write to
	 */
	public void renderSubtraction(RealNumber a, RealNumber b, MathWriter writer) {
		RealNumber minuend, subtrahend;
		String termA, termB, termC;
		int scaleA, scaleB, scaleRes;
		int lenA, lenB, lenC;
		boolean needsCrossout, swap;
		// The larger operand becomes the minuend so minusReal never yields a negative difference;
		// swap records that the operands were exchanged.
		if (a.compareTo(b) < 0) {
			minuend = b;
			subtrahend = a;
			swap = true;
		} else {
			minuend = a;
			subtrahend = b;
			swap = false;
		}
		termA = minuend.format2(true);
		termB = subtrahend.format2(true);
		scaleA = -1;
		scaleB = -1;
		if (minuend instanceof DecimalNumber) {
			BigDecimal decimalA = ((DecimalNumber) minuend).getValue();
			scaleA = decimalA.scale();
			termA = decimalA.toPlainString();
			if (scaleA == 0) {
				termA = termA + ".";
			}
		} 
		if (subtrahend instanceof DecimalNumber) {
			BigDecimal decimalB = ((DecimalNumber) subtrahend).getValue();
			scaleB = decimalB.scale();
			termB = decimalB.toPlainString();
			if (scaleB == 0) {
				termB = termB + ".";
			}
		} 
		scaleRes = Math.max(scaleA, scaleB);
		/* Align decimal points */
		if (scaleRes >= 0) {
			if (scaleA == -1) {
				termA = termA + "." + "00000000000000000000".substring(0, scaleRes);
			} else if (scaleA < scaleRes) {
				termA = termA + "00000000000000000000".substring(scaleA, scaleRes);
			}
			if (scaleB == -1) {
				termB = termB + "." + "00000000000000000000".substring(0, scaleRes);
			} else if (scaleB < scaleRes) {
				termB = termB + "00000000000000000000".substring(scaleB, scaleRes);
			}
		}
		lenA = termA.length();
		lenB = termB.length();
		lenC = Math.max(lenA, lenB);

		// partACrossouts[j] is the minuend digit in column j from the right after a first borrow,
		// or null; carries[j] holds a second change to that column. Both are drawn as struck-out
		// rows above the minuend.
		needsCrossout = false;
		boolean hasCarries = false;
		int lowerDigitMain;
		List<Integer> partACrossouts = new ArrayList<>();
		List<Integer> carries = new ArrayList<>();

		for (int j = 0; j < lenC; ++j) {
			// The point gets null in both lists, inserted at index j rather than appended, so
			// entries a borrow walk already placed past the point move one index up, over the
			// digits they belong to.
			if (j == scaleRes) {
				partACrossouts.add(j, null);
				carries.add(j, null);
				continue;
			}
			int topDigit, bottomDigit;
			/* Use the digit as changed by earlier borrows where there is one */
			if (carries.size() > j) {
				topDigit = carries.get(j);
			} else if (partACrossouts.size() > j) {
				topDigit = partACrossouts.get(j);
			} else {
				topDigit = termA.charAt(lenA - j - 1) - '0';
			}
			bottomDigit = j < lenB ? termB.charAt(lenB - j - 1) - '0' : 0;
			if (topDigit < bottomDigit) {
				// limit starts at 2 so the walk's first read is the digit just left of column j.
				int limit = 2;
				if (partACrossouts.size() <= j) {
					/* Borrow from the next digit up */
					topDigit += 10;
					partACrossouts.add(Integer.valueOf(topDigit));
					carries.add(null);
					// Walks left from column j+1: the first nonzero digit is lowered by one and
					// ends the walk, each 0 turns into 9, and the point's character gives a
					// negative value that adds nothing and lets the walk go on. Example 1.2 − 0.5:
					// column 0 becomes 12 and the 1 becomes 0, giving 12, null, 0 once the point's
					// null is inserted.
					do {
						lowerDigitMain = termA.charAt(lenA - j - limit) - '0';
						if (lowerDigitMain > 0) {
							/* After we find a digit that's not 0, stop borrowing */
							partACrossouts.add(Integer.valueOf(lowerDigitMain - 1));
						} else if (lowerDigitMain == 0) {
							/* Zeroes become nines */
							partACrossouts.add(Integer.valueOf(9));
						}
						++limit;
					} while (lowerDigitMain <= 0);
				} else {
					/* This digit was already changed by a borrow, so borrow again */
					topDigit += 10;
					// The repeated borrow's value goes into carries, the second row, and the
					// column to its left is lowered again or walked as above; needsCrossout then
					// enables drawing that row.
					carries.add(Integer.valueOf(topDigit));
					if (partACrossouts.size() > j + 1) {
						/* Already changed the next one up so reduce it again */
						int uppercarry = partACrossouts.get(j + 1) - 1;
						carries.add(Integer.valueOf(uppercarry));
					} else {
						do {
							lowerDigitMain = termA.charAt(lenA - j - limit) - '0';
							if (lowerDigitMain > 0) {
								partACrossouts.add(Integer.valueOf(lowerDigitMain - 1));
							} else if (lowerDigitMain == 0) {
								/* Zeroes become nines */
								partACrossouts.add(Integer.valueOf(9));
							}
							++limit;
						} while (lowerDigitMain <= 0);
					}
					needsCrossout = true;
				}
				hasCarries = true;
			} else {
				if (partACrossouts.size() <= j) {
					partACrossouts.add(null);
				}
				if (carries.size() <= j) {
					carries.add(null);
				}
			}
		}
		// The difference shown comes from minusReal, cast to DecimalNumber when any operand is
		// decimal, with a trailing '.' added when it has no point.
		a = minuend.minusReal(subtrahend);
		termC = a.format2(true);
		if (scaleRes >= 0) {
			termC = ((DecimalNumber) a).getValue().toPlainString();
			if (termC.indexOf('.') == -1) {
				termC = termC + ".";
			}
		}
		if (scaleRes >= 0) {
			/* Replace the padding zeroes with spaces */
			if (scaleA < scaleRes) {
				int bZeroes = scaleRes - scaleA;
				termA = termA.substring(0, termA.length() - bZeroes) + "                    ".substring(0, bZeroes);
			}
			if (scaleB < scaleRes) {
				int bZeroes = scaleRes - scaleB;
				termB = termB.substring(0, termB.length() - bZeroes) + "                    ".substring(0, bZeroes);
			}
		}
		writer.open("mstack");
		if (swap) {
			/* Keep the operands in their original order; the result gets a minus sign */
			writer.open("msrow");
			writer.openWithAttrs("mn");
			writer.attr("id", "arg1");
			// The top row shows the original first operand, which is the smaller value held in
			// subtrahend, with id arg1 and its own parse positions; the borrow rows follow it,
			// above the larger number.
			ParseInfo pi = subtrahend.getParseInfo();
			if (options.parseInfoAttrs && pi != null) {
				writer.attr("m:pi", "s:" + pi.start + ",e:" + pi.end + ",t:e");
			}
			writer.endOpenTag();
			writer.text(termB.trim());
			writer.close("mn");
			writer.close("msrow");
			// The second-change row is written before the first-change row so it stands above it.
			if (needsCrossout) {
				/* display carries */
				writeCarries(carries, "updiagonalstrike", false, 0, writer);
			}
			if (hasCarries) {
				/* display the adjusted digits of the minuend */
				writeCarries(partACrossouts, "updiagonalstrike", false, 0, writer);	
			}
			writer.open("msrow");
			writer.leaf("mo", "\u2212");
			// The shorter bottom row is padded by the length difference, as in writeColumn.
			if (lenA - lenB < 0) {
				for (int j = 0; j < lenB - lenA; ++j) {
					writer.empty("none");
				}
			}
			writer.openWithAttrs("mn");
			writer.attr("id", "arg2");
			pi = minuend.getParseInfo();
			if (options.parseInfoAttrs && pi != null) {
				writer.attr("m:pi", "s:" + pi.start + ",e:" + pi.end + ",t:e");
			}
			writer.endOpenTag();
			writer.text(termA.trim());
			writer.close("mn");
			writer.close("msrow");
		} else {
			/* Display borrows above the minuend */
			int lenDiff;
			if (needsCrossout) {
				/* display carries */
				writeCarries(carries, "updiagonalstrike", false, 0, writer);
			}
			if (hasCarries) {
				/* display the adjusted digits above the minuend */
				writeCarries(partACrossouts, "updiagonalstrike", false, 0, writer);	
			}
			writer.open("msrow");
			writer.openWithAttrs("mn");
			writer.attr("id", "arg1");
			ParseInfo pi = minuend.getParseInfo();
			if (options.parseInfoAttrs && pi != null) {
				writer.attr("m:pi", "s:" + pi.start + ",e:" + pi.end + ",t:e");
			}
			writer.endOpenTag();
			writer.text(termA.trim());
			writer.close("mn");
			writer.close("msrow");
			writer.open("msrow");
			writer.leaf("mo", "\u2212");
			lenDiff = lenA - lenB;
			if (lenDiff > 0) {
				for (int j = 0; j < lenDiff; ++j) {
					writer.empty("none");
				}
			}
			writer.openWithAttrs("mn");
			writer.attr("id", "arg2");
			pi = subtrahend.getParseInfo();
			if (options.parseInfoAttrs && pi != null) {
				writer.attr("m:pi", "s:" + pi.start + ",e:" + pi.end + ",t:e");
			}
			writer.endOpenTag();
			writer.text(termB.trim());
			writer.close("mn");
			writer.close("msrow");
		}
		writer.empty("msline");
		writer.open("msrow");
		// With swapped operands the larger-minus-smaller difference is shown negated.
		if (swap) {
			termC = "-" + termC;
		}
		/* display difference */
		writer.openWithAttrs("mn");
		if (options.contentAttrs) {
			writer.attr("m:ci", "t:s");
			writer.attr("m:ct", termC);
		}
		writer.endOpenTag();
		writer.text(termC);
		writer.close("mn");
		writer.close("msrow");
		writer.close("mstack");
	}
}
