/*
 * Holds the row and vault-count bounds and clamps requested values into them.
 */
package com.dalratra.dawnvaults.core;

public final class PermissionLimits {
    public static final int MIN_ROWS = 1;
    public static final int MAX_ROWS = 6;
    public static final int MIN_VAULT_COUNT = 1;

    private PermissionLimits() {
    }

    public static int clampRows(int requestedRows) {
        return Math.clamp(requestedRows, MIN_ROWS, MAX_ROWS);
    }

    public static int clampVaultCount(int requestedCount, int configuredMaximum) {
        // A configured maximum below 1 is raised to 1, so a request for 3 with a maximum of 0
        // returns 1.
        int maximum = Math.max(MIN_VAULT_COUNT, configuredMaximum);
        return Math.clamp(requestedCount, MIN_VAULT_COUNT, maximum);
    }
}
