/*
 * Builds the immutable list of selector entries for vaults numbered from 1 up to a clamped
 * maximum, marking each entry unlocked or locked.
 */
package com.dalratra.dawnvaults.control;

import java.util.ArrayList;
import java.util.List;

public final class SelectorModel {

    private SelectorModel() {
    }

    public static List<SelectorEntry> build(int maximumVaults, int accessibleVaults, boolean showLocked) {
        int max = Math.max(1, maximumVaults);
        // The accessible count is held in 0..max, so max 5 with accessible 8 gives 5 and every
        // entry comes out unlocked.
        int accessible = Math.max(0, Math.min(accessibleVaults, max));
        List<SelectorEntry> entries = new ArrayList<>();

        for (int vault = 1; vault <= max; vault++) {
            boolean unlocked = vault <= accessible;
            // Locked vaults are left out unless showLocked is set.
            if (unlocked || showLocked) {
                entries.add(new SelectorEntry(vault, unlocked));
            }
        }
        return List.copyOf(entries);
    }
}
