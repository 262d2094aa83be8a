/* Stand-in for the Google Play services Tasks API (not served in this build): only the members the app calls. */
package com.google.android.gms.tasks;

/** A task that is complete when made: a result, or the exception it failed with. Listeners run at once. */
public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    public Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public TResult getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }

    public <TContinuationResult> Task<TContinuationResult> onSuccessTask(
            SuccessContinuation<TResult, TContinuationResult> continuation) {
        if (exception != null) {
            return new Task<>(null, exception);
        }
        try {
            return continuation.then(result);
        } catch (Exception e) {
            return new Task<>(null, e);
        }
    }
}
