/*
 * Holds whether a load is running and its error, with a readable toString.
 */
package app.license;

public class LoaderInfo {
	public boolean running;
	public ErrorInfo errorInfo;

	@Override
	public String toString() {
		return "LoaderInfo{" +
			"running=" + running +
			", errorInfo=" + errorInfo +
			'}';
	}
}
