package app.license;

import androidx.appcompat.app.AppCompatActivity;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A shared item drawn from an activity's current content: its bytes are produced by writeImage
 * each time the item is read, so the size is not known in advance.
 */
public abstract class ActivityAttachment implements Attachment {

	protected final AppCompatActivity activity;

	public ActivityAttachment(final AppCompatActivity activity) {
		this.activity = activity;
	}

	protected abstract void writeImage(FileOutputStream stream) throws IOException;

	@Override
	public void writeTo(final FileOutputStream out) throws IOException {
		writeImage(out);
	}

	/** Unknown until written (OpenableColumns.SIZE null). */
	@Override
	public Long getSize() {
		return null;
	}

	/** Holds nothing beyond the activity, so there is nothing to release. */
	@Override
	public void invalidate() {
	}
}
