/*
 * Records a sign's block position within a dimension, its owner, and what it opens. The compact
 * constructor enforces the rules that depend on the mode, and locationKey joins the position into
 * a single string.
 */
package com.dalratra.dawnvaults.sign;

import java.util.Objects;
import java.util.UUID;

public record VaultSignBinding(
        String dimensionId,
        int x,
        int y,
        int z,
        UUID ownerId,
        SignBindingMode mode,
        Integer vaultNumber) {
    public VaultSignBinding {
        if (dimensionId == null || dimensionId.isBlank()) {
            throw new IllegalArgumentException("Dimension id is required");
        }
        Objects.requireNonNull(ownerId, "ownerId");
        Objects.requireNonNull(mode, "mode");
        // SPECIFIC_VAULT needs a number of 1 or more, so null and 0 are both rejected.
        if (mode == SignBindingMode.SPECIFIC_VAULT && (vaultNumber == null || vaultNumber < 1)) {
            throw new IllegalArgumentException("Vault number must be positive");
        }
        // A selector binding discards any vaultNumber it was given, so two selector bindings at
        // the same spot are equal whatever number was passed in.
        if (mode == SignBindingMode.SELECTOR) {
            vaultNumber = null;
        }
    }

    public static VaultSignBinding selector(String dimensionId, int x, int y, int z, UUID ownerId) {
        return new VaultSignBinding(dimensionId, x, y, z, ownerId, SignBindingMode.SELECTOR, null);
    }

    public static VaultSignBinding vault(String dimensionId, int x, int y, int z, UUID ownerId, int vaultNumber) {
        return new VaultSignBinding(dimensionId, x, y, z, ownerId, SignBindingMode.SPECIFIC_VAULT, vaultNumber);
    }

    /**
     * Joins the four parts with colons, for example dimension "world" at 10, 64, -3 gives
     * "world:10:64:-3".
     */
    public String locationKey() {
        return dimensionId + ":" + x + ":" + y + ":" + z;
    }
}
