/*
 * A one-method contract that turns a P1 input into an R result.
 */
package app.function;

public interface Mapper<P1, R> {
   R apply(P1 input);
}
