/*
 * Exercises the two payload stores through save, load, loadAll and delete. One is the JSON store,
 * which keeps a file per vault in a folder named after the owner's UUID. The other is the JDBC
 * store, run against a SQLite file in a temporary folder. In both, a delete leaves a backup
 * behind. An unreadable JSON file is moved aside on its first load, and the JDBC store refuses an
 * unsafe table prefix.
 */
package com.dalratra.dawnvaults.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalratra.dawnvaults.core.VaultKey;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.UUID;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PayloadStoresTest {
    /**
     * A fixed owner keeps folder names predictable, so the tests can find root/OWNER.
     */
    private static final UUID OWNER = UUID.fromString("00000000-0000-0000-0000-000000000001");

    @TempDir
    Path root;

    /**
     * All 54 slots are null except slot 1, and the timestamp is fixed. Two calls with equal
     * arguments therefore build payloads that the assertions expect to compare equal.
     */
    static SerializedVaultPayload payload(int vault, long revision, String icon) {
        List<String> slots = new ArrayList<>(Collections.nCopies(54, null));
        slots.set(1, "{count:3,id:\"minecraft:diamond\"}");
        return new SerializedVaultPayload(new VaultKey(OWNER, vault), revision, "2026-01-01T00:00:00Z", slots, icon);
    }

    /**
     * Returns the bare file names, sorted. The try closes the directory stream that Files.list
     * opens.
     */
    private List<String> files(Path folder) throws Exception {
        try (Stream<Path> paths = Files.list(folder)) {
            return paths.map(path -> path.getFileName().toString()).sorted().toList();
        }
    }

    @Test
    void jsonStoreRoundTripsAndBacksUpOnSaveAndDelete() throws Exception {
        JsonVaultPayloadStore store = new JsonVaultPayloadStore(root, true, true, 1);
        store.save(payload(1, 1, null));
        assertEquals(payload(1, 1, null), store.load(new VaultKey(OWNER, 1)).orElseThrow());

        store.save(payload(1, 2, "{id:\"minecraft:apple\"}"));
        store.save(payload(10, 1, null));
        // Saving revision 2 over vault 1 replaced it rather than adding an entry, and vault 1 is
        // listed before vault 10.
        assertEquals(List.of(2L, 1L), store.loadAll().stream().map(SerializedVaultPayload::revision).toList());
        assertEquals("{id:\"minecraft:apple\"}", store.load(new VaultKey(OWNER, 1)).orElseThrow().icon());

        assertTrue(store.delete(new VaultKey(OWNER, 1)));
        // A second delete of the same key reports false.
        assertFalse(store.delete(new VaultKey(OWNER, 1)));
        // Exactly two entries must remain, and the first in sorted order must start with
        // 1.json.deleted-. Since '.' sorts before '0', such a name comes ahead of any 10.json.
        List<String> names = files(root.resolve(OWNER.toString()));
        assertEquals(2, names.size(), names.toString());
        assertTrue(names.get(0).startsWith("1.json.deleted-"), names.toString());
        // The deleted- backup file is not found by load, so the key reads as absent.
        assertEquals(Optional.empty(), store.load(new VaultKey(OWNER, 1)));
    }

    @Test
    void jsonStoreQuarantinesAnUnreadableFile() throws Exception {
        JsonVaultPayloadStore store = new JsonVaultPayloadStore(root);
        Path file = root.resolve(OWNER.toString()).resolve("4.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{not json");

        // The first load fails with VaultStorageException and renames the file. The folder then
        // holds only 4.json.quarantine, so the next load finds nothing and returns empty instead
        // of throwing again.
        assertThrows(VaultStorageException.class, () -> store.load(new VaultKey(OWNER, 4)));
        assertEquals(List.of("4.json.quarantine"), files(file.getParent()));
        assertEquals(Optional.empty(), store.load(new VaultKey(OWNER, 4)));
    }

    @Test
    void sqliteStoreUpsertsAndKeepsABackupRowOnDelete() throws Exception {
        // The same URL is reused below to open the database directly with DriverManager.
        String url = "jdbc:sqlite:" + root.resolve("vaults.sqlite");
        // With the prefix dv_, the backup table is dv_vault_backups, as queried below.
        JdbcVaultPayloadStore store = new JdbcVaultPayloadStore(url, new Properties(), "dv_");
        VaultKey key = new VaultKey(OWNER, 1);
        assertEquals(Optional.empty(), store.load(key));
        store.save(payload(1, 1, null));
        // A second save for the same key updates the row in place: loadAll still returns one
        // payload, with revision 2.
        store.save(payload(1, 2, null));
        SerializedVaultPayload loaded = store.load(key).orElseThrow();
        assertEquals(payload(1, 2, null), loaded);
        // A null icon is read back as null.
        assertNull(loaded.icon());
        assertEquals(1, store.loadAll().size());

        assertTrue(store.delete(key));
        assertFalse(store.exists(key));
        assertFalse(store.delete(key));
        // The backup table holds exactly one row, carrying revision 2, the revision the vault had
        // when it was deleted.
        try (var connection = DriverManager.getConnection(url);
                ResultSet rows = connection.createStatement().executeQuery("select revision from dv_vault_backups")) {
            assertTrue(rows.next());
            assertEquals(2, rows.getLong(1));
            assertFalse(rows.next());
        }
        // A prefix containing a semicolon and a space is rejected when the store is constructed.
        assertThrows(IllegalArgumentException.class, () -> new JdbcVaultPayloadStore(url, new Properties(), "dv; drop"));
    }
}
