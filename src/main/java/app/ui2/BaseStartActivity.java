package app.ui2;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.license.AppState;
import app.license.Logger2;

/**
 * Start activity: runs {@link #initialize()} once per process and then
 * finishes, depending on {@link #shouldFinish()}.
 */
public abstract class BaseStartActivity extends FragmentActivity {

	private void finishStart() {
		Logger2.d("StartActivity", "finishStart");
		if (shouldFinish()) {
			finish();
		}
		// Set even when shouldFinish() is false, so the next onStart in this process finishes the
		// activity at once.
		AppState.started = true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger2.d("StartActivity", "onCreate: " + savedInstanceState);
		super.onCreate(savedInstanceState);
		// A fresh create resets the flag so the next onStart runs finishStart again; a recreated
		// activity keeps the saved value.
		if (savedInstanceState != null) {
			AppState.started = savedInstanceState.getBoolean("started", false);
		} else {
			AppState.started = false;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("started", AppState.started);
	}

	/** The first start within the process initializes the app; later starts
	 *  finish the start if it was not done yet, otherwise finish directly. */
	@Override
	protected void onStart() {
		super.onStart();
		AppState.stopped = false;
		if (AppState.initialized) {
			if (!AppState.started) {
				finishStart();
			} else {
				finish();
			}
		} else {
			// the start takes at least 250 ms
			final long minTime = System.currentTimeMillis() + 250; 
			initialize();
			AppState.initialized = true;
			// Sleeps only for the rest of the 250 ms: if initialize() took 100 ms, dt is 150; if
			// it took 300 ms, there is no sleep.
			long dt = minTime - System.currentTimeMillis();
			if (dt > 0) {
				try {
					Thread.sleep(dt);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}			
			}
			finishStart();
		}
	}


	public abstract boolean shouldFinish();

	public abstract void initialize();	


}
