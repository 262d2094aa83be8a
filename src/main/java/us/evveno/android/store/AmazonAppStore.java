package us.evveno.android.store;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Opens the app's page through the amzn scheme. Returns false and shows a toast when no app
 * handles it.
 */
public class AmazonAppStore extends AppStore {
    @Override
    public boolean openAppDetailsPage(Context context, String packageName, String referrer) {
        // A null package means this app.
        if (packageName == null) {
            packageName = context.getPackageName();
        }

        boolean result = false;
        String url = "amzn://apps/android?p=" + packageName;
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        try {
            context.startActivity(i);
            result = true;
        } catch(ActivityNotFoundException exc) {
            Toast.makeText(context, "Amazon AppStore is not installed", Toast.LENGTH_LONG).show();
        }

        return result;
    }
}
