/* Stand-in for Google Mobile Ads (not served in this build): only the members the app calls. Loads nothing real. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
