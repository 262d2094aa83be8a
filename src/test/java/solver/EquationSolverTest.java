/*
 * Solves equations in x through a helper. The helper parses the text, rewrites it as one side
 * minus the other, solves and simplifies, and returns the roots' list text.
 */
package solver;

import static org.junit.Assert.assertEquals;

import algebra.PolyGcdUtil;
import app.expression.EqualsOperator;
import app.expression.ExpressionException;
import app.parser.Parser;
import calc.format.FormatOptions;
import expr.SubExpr;
import expr.VariableRef;
import math.expr.collection.ExpressionGroup;
import org.junit.Test;
import state.Term;

/** Equations in x: the parsed equation as lhs - rhs, solved and simplified. */
public class EquationSolverTest {

	private static String roots(String equation) throws ExpressionException {
		// The cast fails for any text that is not an equation.
		EqualsOperator eq = (EqualsOperator) new Parser(new Term(), new FormatOptions()).parse(equation);
		expr.Expression difference = new SubExpr((expr.Expression) eq.getLeft(), (expr.Expression) eq.getRight()).simplify2();
		ExpressionGroup roots = new EquationSolver(new FormatOptions())
				.solveFor(PolyGcdUtil.toSum(difference), new VariableRef("x", null), new Term());
		roots.simplify(new FormatOptions());
		return roots.getResultItems().toString();
	}

	@Test
	public void linearAndWithoutRealRoot() throws ExpressionException {
		// 3x+1 − (x+5) = 2x − 4 gives the root 2; x² + 1 has no real root, so the two imaginary
		// roots ±i come back.
		assertEquals("[2]", roots("3x+1=x+5"));
		assertEquals("[-i, i]", roots("x^2+1=0"));
	}

	@Test
	public void absoluteValue() throws ExpressionException {
		// x − 1 = −2 or x − 1 = 2 gives −1 and 3.
		assertEquals("[-1, 3]", roots("abs(x-1)=2"));
	}
}
