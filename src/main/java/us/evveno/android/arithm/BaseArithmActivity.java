/*
 * Shared base for the app's activities. On creation it closes the screen when the app state
 * reports no license. On each start it applies the stored no-ads state, lets a subclass read its
 * settings, and may show the rating prompt. Lifecycle calls are forwarded to an optional ad
 * controller that subclasses set. A rating, feedback or review prompt that is still active after a
 * resume sets a shared exit flag, so the next resume of any such activity finishes it.
 */
package us.evveno.android.arithm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ads.AdLifecycle;
import app.license.AdStateManager;
import app.license.AppFlags;
import app.license.AppState;
import app.license.PrefsHelper;

import us.evveno.android.RateAppActivity;
import us.evveno.android.ads.AdUtils;

public abstract class BaseArithmActivity extends AppCompatActivity {
	Toolbar toolbar;
	AdLifecycle controller;
	
	/**
	 * Hook called from onStart before super.onStart, with the same preferences the no-ads state
	 * was just read from; the default reads nothing.
	 */
	protected void loadSettings(SharedPreferences prefs) {
	}
	
	/**
	 * Called from onPause, so the stored version is rewritten on every pause; apply queues the
	 * write instead of blocking.
	 */
	protected void saveVersion(SharedPreferences prefs) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("version", AppState.version);
		editor.apply();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.options, menu);
		MenuItem undo = menu.findItem(R.id.menuUndo);
		// The undo item from the shared menu starts hidden in every subclass.
		undo.setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!AppState.licensed) {
			AppState.showLicenseDialog(this);
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		if (controller != null) {
			controller.onDestroy();
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Handled only when a subclass has set a toolbar; otherwise the key goes to the default
		// handling.
		if (toolbar != null && keyCode == KeyEvent.KEYCODE_MENU) {
			if (!toolbar.isOverflowMenuShowing()) {
				toolbar.showOverflowMenu();
			} else {
				toolbar.hideOverflowMenu();
			}
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.menuRate) {
			RateAppActivity.openRatingPage(this, "menu");
			return true;
		} else {
			Intent intent = null;
			if (itemId == R.id.menuSettings) {
				intent = new Intent(this, SettingsActivity.class);
			}
			if (intent != null) {
				// With CLEAR_TOP, an existing settings activity in the task is brought forward and
				// the activities above it are closed.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;
			} else {
				return super.onOptionsItemSelected(item);
			}
		}
	}
	
	@Override
	protected void onPause() {
		if (controller != null) {
			controller.onPause();
		}
		saveVersion(PrefsHelper.getPreferences(this));
		super.onPause();
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
        if (AppState.rate.isActive() || AppState.feedback.isActive() || AppState.review.isActive()) {
            AppState.exitRequested = true;
        }
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.menuReward);
		if (item != null) {
			// The reward item appears only while ads are shown.
			item.setVisible(AdUtils.shouldShowAds());
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (AppState.exitRequested) {
			finish();
		}
		if (controller != null) {
			controller.onResume();
		}
	}
	
	@Override
	protected void onStart() {
		SharedPreferences prefs = PrefsHelper.getPreferences(this);
		AdStateManager.applyNoAdsState(prefs);
		loadSettings(prefs);
		super.onStart();
		AppState.Prompt prompt = AppState.rate;
		// Shows the rating prompt when it is due and the extra feature is absent, or whenever the
		// forceRate flag is set.
		if ((prompt.isDue() && !AdStateManager.hasExtraFeature()) || AppFlags.forceRate) {
			prompt.show(this);
		}
		if (controller != null) {
			// The session state is marked only when an ad controller exists.
			AppState.sessionState = 1;
			controller.updateVisibility();
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Every context this activity uses goes through the app state's wrapper.
		super.attachBaseContext(AppState.wrapContext(newBase));
	}
}
