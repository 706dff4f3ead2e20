/*
 * Boolean supplier whose getAsBoolean may throw any checked Exception.
 */
package util.function;

public interface ThrowingBooleanSupplier {
    boolean getAsBoolean() throws Exception;
}
