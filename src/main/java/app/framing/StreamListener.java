package app.framing;

import java.util.List;
import o6.d_2;

/**
 * Receives events of HTTP/2 streams. {@link #NO_OP} accepts everything and discards incoming data.
 */
public interface StreamListener {
	public static final Companion COMPANION = Companion.INSTANCE;
	/**
	 * Shared instance with no state; it returns true from every callback, so nothing it receives
	 * is ever reported as unhandled.
	 */
	public static final StreamListener NO_OP = new Companion.NoOpListener();

	/**
	 * Called when a stream was reset.
	 *
	 * @param streamId the id of the stream.
	 * @param code the reason of the reset.
	 */
	public void onReset(int streamId, ErrorCode code);

	/**
	 * Called with the headers of a new request.
	 *
	 * @param streamId the id of the stream.
	 * @param requestHeaders the request headers.
	 * @return true if the headers were handled.
	 */
	public boolean onRequest(int streamId, List<Header> requestHeaders);

	/**
	 * Called with the headers of a response.
	 *
	 * @param streamId the id of the stream.
	 * @param responseHeaders the response headers.
	 * @param inFinished whether the stream has no further data.
	 * @return true if the headers were handled.
	 */
	public boolean onHeaders(int streamId, List<Header> responseHeaders, boolean inFinished);

	/**
	 * Called when stream data can be read from {@code source}.
	 *
	 * @param streamId the id of the stream.
	 * @param source the source holding the data.
	 * @param byteCount the number of bytes that belong to the stream.
	 * @param inFinished whether the stream has no further data.
	 * @return true if the data was consumed.
	 */
	public boolean onData(int streamId, d_2 source, int byteCount, boolean inFinished);
	
	public static final class Companion {
		static final Companion INSTANCE = new Companion();
		
		private Companion() {
		}
		
		/**
		 * Every method returns true, so each request, header block and data frame counts as
		 * handled.
		 */
		private static final class NoOpListener implements StreamListener {
			public NoOpListener() {
			}
			
			@Override
			public void onReset(int streamId, ErrorCode code) {
				q5.i_2.e(code, "errorCode");
			}
			
			@Override
			public boolean onRequest(int streamId, List<Header> requestHeaders) {
				q5.i_2.e(requestHeaders, "requestHeaders");
				return true;
			}
			
			@Override
			public boolean onHeaders(int streamId, List<Header> responseHeaders, boolean inFinished) {
				q5.i_2.e(responseHeaders, "responseHeaders");
				return true;
			}
			
			@Override
			public boolean onData(int streamId, d_2 source, int byteCount, boolean inFinished) {
				q5.i_2.e(source, "source");
				// The bytes are dropped but still consumed, so source is left positioned after
				// this stream's byteCount bytes and not in the middle of them.
				source.skip(byteCount);
				return true;
			}
		}
	}
}
