package functions;

import java.util.List;

import app.expression.CalcContext;
import app.expression.Callable2;
import app.expression.Expression;
import app.expression.ExpressionException;
import app.expression.Variable;

/**
 * A user-defined function: its name, its parameters and its body. A call binds the parameters in
 * a child context (see app.expression.FunctionCall) and evaluates the body there.
 */
public class UserFunction {

	protected final String name;
	protected final List<Variable> parameters;
	protected final List<Expression> body;

	public UserFunction(String name, List<Variable> parameters, List<Expression> body) {
		this.name = name;
		this.parameters = parameters;
		this.body = body;
	}

	public String getName() {
		return name;
	}

	public List<Variable> getParameters() {
		return parameters;
	}

	/**
	 * @param context the calling context; the body is kept as defined, whatever the context
	 * @return the body expressions
	 */
	public List<Expression> getBody(CalcContext context) {
		return body;
	}

	/**
	 * Evaluates the body expressions in order in the given context (parameters bound) and
	 * returns the value of the last one.
	 */
	public Callable2 evaluate(CalcContext context) throws ExpressionException {
		if (body == null || body.isEmpty())
			throw new ExpressionException("Empty function: " + name);
		Callable2 value = null;
		for (Expression e : body) {
			value = e.evaluate(context);
		}
		return value;
	}
}
