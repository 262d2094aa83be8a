/*
 * Unchecked exception that gathers repeated I/O failures. The first failure becomes the cause and
 * keeps later ones as suppressed exceptions, while the most recent one is also tracked separately.
 */
package net;

import java.io.IOException;

public final class ConnectFailure extends RuntimeException {

    private final IOException firstException;
    private IOException lastException;

    public ConnectFailure(IOException firstException) {
        super(firstException);
        this.firstException = firstException;
        this.lastException = firstException;
    }

    public final void addFailure(IOException e) {
        this.firstException.addSuppressed(e);
        this.lastException = e;
    }

    public final IOException getFirstException() {
        return this.firstException;
    }

    public final IOException getLastException() {
        return this.lastException;
    }
}
