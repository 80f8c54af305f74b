/*
 * Identifies one vault by owner UUID and a number of at least 1, and derives its relative storage
 * path from them.
 */
package com.dalratra.dawnvaults.core;

import java.util.Objects;
import java.util.UUID;

public record VaultKey(UUID owner, int vaultNumber) {

    public VaultKey {
        Objects.requireNonNull(owner, "owner");
        if (vaultNumber < 1) {
            throw new IllegalArgumentException("Vault number must be positive");
        }
    }

    public String ownerDirectoryName() {
        return owner.toString();
    }

    public String fileName() {
        return vaultNumber + ".nbt";
    }

    /**
     * For vault 3 this yields the owner's UUID string, a slash, then 3.nbt.
     */
    public String toRelativeFilePath() {
        return ownerDirectoryName() + "/" + fileName();
    }
}
