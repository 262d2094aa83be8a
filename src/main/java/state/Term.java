package state;

import app.expression.CalcContext;

/**
 * The state one worksheet row is parsed in. Each row gets a child of the state left by the row
 * before it, so variables bound so far carry down the sheet. All states of one typesetting pass
 * share one stop flag (the context's enabled flag): cancelling any of them stops the pass.
 */
public class Term extends CalcContext {

	public Term() {
		super();
	}

	/**
	 * @return a new state for the next row, with the variables of this one and the same stop flag
	 */
	public Term child() {
		Term term = new Term();
		term.copyFrom(this);
		return term;
	}

	/**
	 * Shares the stop flag of the given state.
	 */
	public void link(Term other) {
		linkFlag(other);
	}

	/** Stops the pass this state belongs to. */
	public void cancel() {
		enabled.set(true);
	}

	/** @return whether the pass was stopped */
	public boolean isFinished() {
		return enabled.get();
	}

	/** @return whether the pass was stopped, so that no further row is parsed */
	public boolean hasError() {
		return enabled.get();
	}
}
