package com.calvetra.sdk.qtracker.core.exception;

/**
 * Thrown by QTracker.init() when the config, its app id or its secret is missing.
 */
public class MissingConfigException extends RuntimeException {
}
