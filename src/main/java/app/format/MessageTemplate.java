/*
 * Gives the MessageFormat pattern for a locale; serializable because ErrorMessage stores
 * templates.
 */
package app.format;

import java.io.Serializable;
import java.util.Locale;

public interface MessageTemplate extends Serializable {

	String getPattern(Locale locale);
}
