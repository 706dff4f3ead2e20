/*
 * Function from two arguments to R whose apply may throw any Exception.
 */
package util.function;

public interface ThrowingBiFunction<T1, T2, R> {
    R apply(T1 t, T2 u) throws Exception;
}
