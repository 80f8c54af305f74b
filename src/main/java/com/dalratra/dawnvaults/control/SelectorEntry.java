/*
 * Holds one selector row: a vault number of at least 1, and whether that vault is unlocked.
 */
package com.dalratra.dawnvaults.control;

public record SelectorEntry(int vaultNumber, boolean unlocked) {

    public SelectorEntry {
        if (vaultNumber < 1) {
            throw new IllegalArgumentException("Vault number must be positive");
        }
    }
}
