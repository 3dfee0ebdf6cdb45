package com.synetra.nightlight.exceptions;

/**
 * Special application exception class that indicates data availability problems, i.e. when
 * Lights/Backgrounds/Etc data held by the singletons is not available.
 */
public class SingletonDataUnavailable extends Exception {
    /**
     * Checked: callers must catch or declare it, unlike RuntimeSingletonDataUnavailable.
     */
    public SingletonDataUnavailable(String detailMessage) { super(detailMessage); }
}
