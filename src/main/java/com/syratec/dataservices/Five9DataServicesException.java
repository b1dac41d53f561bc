/*
 * Unchecked exception for data-service failures. It carries a message, a cause, or both, so
 * callers need not declare it.
 */
package com.syratec.dataservices;

public class Five9DataServicesException extends RuntimeException {
    public Five9DataServicesException(String message) {
        super(message);
    }

    public Five9DataServicesException(Throwable throwable) {
        super(throwable);
    }

    public Five9DataServicesException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
