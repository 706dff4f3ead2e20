package util.function;

/**
 *  Represents a disposable resource.
 */
public interface Disposable {
    /**
     * Cancel the disposable resource.
     */
    void cancel() throws Exception;
}
