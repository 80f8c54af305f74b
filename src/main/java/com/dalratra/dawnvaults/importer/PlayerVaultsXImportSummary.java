/*
 * Immutable counters for an import run. A summary starts from a file count, and each update
 * returns a new summary with one more vault or one more failure.
 */
package com.dalratra.dawnvaults.importer;

public record PlayerVaultsXImportSummary(int files, int vaults, int slots, int failed) {

    /**
     * Adds this vault's slot count to the running slot total.
     */
    public PlayerVaultsXImportSummary addVault(int importedSlots) {
        return new PlayerVaultsXImportSummary(files, vaults + 1, slots + importedSlots, failed);
    }

    public PlayerVaultsXImportSummary addFailure() {
        return new PlayerVaultsXImportSummary(files, vaults, slots, failed + 1);
    }

    public static PlayerVaultsXImportSummary files(int files) {
        return new PlayerVaultsXImportSummary(files, 0, 0, 0);
    }
}
