package app.expression;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import functions.UserFunction;

/**
 * Represents the calculation context (variables, defined functions
 * etc.)
 * 
 */
public class CalcContext {

	/** Currently defined variables */
	protected Map<Variable, Expression> variables;

	/** Whether the current calculation is enabled (or not) */
	protected AtomicBoolean enabled;

	/** Creates a new context */
	public CalcContext() {
		super();
		variables = new HashMap<>();
		// A new AtomicBoolean starts false, so a fresh context is not enabled.
		enabled = new AtomicBoolean();
	}

	/**
	 * Copies the variables and shares the enabled flag of the given
	 * context.
	 * 
	 * @param other the other context to copy from
	 */
	protected void copyFrom(CalcContext other) {
		// Only the map is copied: later bindings stay separate, but the bound Expression objects
		// are shared. The flag object is shared, so enabling either context enables both.
		variables = new HashMap<>(other.variables);
		enabled = other.enabled;
	}

	/**
	 * Defines a function; does nothing in this context.
	 * @param function the function
	 */
	public void defineFunction(UserFunction function) {

	}

	/**
	 * Links the enabled flag with the given context
	 * @param other the other context
	 */
	public void linkFlag(CalcContext other) {
		// Replaces the flag object; contexts that shared the old flag stay linked to each other,
		// not to this one.
		this.enabled = other.enabled;
	}
	
	/**
	 * Finds a function by its ID
	 * @param id the requested ID
	 * @return the function, or `null`
	 */
	public UserFunction findFunction(String id) {
		return null;
	}

	/**
	 * @return the functions defined in the context
	 */
	public Collection<UserFunction> getFunctions() {
		return Collections.emptyList();
	}

	/**
	 * @return the result, or `null`
	 */
	public Expression getResult() {
		return null;
	}

	/**
	 * Returns the expression bound to this context
	 * @param v the variable identifier
	 * @return the bound value, or `null`
	 */
	public Expression getVariable(Variable v) {
		return variables.get(v);
	}

	/**
	 * @return the variables used in the context
	 */
	public Set<Variable> getVariableNames() {
		// This is the map's live key set, so removing from it unbinds variables here.
		return variables.keySet();
	}

	/**
	 * Checks whether the variable is defined in the context
	 *
	 * @param v the variable identifier
	 * @return `true` if the variable is bound to an expression
	 */
	public boolean hasVariable(Variable v) {
		return variables.containsKey(v);
	}

	/**
	 * @return whether the context's calculation is enabled
	 */
	public boolean isEnabled() {
		return enabled.get();
	}

	/**
	 * Re-binds a variable to a new value
	 * 
	 * @param vr the variable symbol
	 * @param value the value to set
	 */
	public void setVariable(Variable vr, Expression value) {
		// A null value is stored as a binding: hasVariable then returns true while getVariable
		// returns null.
		variables.put(vr, value);
	}

	/**
	 * Un-binds a variable, so that the contexts knows nothing about
	 * it anymore (from now on)
	 * @param id the variable identifier
	 */
	public void removeVariable(Variable id) {
		variables.remove(id);
	}

	@Override
	public String toString() {
		return "CalcContext [vars=" + variables + "]";
	}

}
