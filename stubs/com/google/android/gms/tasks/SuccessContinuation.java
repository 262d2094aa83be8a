/* Stand-in for the Google Play services Tasks API (not served in this build): only the members the app calls. */
package com.google.android.gms.tasks;

public interface SuccessContinuation<TResult, TContinuationResult> {
    Task<TContinuationResult> then(TResult result) throws Exception;
}
