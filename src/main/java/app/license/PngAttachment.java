/*
 * Base for attachments exported as PNG, titled after the activity's action bar title plus ".png".
 */
package app.license;

public abstract class PngAttachment extends ActivityAttachment {

	private final String title;

	public PngAttachment(final androidx.appcompat.app.AppCompatActivity activity) {
		super(activity);
		this.title = activity.getSupportActionBar().getTitle().toString() + ".png";
	}

	@Override
	public String getTitle() {
		return this.title;
	}

	@Override
	public String getType() {
		return "image/png";
	}
}
