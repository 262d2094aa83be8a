/*
 * Keeps process-wide license and ad state in static fields and refreshes it from a stored state
 * string. loadDeviceIds reads the stored device id and hash, and creates and saves a random hex
 * hash when the stored one fails validation. It also subscribes to the instance id, and every id
 * that arrives is stored before applyNoAdsState parses the state again. initDeviceId either starts
 * a registration task on a new thread or records "0" as the device id. isLicensed and the other
 * getters read the fields that applyNoAdsState sets.
 */
package app.license;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import app.report.RegisterTask;
import us.evveno.android.CommonApplication;

public class AdStateManager {
	private static final SecureRandom secureRandom = new SecureRandom();
	/**
	 * Stays null until the observer registered in loadDeviceIds delivers a value; PrefsHelper
	 * signs state strings with it.
	 */
	private static String instanceId;
	private static boolean licensed = false;
	/**
	 * Non-null only after a 'w' or 't' state, which are the only states that set licensed without
	 * lifetime, so isLicensed can dereference it there.
	 */
	private static Date expiryDate = null;
	private static String deviceId;
	private static String deviceHash;
	private static boolean lifetime = false;
	private static boolean sticky = false;
	private static boolean gracePeriod = false;
	/**
	 * Starts at 0; set to AppState.scaleBase for a current license and to its negation for expired
	 * or unlicensed states.
	 */
	private static int scaleMode;

	public static void initDeviceId(SharedPreferences prefs, Context context) {
		// The literal "null" counts as a missing id, as in loadDeviceIds.
		if (deviceId == null || "null".equals(deviceId)) {
			int version = prefs.getInt("version", 0);
			// A stored version of 0 sends registration to a background thread; any other version
			// settles the id as "0" at once, so later calls skip both branches.
			if (version == 0) {
				RegisterTask task = new RegisterTask(context);
				new Thread(task).start();
			} else {
				setDeviceId(prefs, "0");
			}
		}
	}

	/**
	 * Chooses a case by the third character of the stored state; a missing state is saved as
	 * "visible", whose third character 's' reaches the default unlicensed case.
	 */
	public static void applyNoAdsState(SharedPreferences prefs) {
		String noAdsState = PrefsHelper.getNoAdsState(prefs);
		if (noAdsState == null) {
			noAdsState = "visible";
			PrefsHelper.saveNoAdsState(prefs, noAdsState);
		}
		// Strings shorter than three characters make charAt throw.
		int mode = noAdsState.charAt(2);
		switch (mode) {
			case 'w':
			case 't':
				// The date part starts at index 6 and is read by parseDate at fixed offsets.
				String dateString = noAdsState.substring(6);
				GregorianCalendar d2 = parseDate(dateString);
				// Ten characters or fewer means no time part, so expiry moves from the start of
				// that day to 23:59:59 the same day.
				if (dateString.length() <= 10) {
					endOfDay(d2);
				}
				licensed = true;
				expiryDate = d2.getTime();
				lifetime = false;
				sticky = (mode == 'w');
				gracePeriod = false;
				// AppState.expired is only ever cleared here, never set.
				if (expiryDate.getTime() > System.currentTimeMillis()) {
					AppState.expired = false;
					scaleMode = AppState.scaleBase;
				} else {
					scaleMode = -AppState.scaleBase;
				}
				break;
			// '0' leaves every field as it was.
			case '0':
				break;
			case 'e':
				licensed = false;
				expiryDate = null;
				lifetime = true;
				sticky = false;
				gracePeriod = true;
				scaleMode = -AppState.scaleBase;
				break;
			case 'f':
				licensed = true;
				expiryDate = null;
				lifetime = true;
				sticky = false;
				gracePeriod = false;
				scaleMode = AppState.scaleBase;
				break;
			default:
				licensed = false;
				expiryDate = null;
				lifetime = false;
				sticky = false;
				gracePeriod = false;
				scaleMode = -AppState.scaleBase;
				break;
		}
	}

	/**
	 * Synchronized on the class, like setDeviceId, so the two do not interleave their updates of
	 * deviceId and deviceHash.
	 */
	public static synchronized void loadDeviceIds(SharedPreferences prefs, Context context) {
		deviceId = prefs.getString("deviceId", null);
		if ("null".equals(deviceId)) {
			deviceId = null;
		}
		deviceHash = prefs.getString("deviceHash", null);
		// Long.toHexString gives 1 to 16 unsigned digits, so the loop repeats only for values
		// below 16^9, which yield fewer than 10 digits.
		if (!isValidHex(deviceHash)) {
			do {
				long v1 = secureRandom.nextLong();
				deviceHash = Long.toHexString(v1);
			} while (!isValidHex(deviceHash));
			// Only reached when a new hash was generated; the current deviceId is saved with it.
			PrefsHelper.saveDeviceIds(prefs, deviceId, deviceHash);
		}
		// Each id the observer delivers goes through storeInstanceId, which also reapplies the
		// state.
		if (instanceId == null) {
			CommonApplication.getAppEvents().getInstanceId().observeForever(id -> storeInstanceId(prefs, id));
		}
	}

	/**
	 * Accepts 10 to 16 characters that BigInteger parses in base 16; BigInteger accepts a sign, so
	 * "-123456789" (10 characters) is rejected only by the minus check.
	 */
	private static boolean isValidHex(String hex) {
		if (hex == null) {
			return false;
		}
		if (hex.length() < 10 || hex.length() > 16) {
			return false;
		}
		if (hex.charAt(0) == '-') {
			return false;
		}
		try {
			new BigInteger(hex, 16);
		} catch (Exception ex) {
			return false;
		}
		return true;
	}

	/**
	 * The state is applied again because PrefsHelper's signature check depends on the instance id.
	 */
	private static void storeInstanceId(SharedPreferences prefs, String value) {
		AdStateManager.instanceId = value;
		applyNoAdsState(prefs);
	}

	public static synchronized void setDeviceId(SharedPreferences prefs, String value) {
		deviceId = value;
		PrefsHelper.saveDeviceIds(prefs, value, deviceHash);
	}

	/**
	 * Reads fixed positions: year 0-4, month 5-7 (1-based), day 8-10, hour 11-13, minute 14-16 and
	 * second 17-19, so separators can be any character. A 16-character text sets everything but
	 * seconds, which stay 0. Text shorter than 10, or null, leaves the 1970-01-01 date, and a
	 * parse error is logged with the fields already set kept.
	 */
	public static GregorianCalendar parseDate(String text) {
		GregorianCalendar gc = new GregorianCalendar(1970, 0, 1);
		try {
			if (text.length() >= 10) {
				int year = Integer.parseInt(text.substring(0, 4));
				int month = Integer.parseInt(text.substring(5, 7));
				int day = Integer.parseInt(text.substring(8, 10));
				// GregorianCalendar is lenient, so an out-of-range month or day rolls over instead
				// of failing.
				gc = new GregorianCalendar(year, month - 1, day);
			}
			if (text.length() >= 13) {
				int hour = Integer.parseInt(text.substring(11, 13));
				gc.set(GregorianCalendar.HOUR_OF_DAY, hour);
			}
			if (text.length() >= 16) {
				int minute = Integer.parseInt(text.substring(14, 16));
				gc.set(GregorianCalendar.MINUTE, minute);
			}
			if (text.length() >= 19) {
				int second = Integer.parseInt(text.substring(17, 19));
				gc.set(GregorianCalendar.SECOND, second);
			}
		} catch (RuntimeException ex) {
			Log.e("", "toCalendarDate", ex);
		}
		return gc;
	}

	/**
	 * Mutates and returns the same calendar and leaves milliseconds as they are.
	 */
	public static GregorianCalendar endOfDay(GregorianCalendar gc) {
		gc.set(GregorianCalendar.HOUR_OF_DAY, 23);
		gc.set(GregorianCalendar.MINUTE, 59);
		gc.set(GregorianCalendar.SECOND, 59);
		return gc;
	}

	public static String formatDate(final Calendar calendar) {
		return String.format(Locale.US, "%tF", calendar);
	}

	public static String formatDateTime(final Calendar calendar) {
		// %<tT reuses the same argument, giving date, "T", then HH:mm:ss, which parseDate can read
		// back.
		return String.format(Locale.US, "%tFT%<tT", calendar);
	}

	public static String getDeviceHash() {
		return deviceHash;
	}

	public static String getDeviceId() {
		return deviceId;
	}

	public static Date getExpiryDate() {
		return expiryDate;
	}

	public static String getInstanceId() {
		return instanceId;
	}

	public static String getToday() {
		return formatDate(new GregorianCalendar());
	}

	/**
	 * Doubles the value while the mode equals AppState.scaleBase and triples it otherwise,
	 * including the initial 0; 5 gives 10 or 15.
	 */
	public static int scaleByMode(int value) {
		return scaleMode == AppState.scaleBase ? value * 2 : value * 3;
	}

	/**
	 * && binds tighter than ||, so AppFlags.alwaysLicensed alone makes this true.
	 */
	public static boolean isLicensed() {
		return licensed && (lifetime || expiryDate.getTime() > System.currentTimeMillis()) || AppFlags.alwaysLicensed;
	}

	public static boolean hasExtraFeature() {
		return AppState.extraFeature;
	}

	public static boolean hasBonusFeature() {
		return AppState.bonusFeature;
	}

	public static boolean hasSpecialFeature() {
		return AppState.specialFeature;
	}

	/**
	 * The expiry is compared against the current clock on each call, so a dated license turns
	 * inactive without any state change.
	 */
	public static boolean isActiveLicense() {
		return licensed && (lifetime || expiryDate.getTime() > System.currentTimeMillis());
	}

	public static boolean isLifetime() {
		return lifetime;
	}

	public static boolean isSticky() {
		return sticky;
	}

}
