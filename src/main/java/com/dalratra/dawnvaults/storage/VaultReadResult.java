/*
 * Outcome of reading one vault file: missing, loaded with its StoredVault, or corrupt with a
 * quarantine path and a reason. Each factory fills only the fields its status uses, and the path
 * is always required.
 */
package com.dalratra.dawnvaults.storage;

import java.nio.file.Path;
import java.util.Objects;

public final class VaultReadResult {
    public enum Status {
        MISSING,
        LOADED,
        CORRUPT
    }

    private final Status status;
    private final Path path;
    private final Path quarantinePath;
    private final StoredVault vault;
    private final String failureReason;

    private VaultReadResult(Status status, Path path, Path quarantinePath, StoredVault vault, String failureReason) {
        this.status = Objects.requireNonNull(status, "status");
        this.path = Objects.requireNonNull(path, "path");
        this.quarantinePath = quarantinePath;
        this.vault = vault;
        this.failureReason = failureReason;
    }

    public static VaultReadResult missing(Path path) {
        return new VaultReadResult(Status.MISSING, path, null, null, null);
    }

    public static VaultReadResult loaded(Path path, StoredVault vault) {
        return new VaultReadResult(Status.LOADED, path, null, Objects.requireNonNull(vault, "vault"), null);
    }

    /**
     * Neither the quarantine path nor the reason is checked, so either may be null.
     */
    public static VaultReadResult corrupt(Path path, Path quarantinePath, String failureReason) {
        return new VaultReadResult(Status.CORRUPT, path, quarantinePath, null, failureReason);
    }

    public Status status() {
        return status;
    }

    public Path path() {
        return path;
    }

    public Path quarantinePath() {
        return quarantinePath;
    }

    /**
     * Only a LOADED result carries a vault, so calling this on a missing or corrupt result throws
     * instead of returning null.
     */
    public StoredVault vault() {
        if (vault == null) {
            throw new IllegalStateException("Vault data is not loaded");
        }

        return vault;
    }

    public String failureReason() {
        return failureReason;
    }

    public boolean isLoaded() {
        return status == Status.LOADED;
    }

    public boolean isCorrupt() {
        return status == Status.CORRUPT;
    }

    /**
     * Uses the same test as isLoaded, so both missing and corrupt results report false.
     */
    public boolean hasWritableData() {
        return status == Status.LOADED;
    }
}
