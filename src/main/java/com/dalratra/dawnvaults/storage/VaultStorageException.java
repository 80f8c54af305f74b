/*
 * Unchecked exception that save throws when writing the vault file fails.
 */
package com.dalratra.dawnvaults.storage;

public final class VaultStorageException extends RuntimeException {

    public VaultStorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
