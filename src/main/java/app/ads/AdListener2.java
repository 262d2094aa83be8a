/*
 * Callback contract for ads: load notification, extras bundle, ad request.
 */
package app.ads;

import android.os.Bundle;

public interface AdListener2 {
    void onAdLoaded();
    Bundle getExtras();
    void requestAd();
}
