/*
 * Outcome of a vault save, with the revision saved or found.
 */
package com.dalratra.dawnvaults.storage;

public record VaultSaveResult(Status status, long currentRevision) {

    public enum Status {
        SAVED,
        STALE_REVISION,
        CORRUPT_EXISTING
    }
}
