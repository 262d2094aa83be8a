/*
 * Asks the user to rate the app and tracks the answer in a single rateState preference: a prefix
 * count, later, click or never followed by a counter or date. shouldPromptRate reads and advances
 * that state on each call, and the buttons of this screen or openRatingPage overwrite it with the
 * chosen answer and today's date.
 */
package us.evveno.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import us.evveno.android.arithm.R;

import app.license.AdStateManager;
import app.license.Logger2;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class RateAppActivity extends AppCompatActivity
{
	/**
	 * Trace: the first call stores count0 and returns false; each later call reads the counter,
	 * writes it plus one and returns true once the value read is at least 10, which first happens
	 * on the twelfth call and on every call after. A later state prompts once 7 or more days lie
	 * between its date and now. Any other state, such as click or never, returns false unchanged,
	 * and an unparseable counter or date resets to count0.
	 */
	public static boolean shouldPromptRate(SharedPreferences prefs)
	{
		boolean showRatePrompt = false;
		String state = prefs.getString("rateState",null);
		if(state==null) {
			putRateState(prefs,"count0");
		} else if(state.startsWith("count")) {
			try {
				int count = Integer.parseInt(state.substring(5));
				if(count>=10) {
					showRatePrompt = true;
				}
				putRateState(prefs,"count"+(count+1));
			} catch(Exception e) {
				putRateState(prefs,"count0");
			}
		} else if(state.startsWith("later")) {
			try {
				Calendar cal = AdStateManager.parseDate(state.substring(5));
				long days = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis()-cal.getTimeInMillis());
				Logger2.debug("Rate", "Days: " + days);
				// The absolute value also triggers the prompt when the stored date lies 7 or more
				// days in the future.
				if(Math.abs(days) >= 7) {
					showRatePrompt = true;
				}
			} catch(Exception e) {
				putRateState(prefs,"count0");
			}
		}

		return showRatePrompt;
	}

	public static void openRatingPage(Context context,String mode)
	{
		CommonApplication.getAppStore().openAppDetailsPage(context);

		CommonApplication.getAppEvents().trackEvent("rateapp", "rateapp_" + mode + "_click", "click");
		SharedPreferences prefs = app.license.PrefsHelper.getPreferences(context);
		String today = AdStateManager.getToday();
		SharedPreferences.Editor editor = prefs.edit();
		// A click state ends prompting, since shouldPromptRate has no branch that returns true for
		// this prefix.
		editor.putString("rateState", "click"+today);
		editor.apply();
	}

	public static void putRateState(SharedPreferences prefs,String state)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("rateState",state);
		editor.apply();
	}

	@Override
	public void onBackPressed()
	{
		// Back counts as later; the null view marks it as a back press in the tracked event.
		onLaterClick(null);
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_rate_app);

		ActionBar ab = getSupportActionBar();
		if(ab!=null) {
			ab.setTitle(R.string.rateAppTitle);
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setHomeAsUpIndicator(R.drawable.home_indicator);
		}
	}

	public void onLaterClick( @SuppressWarnings("unused") View v)
	{
		// A null view comes only from onBackPressed, which selects the back event name instead of
		// the later one.
		CommonApplication.getAppEvents().trackEvent("rateapp", v==null ? "rateapp_back_click" : "rateapp_later_click", "click");
		String today = AdStateManager.getToday();
		setRateState("later"+today);
		finish();
	}

	public void onNeverClick( @SuppressWarnings("unused") View v)
	{
		CommonApplication.getAppEvents().trackEvent("rateapp", "rateapp_never_click", "click");
		String today = AdStateManager.getToday();
		setRateState("never" + today);
		finish();
	}

	public void onOkClick(@SuppressWarnings("unused") View v)
	{
		openRatingPage(this,"ok");
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			// this activity was shown by selecting root item
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void setRateState(String state)
	{
		putRateState(app.license.PrefsHelper.getPreferences(this),state);
	}

}
