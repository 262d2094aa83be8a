package app.format;

import java.util.Locale;

/**
 * Message patterns of the exceptions in the exceptions package (java.text.MessageFormat syntax,
 * arguments in the order the exceptions pass them). Only English patterns are held, so every
 * locale gets the same text. The texts follow the English patterns of Apache Commons Math's
 * LocalizedFormats (Apache License 2.0), the library these exception classes come from.
 */
public enum MessageFormats implements MessageTemplate {

	DIMENSIONS_MISMATCH_SIMPLE("{0} != {1}"),
	EVALUATIONS("evaluations"),
	ILLEGAL_STATE("illegal state"),
	INTERNAL_ERROR("internal error, please fill a bug report at {0}"),
	MAX_COUNT_EXCEEDED("maximal count ({0}) exceeded"),
	NOT_DECREASING_SEQUENCE("points {3} and {2} are not decreasing ({1} < {0})"),
	NOT_INCREASING_SEQUENCE("points {3} and {2} are not increasing ({1} > {0})"),
	NOT_STRICTLY_DECREASING_SEQUENCE("points {3} and {2} are not strictly decreasing ({1} <= {0})"),
	NOT_STRICTLY_INCREASING_SEQUENCE("points {3} and {2} are not strictly increasing ({1} >= {0})"),
	NULL_NOT_ALLOWED("null is not allowed"),
	NUMBER_OF_POINTS("number of points ({0})"),
	NUMBER_TOO_LARGE("{0} is larger than the maximum ({1})"),
	NUMBER_TOO_LARGE_BOUND_EXCLUDED("{0} is larger than, or equal to, the maximum ({1})"),
	NUMBER_TOO_SMALL("{0} is smaller than the minimum ({1})"),
	NUMBER_TOO_SMALL_BOUND_EXCLUDED("{0} is smaller than, or equal to, the minimum ({1})"),
	UNSUPPORTED_OPERATION("unsupported operation");

	private final String pattern;

	MessageFormats(String pattern) {
		this.pattern = pattern;
	}

	@Override
	public String getPattern(Locale locale) {
		return pattern;
	}
}
