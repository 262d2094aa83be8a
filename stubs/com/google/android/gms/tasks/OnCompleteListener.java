/* Stand-in for the Google Play services Tasks API (not served in this build): only the members the app calls. */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
