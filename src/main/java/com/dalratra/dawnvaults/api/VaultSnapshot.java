/*
 * Immutable vault state: a key, a revision number, an update time and the slots.
 */
package com.dalratra.dawnvaults.api;

import com.dalratra.dawnvaults.core.VaultKey;

import java.time.Instant;
import java.util.List;
import java.util.Objects;

public record VaultSnapshot<T>(
        VaultKey key,
        long revision,
        Instant updatedAt,
        List<T> slots
) {
    public VaultSnapshot {
        Objects.requireNonNull(key, "key");
        Objects.requireNonNull(updatedAt, "updatedAt");
        // List.copyOf detaches the record from the caller's list and throws on any null element,
        // so every slot needs a non-null value.
        slots = List.copyOf(Objects.requireNonNull(slots, "slots"));
    }
}
