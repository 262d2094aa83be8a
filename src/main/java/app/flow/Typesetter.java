package app.flow;

import app.mathml.ExpressionRenderer;
import app.render.LayoutState;

import java.util.List;

/**
 * When advance returns true, the render task renders and publishes the items again.
 */
public abstract class Typesetter {

    public abstract LayoutState newState();

    public abstract ExpressionRenderer createRenderer();

    public abstract boolean prepare(List<Equation> items, LayoutState state);

    public abstract boolean advance(List<Equation> items, LayoutState context, int priority);
}
