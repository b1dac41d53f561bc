/*
 * Wraps the checked InvalidFive9EventException in a RuntimeException, so code that cannot declare
 * checked exceptions can still report an invalid event.
 */
package com.syratec.events.avro;

public class UncheckedInvalidFive9EventException extends RuntimeException {
    public UncheckedInvalidFive9EventException(final InvalidFive9EventException e){
        super(e);
    }
    public UncheckedInvalidFive9EventException(final String message, final InvalidFive9EventException e){
        super(message, e);
    }
}
