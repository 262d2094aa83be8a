package platform;

/**
 * Holder of the platform implementation the app runs on; the application sets it at start.
 */
public abstract class Platform {
	private static Platform instance;

	public static void setInstance(Platform platform) {
		instance = platform;
	}
}
