package app.flow;

import app.mathml.ExpressionRenderer;
import state.Term;

import java.util.List;

/**
 * Abstract typesetter: newState makes the Term passed to prepare and advance, and createRenderer
 * supplies renderers. MathViewModel keeps repeating passes while advance returns true.
 */
public abstract class Typesetter {

    public abstract Term newState();

    public abstract ExpressionRenderer createRenderer();

    public abstract boolean prepare(List<Equation> items, Term state);

    public abstract boolean advance(List<Equation> items, Term context, int priority);
}
