package com.syratec.events.avro;

/**
 * {@link Exception} thrown when an invalid Five9 event is found
 */
public class InvalidFive9EventException extends Exception {

    /**
     * Checked, so callers of createInstance and verifyFive9Event must handle invalid schemas.
     */
    public InvalidFive9EventException(String message) {
        super(message);
    }

    public InvalidFive9EventException(Throwable cause) {
        super(cause);
    }

    public InvalidFive9EventException(String message, Throwable cause) {
        super(message, cause);
    }
}
