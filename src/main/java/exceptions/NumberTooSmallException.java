package exceptions;

import app.format.MessageFormats;
import app.format.MessageTemplate;

/**
 * Exception to be thrown when a numerical value is too small.
 */
public class NumberTooSmallException extends NumberException {
    /** Minimum. */
    private final Number min;
    /** Whether the minimum is included in the allowed range. */
    private final boolean boundIncluded;

    /**
     * Construct an exception with a default context.
     * 
     * @param wrong Value that is smaller than the minimum.
     * @param min Minimum.
     * @param boundIsAllowed Whether {@code min} is included in the allowed range.
     */
    public NumberTooSmallException(Number wrong, Number min, boolean boundIsAllowed) {
        // An inclusive bound picks the plain template, and an exclusive one picks the
        // bound-excluded template. For example, 0 against min 0 is out of range only when the
        // bound is excluded.
        this(boundIsAllowed ?
            MessageFormats.NUMBER_TOO_SMALL :
            MessageFormats.NUMBER_TOO_SMALL_BOUND_EXCLUDED,
            wrong,
            min,
            boundIsAllowed);
    }

    /**
     * Construct an exception with a specific context.
     * 
     * @param specific Specific message pattern.
     * @param wrong Value that is smaller than the minimum.
     * @param min Minimum.
     * @param boundIsAllowed Whether {@code min} is included in the allowed range.
     */
    public NumberTooSmallException(MessageTemplate specific, Number wrong, Number min, boolean boundIsAllowed) {
        // Only the wrong value and min become message arguments. The bound flag already shows in
        // the choice of template.
        super(specific, wrong, min);
        this.min = min;
        this.boundIncluded = boundIsAllowed;
    }
}
