/*
 * Pairs a success flag with a message key that may never be null; the two factories fix the flag.
 */
package com.dalratra.dawnvaults.api;

import java.util.Objects;

public record VaultResult(boolean success, String messageKey) {
    public VaultResult {
        Objects.requireNonNull(messageKey, "messageKey");
    }

    public static VaultResult success(String messageKey) {
        return new VaultResult(true, messageKey);
    }

    public static VaultResult failure(String messageKey) {
        return new VaultResult(false, messageKey);
    }
}
