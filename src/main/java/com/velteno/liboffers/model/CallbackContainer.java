package com.velteno.liboffers.model;

/**
 * Outcome of one blocking call: whether it succeeded, why not, and what it gave back. Filled on
 * the calling thread before the call returns.
 */
public class CallbackContainer<T> {

    private boolean success;
    private String reason;
    private T result;

    public void succeed(T result) {
        this.success = true;
        this.result = result;
    }

    public void fail(String reason) {
        this.success = false;
        this.reason = reason;
    }

    public boolean getSuccess() {
        return success;
    }

    public String getReason() {
        return reason;
    }

    public T getResult() {
        return result;
    }
}
