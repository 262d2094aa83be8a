/*
 * Opens an app's details page through a Play Store https link handled only by the Play Store app.
 * It defaults to the caller's own package and appends a URL-encoded referrer when one is given.
 */
package us.evveno.android.store;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.license.Logger2;

public class GooglePlayStore extends AppStore {
    @Override
    public boolean openAppDetailsPage(Context context, String packageName, String referrer) {
        boolean result = false;

        if (packageName == null) {
            packageName = context.getPackageName();
        }

        String url = "https://play.google.com/store/apps/details?id=" + packageName;
        if (referrer != null) {
            try {
                // Encodes the referrer as a single query value, so its own separators do not split
                // the URL; for example, a=1&b=2 becomes a%3D1%26b%3D2.
                String encoded = URLEncoder.encode(referrer, "UTF-8");
                url += "&referrer=" + encoded;
            } catch(UnsupportedEncodingException exc) {
                exc.printStackTrace();
            }
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        // Restricting the package keeps a browser from handling the link. Without the Play Store
        // app, startActivity throws and a toast is shown instead.
        i.setPackage("com.android.vending");
        Logger2.d("GooglePlayStore", "Launching: " + url);

        try {
            context.startActivity(i);
            result = true;
        } catch(ActivityNotFoundException exc) {
            Toast.makeText(context, "Google Play Store is not installed", Toast.LENGTH_LONG).show();
        }

        return result;
    }
}
