/*
 * Checks VaultStorage, which stores each vault key at a path under a root folder. A read reports
 * the vault as missing, present or corrupt. A save is refused when its revision is lower than the
 * stored one. A corrupt file stays where it is, and saves over it are refused.
 */
package com.dalratra.dawnvaults.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalratra.dawnvaults.core.VaultInventory;
import com.dalratra.dawnvaults.core.VaultKey;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VaultStorageTest {
    /**
     * The owner is random on each run, while the vault number is fixed at 2.
     */
    private static final VaultKey KEY = new VaultKey(UUID.randomUUID(), 2);

    @TempDir
    Path root;

    /**
     * Builds a 54-slot vault with only slot 0 set and a fixed timestamp.
     */
    private static StoredVault vault(long revision, String first) {
        List<String> slots = new ArrayList<>(Collections.nCopies(54, null));
        slots.set(0, first);
        return new StoredVault(KEY, revision, Instant.ofEpochMilli(1000), VaultInventory.fromSlots(slots));
    }

    @Test
    void savedVaultReadsBackAndOlderRevisionsAreRefused() {
        VaultStorage storage = new VaultStorage(root, 10, Clock.systemUTC());
        // Before any save, the key reads as MISSING.
        assertEquals(VaultReadResult.Status.MISSING, storage.read(KEY).status());

        assertEquals(new VaultSaveResult(VaultSaveResult.Status.SAVED, 3), storage.save(vault(3, "diamond")));
        StoredVault read = storage.read(KEY).vault();
        assertEquals(3, read.revision());
        assertEquals("diamond", read.inventory().slot(0));
        // The last of the 54 slots is still present, and it reads as null.
        assertNull(read.inventory().slot(53));

        // Revision 2 is lower than the stored 3, so the save is refused. The result carries the
        // stored revision, 3.
        assertEquals(new VaultSaveResult(VaultSaveResult.Status.STALE_REVISION, 3), storage.save(vault(2, "stone")));
        // An equal revision is accepted and overwrites the slot contents.
        assertEquals(VaultSaveResult.Status.SAVED, storage.save(vault(3, "stone")).status());
        assertEquals("stone", storage.read(KEY).vault().inventory().slot(0));
        // Vault number 11 is refused with the 10 passed to the constructor.
        assertThrows(IllegalArgumentException.class, () -> storage.read(new VaultKey(KEY.owner(), 11)));
    }

    @Test
    void corruptFileIsReportedAndNeverOverwritten() throws Exception {
        VaultStorage storage = new VaultStorage(root, 10, Clock.systemUTC());
        // A read of the missing key still reports its path, which is used here to plant a file.
        Path path = storage.read(KEY).path();
        Files.createDirectories(path.getParent());
        Files.write(path, new byte[] {1, 2, 3});

        VaultReadResult result = storage.read(KEY);
        assertTrue(result.isCorrupt());
        assertEquals(path.resolveSibling("2.vault.quarantine"), result.quarantinePath());
        // The save is refused with CORRUPT_EXISTING and revision -1. The file still holds its 3
        // bytes afterwards, and result.quarantinePath() names 2.vault.quarantine beside it.
        assertEquals(new VaultSaveResult(VaultSaveResult.Status.CORRUPT_EXISTING, -1), storage.save(vault(1, "x")));
        assertEquals(3, Files.size(path));
    }
}
