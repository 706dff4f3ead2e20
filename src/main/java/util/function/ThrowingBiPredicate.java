/*
 * Two-argument boolean test whose test method may throw any Exception.
 */
package util.function;

public interface ThrowingBiPredicate<T1, T2> {
    boolean test(T1 t, T2 u) throws Exception;
}
