/*
 * Registers the device with the server and stores the id the server returns. run posts app info
 * and device ids as a form to the "register" endpoint and reads the reply as a string. It saves an
 * id through AdStateManager only when the request succeeded and no device id is held yet.
 * parseRegisterId turns that reply into the id. Exceptions are logged rather than thrown to the
 * thread running the task.
 */
package app.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.license.ApiClient;
import app.license.AdStateManager;
import app.license.FormBuilder;
import app.license.Logger2;
import app.license.PrefsHelper;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RegisterTask implements Runnable {

  private static final String TAG = "RegisterTask";

  private final Context context;
  private final SharedPreferences preferences;

  public RegisterTask(Context context) {
    this.context = context;
    this.preferences = PrefsHelper.getPreferences(context);
  }

  /**
   * Returns the "id" string from a JSON object reply. For example, {"id":"abc"} gives "abc", while
   * {} gives null. Null, empty or unparsable text also gives null, and a JSONException is logged.
   */
  public static String parseRegisterId(String json) {
    if (json == null || json.length() == 0) {
      return null;
    }

    try {
      JSONObject object = (JSONObject) new JSONTokener(json).nextValue();
      String id = null;
      if (object.has("id")) {
        id = object.getString("id");
      }
      Logger2.debug(TAG, id);

      return id;
    } catch (JSONException e) {
      Logger2.error(TAG, e.toString(), e);
    }

    return null;
  }

  @Override
  public void run() {
    try {
      FormBody.Builder formBuilder = new FormBody.Builder();
      FormBuilder builder = FormBuilder.forForm(formBuilder);

      ApiClient.addAppInfo(builder, context);
      ApiClient.addDeviceIds(builder, preferences);

      OkHttpClient httpClient = ApiClient.client();
      Request request = ApiClient
          .requestBuilder()
          .url(ApiClient.buildUrl("register"))
          .post(formBuilder.build())
          .build();

      Response response = httpClient.newCall(request).execute();
      Logger2.debug(TAG, response.message());

      // The body can be read only once, so it is kept in a local for both logging and parsing.
      String responseBody = response.body() != null ? response.body().string() : null;
      Logger2.debug(TAG, responseBody);
      // A device id that is already set is never overwritten, so only the first successful
      // registration counts.
      if (response.isSuccessful() && AdStateManager.getDeviceId() == null) {
        String id = parseRegisterId(responseBody);
        if (TextUtils.isEmpty(id)) {
          // A successful reply without a usable id still stores a value, so the stored id is not
          // left null.
          id = "0";
        }

        AdStateManager.setDeviceId(preferences, id);
      }
    } catch (Exception e) {
      Logger2.error(TAG, e.getMessage(), e);
    }
  }
}
