/*
 * Callback taking no arguments and returning nothing, which may throw any Exception.
 */
package util.function;

public interface ThrowingAction {
    void run() throws Exception;
}
