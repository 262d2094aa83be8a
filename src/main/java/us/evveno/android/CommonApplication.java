/*
 * Application entry point that, on start, restores the saved locale and night-mode theme, creates
 * the config, events and store components through AndroidX App Startup and keeps them in static
 * fields for the static getters. It then registers itself for activity lifecycle callbacks. Those
 * callbacks apply the locale to each created activity on API 24 and later and forward activity
 * start and stop to the events component.
 */
package us.evveno.android;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.startup.AppInitializer;

import theme.ThemeMapper;

import us.evveno.android.ads.AdUtils;
import us.evveno.android.app.AppConfig;
import us.evveno.android.app.AppEvents;
import us.evveno.android.store.AppStore;

public class CommonApplication extends Application implements Application.ActivityLifecycleCallbacks
{
	/**
	 * Assigned in onCreate; the static getters return null before that has run.
	 */
	private static AppConfig appConfig;
	private static AppEvents appEvents;
	private static AppStore appStore;

	@Override
	public void onActivityCreated( Activity activity, Bundle bundle )
	{
		if( Build.VERSION.SDK_INT >= 24 ) {
			app.license.AppState.applyLocale(activity);
		}
	}

	@Override
	public void onActivityDestroyed( Activity activity )
	{
	}

	@Override
	public void onActivityPaused( Activity activity )
	{
	}

	@Override
	public void onActivityResumed( Activity activity )
	{
	}

	@Override
	public void onActivitySaveInstanceState( Activity activity, Bundle bundle )
	{
	}

	@Override
	public void onActivityStarted( Activity activity )
	{
		appEvents.activityStart( activity );
	}

	@Override
	public void onActivityStopped( Activity activity )
	{
		appEvents.activityStop( activity );
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Application#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged( Configuration args )
	{
		super.onConfigurationChanged( args );
		app.license.AppState.applyLocale(this);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Application#onCreate()
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();

		app.license.AppState.init(this);

		SharedPreferences prefs = app.license.PrefsHelper.getPreferences(this);

		// A locale already held by AppState takes priority over the stored preference; if both are
		// empty setLocale is not called.
		String locale = app.license.AppState.locale;
		if(TextUtils.isEmpty(locale)) {
			locale = app.license.PrefsHelper.getLocale(prefs);
		}
		if(!TextUtils.isEmpty(locale)) {
			app.license.AppState.setLocale(this, locale);
		}

		// Night mode is only changed when a theme has been saved; otherwise the default mode is
		// left as it is.
		String theme = prefs.getString("theme",null);
		if(theme!=null) {
			AppCompatDelegate.setDefaultNightMode(ThemeMapper.toMode(theme));
		}

		AppInitializer ins = AppInitializer.getInstance(this);
		appConfig = ins.initializeComponent(AppConfig.Initializer.class);
		appEvents = ins.initializeComponent(AppEvents.Initializer.class);
		appStore = ins.initializeComponent(AppStore.Initializer.class);
		ins.initializeComponent(AdUtils.Initializer.class);

		app.license.PackageVerifier.initPublicKey(this);

		app.license.AdStateManager.loadDeviceIds(prefs,this);

		platform.Platform.setInstance(new platform.Platform(){});

		// Registered last so that appEvents is already assigned when the first onActivityStarted
		// forwards to it.
		registerActivityLifecycleCallbacks(this);
	}

	public static AppConfig getAppConfig()
	{
		return appConfig;
	}

	public static AppEvents getAppEvents()
	{
		return appEvents;
	}

	public static AppStore getAppStore()
	{
		return appStore;
	}
}
