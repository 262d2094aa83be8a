/*
 * Describes an item with title, type and size that can write itself to a file stream.
 */
package app.license;

import java.io.FileOutputStream;
import java.io.IOException;

public interface Attachment {
	String getTitle();
	void invalidate();
	Long getSize();
	String getType();
	void writeTo(FileOutputStream out) throws IOException;
}
