package app.license;

public abstract class PngAttachment extends ActivityAttachment {

	private final String title;

	public PngAttachment(final androidx.appcompat.app.c_2 activity) {
		super(activity);
		this.title = activity.H().k().toString() + ".png";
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
