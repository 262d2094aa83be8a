package app.license;

/**
 * Build switches for development runs. All off in this build.
 */
public class AppFlags {
	public static final boolean debug = false;
	public static final boolean skipChecks = false;
	public static final boolean alwaysLicensed = false;
	public static final boolean forceRate = false;
	public static final boolean forceRateApp = false;
}
