package com.synetra.nightlight.social;

/**
 * Mother interface for all types of social sharing.
 */
public interface ISocial {
}
