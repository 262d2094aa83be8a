/*
 * Launches the app from its package's launcher intent, then keeps building whatever activity the
 * previous one started. Each screen and each newly shown dialog is saved as a PNG in the screens
 * folder, with titles and dialog texts printed along the way. One counter both numbers the files
 * and ends the loop after ten images. Intents without a component are printed and passed over,
 * because they cannot be built by class.
 */
package us.evveno.android.arithm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README start command (not a test: its name keeps it out of the default test run). Starts
 * the program as Android would, from the launcher intent of the package, follows every activity
 * that is started, and saves a PNG of each screen and dialog under the folder named by the
 * property screens.dir (default target/screens), printing what it shows. It grants no licence, so
 * a user start ends at the licence dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

    /**
     * Read once per instance from the screens.dir system property; start() creates the folder.
     */
    private final File dir = new File(System.getProperty("screens.dir", "target/screens"));
    /**
     * Incremented only when an image is written, so the loop stops after ten saved images, not ten
     * activities.
     */
    private int count;

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        dir.mkdirs();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Set<Dialog> seen = new HashSet<>();
        while (intent != null && count < 10) {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            // Running the main looper first lets dialogs and activity starts posted during setup
            // happen before the screen is saved.
            shadowOf(Looper.getMainLooper()).idle();
            Activity activity = controller.get();
            System.out.println("screen: " + type.getName() + " \"" + activity.getTitle() + "\""
                    + (activity.isFinishing() ? " (finishing)" : ""));
            save(activity.getWindow().getDecorView(), type.getSimpleName());
            // getShownDialogs returns every dialog shown so far, so the seen set stops a dialog
            // from being saved again on later screens; a dismissed dialog is only marked as seen.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (seen.add(dialog) && dialog.isShowing()) {
                    System.out.println("dialog: " + describe(dialog.getWindow().getDecorView()));
                    save(dialog.getWindow().getDecorView(), type.getSimpleName() + "-dialog");
                }
            }
            intent = shadowOf(activity).getNextStartedActivity();
            // Implicit intents, such as a view or share request, are printed and skipped until one
            // names a component or none are left.
            while (intent != null && intent.getComponent() == null) {
                System.out.println("intent: " + intent);
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
    }

    private void save(View view, String name) throws IOException {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        // A view that has not been laid out is measured at most to the display size and laid out
        // at the origin.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // If it is still empty, nothing is saved, since createBitmap rejects a zero width or
        // height.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Names look like 01-ArithmActivity.png, numbered in save order.
        File file = new File(dir, String.format("%02d-%s.png", ++count, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved: " + file);
    }

    /** The texts shown in a view tree. */
    private static String describe(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString().trim();
    }

    private static void collect(View view, StringBuilder sb) {
        // Walks the tree depth first; each visible TextView with non-empty text adds its text in
        // quotes followed by a space, which describe() trims at the end.
        if (view instanceof android.widget.TextView && view.getVisibility() == View.VISIBLE) {
            CharSequence text = ((android.widget.TextView) view).getText();
            if (text != null && text.length() > 0) {
                sb.append('"').append(text).append("\" ");
            }
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
