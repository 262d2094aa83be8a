package app.framing;

import java.io.IOException;

/**
 * Signals that a stream was reset with the given error code.
 */
public final class StreamResetException extends IOException {
	public final ErrorCode errorCode;
	
	/**
	 * @param errorCode the error code of the reset.
	 */
	public StreamResetException(ErrorCode errorCode) {
		// The code is part of the message, so it appears in logs without reading errorCode.
		super("stream was reset: " + errorCode);
		q5.i_2.e(errorCode, "errorCode");
		this.errorCode = errorCode;
	}
}
