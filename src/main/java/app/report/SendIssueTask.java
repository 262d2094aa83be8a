/*
 * Sends a user issue report as a multipart form to the "issue" endpoint. The form carries the
 * optional email, comment and JPEG screenshot, plus the last order id and locale from preferences,
 * followed by app, package, time, preference, device and system info from ApiClient. After the
 * call, sent records whether the server answered with success. The given dialog is dismissed
 * whether or not the send worked.
 */
package app.report;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import app.license.ApiClient;
import app.license.FormBuilder;
import app.license.Logger2;
import app.license.PrefsHelper;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

public class SendIssueTask implements Runnable {

  private static final String TAG = "SendIssueTask";

  private final String comment;
  private final String email;
  private final android.graphics.Bitmap screenshot;
  private final android.app.Dialog dialog;

  private final Context context;
  private final SharedPreferences preferences;
  /**
   * Starts false and becomes true only on a successful HTTP response. It stays false on a
   * non-success status or an exception.
   */
  private boolean sent;

  public SendIssueTask(String email, String comment, Bitmap image,
      Dialog dialog, Context context) {
    this.email = email;
    this.comment = comment;
    this.screenshot = image;
    this.dialog = dialog;
    this.context = context;
    preferences = PrefsHelper.getPreferences(context);
  }

  @Override
  public void run() {
    try {
      MultipartBody.Builder multipartBuilder =
          new MultipartBody.Builder().setType(MultipartBody.FORM);
      FormBuilder formBuilder = FormBuilder.forMultipart(multipartBuilder);
      if (email != null) {
        formBuilder.add("e", email);
      }
      if (comment != null) {
        formBuilder.add("c", comment);
      }

      if (screenshot != null) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(8192);
        // Quality 40 keeps the upload small. The stream's 8192-byte size is only its starting
        // capacity.
        screenshot.compress(Bitmap.CompressFormat.JPEG, 40, out);
        // formBuilder wraps this same multipartBuilder, and only multipartBuilder is built and
        // posted.
        multipartBuilder.addFormDataPart("s", "screenshot.jpg", RequestBody.create(MediaType.parse("image/jpg"),
            out.toByteArray()));
      }

      String orderId = preferences.getString("noAdsLastOrderId", null);
      if (orderId != null) {
        formBuilder.add("orderId", orderId);
      }
      String locale = preferences.getString("locale", null);
      if (locale == null || locale.length() == 0) {
        // When no locale is saved, this falls back to the system locale with a "/-" suffix, for
        // example "en_US/-".
        locale = Locale.getDefault() + "/-";
      }
      formBuilder.add("locale", locale);

      ApiClient.addAppInfo(formBuilder, context);
      ApiClient.addPackageInfo(formBuilder, context);
      ApiClient.addTimestamp(formBuilder);
      ApiClient.addPreferenceInfo(formBuilder, preferences);
      ApiClient.addDeviceIds(formBuilder, preferences);
      ApiClient.addSystemInfo(formBuilder, context);

      OkHttpClient httpClient = ApiClient.client();
      Request request = ApiClient
          .requestBuilder()
          .url(ApiClient.buildUrl("issue"))
          .post(multipartBuilder.build())
          .build();

      Response response = httpClient.newCall(request).execute();
      Logger2.debug(TAG, response.message());

      if (response.isSuccessful()) {
        sent = true;
      }
      // Closing the response releases its connection, because the body is never read.
      response.close();
    } catch (Exception e) {
      Logger2.error(TAG, e.getMessage(), e);
    }
    // This runs after the try block, so the dialog closes after both success and failure.
    if (dialog != null) {
      dialog.dismiss();
    }
  }

  /**
   * This is meaningful only after run has finished.
   */
  public boolean isSent() {
    return sent;
  }
}
