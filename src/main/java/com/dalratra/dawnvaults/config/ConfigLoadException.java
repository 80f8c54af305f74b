package com.dalratra.dawnvaults.config;

/**
 * Signals an invalid or unreadable config file. Unchecked, so loading and parsing callers need not
 * declare it.
 */
public final class ConfigLoadException extends RuntimeException {

    public ConfigLoadException(String message) {
        super(message);
    }

    public ConfigLoadException(String message, Throwable cause) {
        super(message, cause);
    }
}
