package com.synetra.nightlight.exceptions;

/**
 * RuntimeException with the same purpose as the {@link SingletonDataUnavailable} one.
 */
public class RuntimeSingletonDataUnavailable extends RuntimeException {
    /**
     * Unchecked, so it can be thrown from lifecycle methods without being declared.
     */
    public RuntimeSingletonDataUnavailable(Throwable cause) { super(cause); }
    public RuntimeSingletonDataUnavailable(String detailMessage) { super(detailMessage); }
}
