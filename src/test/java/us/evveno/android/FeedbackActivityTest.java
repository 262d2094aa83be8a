/*
 * Sends feedback from the feedback screen to a local FeedbackServer, then checks which result
 * panel shows and what the server received. Each test starts a fresh server, points
 * ApiClient.baseUrl at it and marks the app state initialized. send builds the activity with a
 * screenshot and an expression, types the comment, taps Send and waits for the progress view to
 * leave the visible state.
 */
package us.evveno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.license.ApiClient;
import app.license.AppState;
import feedbackserver.FeedbackServer;
import us.evveno.android.arithm.R;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    private FeedbackServer server;

    @Before
    public void startServer() throws Exception {
        server = new FeedbackServer(null);
        server.start(0);
        ApiClient.baseUrl = server.getBaseUrl();
        // Set directly because no start screen runs before the feedback screen in these tests.
        AppState.initialized = true;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private FeedbackActivity send(String comment) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // Static field, set before the activity is built; a 40×30 ARGB bitmap is enough to attach.
        FeedbackActivity.screenshot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        Intent intent = new Intent(context, FeedbackActivity.class).putExtra(FeedbackActivity.EXTRA_EXPRESSION, "12+34");
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        ((TextView) activity.findViewById(R.id.feedbackComments)).setText(comment);
        shadowOf(activity).clickMenuItem(R.id.menuSend);
        // Polls at most 200 times with 50 ms sleeps, about 10 s, while the progress view is
        // visible; idling the main looper runs whatever was posted to the main thread meanwhile.
        for (int i = 0; i < 200 && activity.findViewById(R.id.feedbackProgress).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private static String panelMessage(FeedbackActivity activity, int panelId) {
        // Each result panel holds its message as its first child, a TextView.
        return ((TextView) ((ViewGroup) activity.findViewById(panelId)).getChildAt(0)).getText().toString();
    }

    @Test
    public void emptyCommentIsSentAsEmptyField() throws Exception {
        FeedbackActivity activity = send("");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.feedbackSuccess).getVisibility());
        // An empty comment still reaches the server as field "c" holding the empty string, not as
        // a missing field.
        assertEquals("", server.getIssues().get(0).fields.get("c"));
        assertEquals(activity.getString(R.string.feedback_sent), panelMessage(activity, R.id.feedbackSuccess));
    }

    @Test
    public void stoppedServerShowsFailure() throws Exception {
        // The server is stopped before sending, so the request cannot reach it and it records no
        // issue.
        server.stop();
        FeedbackActivity activity = send("anything");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.feedbackFailure).getVisibility());
        assertTrue(server.getIssues().isEmpty());
        assertEquals(activity.getString(R.string.feedback_failed), panelMessage(activity, R.id.feedbackFailure));
    }
}
