/*
 * Two-argument consumer whose accept may throw any checked Exception.
 */
package util.function;

public interface ThrowingBiConsumer<T1, T2> {
    public abstract void accept(T1 t, T2 u) throws Exception;
}
