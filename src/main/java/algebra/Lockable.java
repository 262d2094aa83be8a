/*
 * Self-typed contract whose lock call returns the implementing type, so calls can chain.
 */
package algebra;

public interface Lockable<T extends Lockable<T>> {

    public T lock();
    
}
