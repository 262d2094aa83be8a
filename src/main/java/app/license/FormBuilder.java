/*
 * Wraps exactly one of two OkHttp form builders so that the same add calls fill either a
 * url-encoded or a multipart body. Each factory sets one builder and leaves the other null.
 */
package app.license;

import okhttp3.FormBody;
import okhttp3.MultipartBody;

/**
 * Adds text fields to either a url-encoded or a multipart form.
 */
public class FormBuilder {
	private final FormBody.Builder form;
	private final MultipartBody.Builder multipart;

	private FormBuilder(FormBody.Builder form, MultipartBody.Builder multipart) {
		this.form = form;
		this.multipart = multipart;
	}

	public static FormBuilder forForm(FormBody.Builder builder) {
		return new FormBuilder(builder, null);
	}

	public static FormBuilder forMultipart(MultipartBody.Builder builder) {
		return new FormBuilder(null, builder);
	}

	/**
	 * The field goes to whichever builder is set. Returns this so calls can be chained.
	 */
	public FormBuilder add(String name, String value) {
		if (form != null) {
			form.add(name, value);
		} else {
			multipart.addFormDataPart(name, value);
		}
		return this;
	}
}
