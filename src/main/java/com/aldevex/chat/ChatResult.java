/*
 * Holds either a call's result or the exception that stopped it; hasError only checks the error,
 * so a result set alongside an error still counts as failed. getError and getException return the
 * same exception.
 */
package com.aldevex.chat;

/**
 * The outcome of a chat server call: the result, or the exception that stopped it.
 */
public class ChatResult<T> {
    private T result;
    private Exception error;

    public ChatResult() {
    }

    public ChatResult(T result) {
        this.result = result;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public Exception getError() {
        return error;
    }

    public Exception getException() {
        return error;
    }

    public void setError(Exception error) {
        this.error = error;
    }

    public boolean hasError() {
        return error != null;
    }
}
