/*
 * Presents SharedPreferences where every interface read, edit and listener call goes to the
 * secondary set, while getPrimaryBoolean alone reads the primary. The one-argument constructor
 * puts one set in both roles, so the view then acts like that set.
 */
package app.license;

import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public class WorkspacePreferences implements SharedPreferences {
	private SharedPreferences primary;
	private SharedPreferences secondary;

	public WorkspacePreferences(final SharedPreferences prefs) {
		this.primary = prefs;
		this.secondary = prefs;
	}

	public WorkspacePreferences(final SharedPreferences primary, final SharedPreferences secondary) {
		this.primary = primary;
		this.secondary = secondary;
	}

	/**
	 * Reads settings kept in the default file while the secondary is a workspace file.
	 */
	public boolean getPrimaryBoolean(String key, boolean defValue) {
		return primary.getBoolean(key, defValue);
	}

	@Override
	public boolean contains(final String key) {
		return secondary.contains(key);
	}

	@Override
	public Editor edit() {
		return secondary.edit();
	}

	@Override
	public Map<String, ?> getAll() {
		return secondary.getAll();
	}

	@Override
	public boolean getBoolean(final String key, final boolean defValue) {
		return secondary.getBoolean(key, defValue);
	}

	@Override
	public float getFloat(final String key, final float defValue) {
		return secondary.getFloat(key, defValue);
	}

	@Override
	public int getInt(final String key, final int defValue) {
		return secondary.getInt(key, defValue);
	}

	@Override
	public long getLong(final String key, final long defValue) {
		return secondary.getLong(key, defValue);
	}

	@Override
	public String getString(final String key, final String defValue) {
		return secondary.getString(key, defValue);
	}

	@Override
	public Set<String> getStringSet(final String key, final Set<String> defValues) {
		return secondary.getStringSet(key, defValues);
	}

	@Override
	public void registerOnSharedPreferenceChangeListener(final OnSharedPreferenceChangeListener listener) {
		secondary.registerOnSharedPreferenceChangeListener(listener);
	}

	@Override
	public void unregisterOnSharedPreferenceChangeListener(final OnSharedPreferenceChangeListener listener) {
		secondary.unregisterOnSharedPreferenceChangeListener(listener);
	}
}
