package theme;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * Maps the "theme" preference value to an AppCompat night mode.
 */
public class ThemeMapper {
	public static int toMode(String theme) {
		if ("light".equals(theme)) {
			return AppCompatDelegate.MODE_NIGHT_NO;
		}
		if ("dark".equals(theme)) {
			return AppCompatDelegate.MODE_NIGHT_YES;
		}
		return AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
	}
}
