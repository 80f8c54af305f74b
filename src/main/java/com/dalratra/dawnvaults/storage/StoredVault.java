/*
 * In-memory form of a loaded vault, pairing the key, a revision that is not negative and an update
 * Instant with an inventory of String slot values. The constructor rejects nulls and negative
 * revisions.
 */
package com.dalratra.dawnvaults.storage;

import com.dalratra.dawnvaults.core.VaultInventory;
import com.dalratra.dawnvaults.core.VaultKey;

import java.time.Instant;
import java.util.Objects;

public record StoredVault(VaultKey key, long revision, Instant updatedAt, VaultInventory<String> inventory) {
    public StoredVault {
        Objects.requireNonNull(key, "key");
        Objects.requireNonNull(updatedAt, "updatedAt");
        Objects.requireNonNull(inventory, "inventory");
        if (revision < 0) {
            throw new IllegalArgumentException("Revision must not be negative");
        }
    }
}
