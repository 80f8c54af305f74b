/*
 * Works out a player's vault count, row count and admin status from a PermissionSet by scanning
 * for numeric permission nodes. Nodes under the mod id win over the compatibility "playervaults"
 * nodes, and those win over the caller's default. Vault counts and rows from any of those sources
 * pass through the PermissionLimits clamps. Administrators skip the scan entirely.
 */
package com.dalratra.dawnvaults.permission;

import com.dalratra.dawnvaults.core.PermissionLimits;

import java.util.Objects;

public final class PermissionResolver {
    private final String modId;

    public PermissionResolver(String modId) {
        this.modId = Objects.requireNonNull(modId, "modId");
    }

    /**
     * The first source with a positive number decides the result. For example, with mod id
     * "dawnvaults", the nodes "dawnvaults.vaults.3" and "dawnvaults.vaults.7" give 7, which is
     * then clamped against maximumCount, and any playervaults nodes are ignored.
     */
    public int vaultCount(PermissionSet permissions, int defaultCount, int maximumCount, boolean administrator) {
        Objects.requireNonNull(permissions, "permissions");
        if (administrator) {
            // Administrators get maximumCount, passed as both the value and the limit to the
            // clamp.
            return PermissionLimits.clampVaultCount(maximumCount, maximumCount);
        }

        int canonicalHighest = highestNumber(permissions, modId + ".vaults.");
        if (canonicalHighest > 0) {
            return PermissionLimits.clampVaultCount(canonicalHighest, maximumCount);
        }

        int playerVaultsAmountHighest = highestNumber(permissions, "playervaults.amount.");
        int playerVaultsVaultHighest = highestNumber(permissions, "playervaults.vault.");
        // Either compatibility prefix counts and the larger wins, so "playervaults.amount.4"
        // together with "playervaults.vault.9" gives 9.
        int alias = Math.max(playerVaultsAmountHighest, playerVaultsVaultHighest);
        if (alias > 0) {
            return PermissionLimits.clampVaultCount(alias, maximumCount);
        }

        return PermissionLimits.clampVaultCount(defaultCount, maximumCount);
    }

    public int rows(PermissionSet permissions, int defaultRows, boolean administrator) {
        Objects.requireNonNull(permissions, "permissions");
        if (administrator) {
            // Administrators get MAX_ROWS directly, without calling clampRows.
            return PermissionLimits.MAX_ROWS;
        }

        int canonicalHighest = highestNumber(permissions, modId + ".rows.");
        if (canonicalHighest > 0) {
            return PermissionLimits.clampRows(canonicalHighest);
        }

        int compatibilityRows = highestNumber(permissions, "playervaults.size.");
        if (compatibilityRows > 0) {
            return PermissionLimits.clampRows(compatibilityRows);
        }

        return PermissionLimits.clampRows(defaultRows);
    }

    public boolean hasAdmin(PermissionSet permissions, boolean operatorFallback) {
        Objects.requireNonNull(permissions, "permissions");
        // A true operatorFallback grants admin on its own; otherwise the mod wildcard node, the
        // mod admin node or "playervaults.admin" must be present.
        return operatorFallback
                || permissions.has(modId + ".*")
                || permissions.has(modId + ".admin")
                || permissions.has("playervaults.admin");
    }

    /**
     * Returns the largest integer after the prefix, or 0 when none parses. Callers read 0 as "not
     * found" because they test for > 0, so suffixes of zero or below never take effect. A suffix
     * such as "five", or one too large for an int, throws NumberFormatException and is skipped.
     */
    private static int highestNumber(PermissionSet permissions, String prefix) {
        int highest = 0;
        for (String permission : permissions.values()) {
            if (!permission.startsWith(prefix)) {
                continue;
            }

            String suffix = permission.substring(prefix.length());
            try {
                highest = Math.max(highest, Integer.parseInt(suffix));
            } catch (NumberFormatException ignored) {
                // Ignore permission nodes that are not numeric values.
            }
        }
        return highest;
    }
}
