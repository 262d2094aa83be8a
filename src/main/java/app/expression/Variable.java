/*
 * A named variable, optionally carrying an index, used as a leaf in expressions. evaluate looks up
 * its binding in the calc context, falling back to a matrix variable of the same name indexed by
 * the stored value. It evaluates the binding with the variable temporarily removed. Equality,
 * ordering and substitution compare kind, name and index value, while the hash uses the name
 * alone.
 */
package app.expression;

import calc.numeric.AbstractNumber;
import calc.numeric.IntNum;
import app.matrix.AbstractMatrix;
import app.matrix.MatrixExpr;
import app.matrix.MatrixVariable;
import app.matrix.RowMatrix;
import app.matrix.Vector;
import app.parser.HasParseInfo;
import app.parser.ScriptedNode;

import java.math.BigInteger;

/**
 * A user-defined variable
 */
public class Variable implements Expression, Comparable<Variable>, HasParseInfo {

	public static enum VariableKind {
		Normal, Substitute, Fixed
	};

	protected String name;
	/**
	 * Holds the optional index, either a single expression or a Vector of indices; it is null for
	 * a plain variable.
	 */
	protected Expression value;
	protected ScriptedNode domain;

	public Variable(String name, Expression value) {
		this.name = name;
		this.value = value;
	}

	public boolean equalsExpr(Expression expr2) {
		if (expr2 instanceof Variable)
			return sameAs((Variable)expr2);
		return false;
	}

	/**
	 * If this is not already a {@link MatrixVariable}, creates one for it
	 * @return A template from this variable.
	 */
	public MatrixVariable toTemplate() {
		if (this instanceof MatrixVariable)
			return (MatrixVariable) this;
		return new MatrixVariable(this);
	}

	/**
	 * Orders by kind, then name, then index. A missing index sorts before any present one, and
	 * present indices are compared by their string form.
	 */
	public int compareTo(Variable var2) {
		int diff = this.getKind().compareTo(var2.getKind());
		if (diff != 0)
			return diff;
		diff = this.name.compareTo(var2.name);
		if (diff != 0)
			return diff;
		if (this.value == null) {
			return var2.value == null ? 0 : -1;
		}
		if (var2.value == null)
			return 1;
		return this.value.toString().compareTo(var2.value.toString());
	}

	protected boolean sameAs(Variable var2) {
		if (!getKind().equals(var2.getKind()))
			return false;
		if (!name.equals(var2.name))
			return false;
		// The same reference, including both being null, counts as equal; otherwise the indices
		// must match by equalsExpr.
		if (value == var2.value)
			return true;
		return value != null && value.equalsExpr(var2.value);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Variable)
			return sameAs((Variable) obj);
		return false;
	}

	public Callable2 evaluate(CalcContext c) throws ExpressionException {
		Expression myValue = c.getVariable(this);
		Variable myMatrixValue = this;
		Expression myBinding = myValue;
		// An indexed name with no direct binding is read from the matrix bound to the bare name,
		// so x[2] takes the second element of the vector bound to x.
		if (myValue == null && this.value != null) {
			MatrixVariable matrixVariable = new MatrixVariable(name, null);
			myValue = resolveIndexed(matrixVariable, c);
			myMatrixValue = matrixVariable;
			myBinding = c.getVariable(matrixVariable);
		}
		if (myValue == null) {
			throw new UndefinedVariableException(this);
		}
		// Callable2 values are evaluated directly, without hiding the binding.
		if (myValue instanceof Callable2)
			return myValue.evaluate(c);
		try {
			// hide the variable while its value is evaluated
			c.removeVariable(myMatrixValue);
			return myValue.evaluate(c);
		} finally {
			// Restores the binding that was looked up, under the same variable used for removal,
			// even if evaluation throws.
			c.setVariable(myMatrixValue, myBinding);
		}
	}

	/**
	 * nr selects which index to read. A non-integer result or an out-of-range position gives 0,
	 * which resolveIndexed treats as no index. Large integers are narrowed with
	 * BigInteger.intValue, which keeps the low 32 bits.
	 */
	public int evalIndex(CalcContext dc, int nr) throws ExpressionException {
		if (this.value == null) {
			return 0;
		} else if (this.value instanceof expr.Expression && nr == 0) {
			AbstractNumber evaluate = ((expr.Expression)this.value).evaluate(dc);
			if (evaluate instanceof IntNum) {
				BigInteger index = ((IntNum)evaluate).getValue();
				return index.intValue();
			}
		} else if (this.value instanceof Vector && nr < ((Vector) this.value).maxColumnCount()) {
			AbstractNumber v = ((Vector)this.value).elementAt(nr).evaluate(dc);
			if (v instanceof IntNum) {
				return ((IntNum)v).getValue().intValue();
			}
		}
		return 0;
	}

	public int indexCount() {
		if (this.value == null) {
			return 0;
		} else if (this.value instanceof expr.Expression) {
			return 1;
		} else if (this.value instanceof Vector) {
			return ((Vector)this.value).maxColumnCount();
		}
		return 0;
	}

	public boolean isEquivalent(Expression expr2) {
		if (expr2 instanceof Variable) {
			if (!getKind().equals(((Variable)expr2).getKind()))
				return false;
			if (!name.equals(((Variable)expr2).name))
				return false;
			if (value == ((Variable)expr2).value)
				return true;
			return value != null && value.isEquivalent(((Variable) expr2).value);
		}
		return false;
	}

	public String format2(boolean detailed) {
		if (this.value == null)
			return this.name;
		// Values with precedence 190 and non-negative integers are appended directly, so x with
		// index 2 prints as x2. Other indices print in brackets, for example x[i+1].
		if (this.value.precedence() == 190)
			return this.name + this.value.format2(detailed);
		if (this.value instanceof IntNum && ((IntNum)this.value).signum2() >= 0)
			return this.name + this.value.format2(detailed);
		return this.name + "[" + this.value.format2(detailed) + "]";
	}

	/**
	 * Evaluate an indexed variable
	 */
	protected Expression resolveIndexed(Variable v, CalcContext scope) throws ExpressionException {
		// Indices are 1-based, so index 1 maps to element 0. With one index, a Vector yields an
		// element and a RowMatrix yields a row; two indices apply only to a RowMatrix. Anything
		// else returns null.
		Expression key = scope.getVariable(v);
		if (key instanceof MatrixExpr) {
			AbstractMatrix m = ((MatrixExpr)key).evaluateDefault();
			int t = indexCount();
			if (t == 1) {
				int index = evalIndex(scope, 0);
				if (index > 0) {
					if (m instanceof Vector) {
						return ((Vector)m).elementAt(index - 1);
					} else if (m instanceof RowMatrix) {
						return m.rowAt(index - 1);
					}
				}
			} else if (t == 2 && m instanceof RowMatrix) {
				int i = evalIndex(scope, 0);
				int j = evalIndex(scope, 1);
				if (i > 0 && j > 0) {
					return m.elementAt(i - 1, j - 1);
				}
			}
		}
		return null;
	}

	public Variable(String name, Expression value, ScriptedNode domain) {
		this.name = name;
		this.value = value;
		this.domain = domain;
	}

	public String getName() {
		return this.name;
	}

	public ScriptedNode getParseInfo() {
		return this.domain;
	}

	public Expression getValue() {
		return this.value;
	}

	public VariableKind getKind() {
		return VariableKind.Normal;
	}

	public Expression substitute(Variable var, Expression image) throws ExpressionException {
		// Matches on kind, name and index, so substituting for x[1] leaves x[2] untouched.
		if (sameAs(var))
			return image;
		return this;
	}

	public Expression simplify() throws ExpressionException {
		return this;
	}

	public ValueType type() {
		return ValueType.Variable;
	}

	public int precedence() {
		return 200;
	}

	public int hashCode() {
		// Equality as defined here requires equal names, so hashing the name alone agrees with
		// equals.
		return this.name.hashCode();
	}

	public String toString() {
		return format2(false);
	}

}
