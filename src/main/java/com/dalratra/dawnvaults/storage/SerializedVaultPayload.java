/*
 * Storage form of one vault: its key, a revision that is not negative, an update timestamp as
 * text, exactly LOGICAL_SLOT_COUNT slot strings, and an icon that may be null. The compact
 * constructor checks these rules and keeps its own unmodifiable copy of the slot list.
 */
package com.dalratra.dawnvaults.storage;

import com.dalratra.dawnvaults.core.VaultInventory;
import com.dalratra.dawnvaults.core.VaultKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public record SerializedVaultPayload(VaultKey key, long revision, String updatedAt, List<String> slots, String icon) {
    public SerializedVaultPayload {
        Objects.requireNonNull(key, "key");
        Objects.requireNonNull(updatedAt, "updatedAt");
        Objects.requireNonNull(slots, "slots");
        if (revision < 0) {
            throw new IllegalArgumentException("Revision must not be negative");
        }
        if (slots.size() != VaultInventory.LOGICAL_SLOT_COUNT) {
            throw new IllegalArgumentException("Serialized vault payload must contain 54 slots");
        }
        // Copying means later changes to the caller's list do not reach the record; null slot
        // entries are accepted.
        slots = Collections.unmodifiableList(new ArrayList<>(slots));
    }
}
