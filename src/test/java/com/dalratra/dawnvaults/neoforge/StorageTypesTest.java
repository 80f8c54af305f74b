/*
 * Runs the sqlite and mysql storage types through whole server runs. A vault saved in one run must
 * load in the next, /pvdel must move the row to a backup table, a payload above 64 KiB must load
 * back unchanged, and a type change must carry stored vaults to the new store. The mysql tests
 * need the database at MYSQL_URL and drop their randomly prefixed tables at the end.
 */
package com.dalratra.dawnvaults.neoforge;

import static com.dalratra.dawnvaults.neoforge.ConsoleRun.assertShows;
import static com.dalratra.dawnvaults.neoforge.ConsoleRun.editConfig;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalratra.dawnvaults.core.VaultKey;
import com.dalratra.dawnvaults.storage.JdbcVaultPayloadStore;
import com.dalratra.dawnvaults.storage.SerializedVaultPayload;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;
import java.util.Properties;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StorageTypesTest {
    /** The MariaDB that every machine of this project runs, reached through config.yml's storage.mysql. */
    private static final String MYSQL_URL = "jdbc:mysql://localhost:3306/test?user=root&password=";

    @TempDir
    Path run;

    /**
     * One server run: a level 2 player puts three diamonds in vault slot 0 and closes the menu,
     * which saves it.
     */
    private void saveDiamonds(String player, int vault) {
        assertShows(ConsoleRun.run(run, "join " + player + " 2", "give minecraft:diamond 3", "/pv " + vault, "click 81", "click 0", "close"),
                "Menu \"Vault " + vault + "\"");
    }

    /**
     * A fresh run, so the diamonds can only come from storage.
     */
    private void assertDiamonds(String player, int vault) {
        assertShows(ConsoleRun.run(run, "join " + player + " 2", "/pv " + vault), "Menu \"Vault " + vault + "\"\n  0: minecraft:diamond x3\n");
    }

    /**
     * Returns the single value of a count(*) query.
     */
    private static long count(Statement statement, String sql) throws Exception {
        try (ResultSet rows = statement.executeQuery(sql)) {
            rows.next();
            return rows.getLong(1);
        }
    }

    @Test
    void sqliteKeepsVaultsAcrossRestartsAndBacksUpDeletes() throws Exception {
        // The written config starts on json, so the first save of this test goes to sqlite.
        editConfig(run, "type: json", "type: sqlite");
        saveDiamonds("Steve", 1);
        assertDiamonds("Steve", 1);
        // /pvdel needs the level 2 join. One delete leaves the vault table empty and one row in
        // the backup table.
        assertShows(ConsoleRun.run(run, "join Steve 2", "/pvdel 1"), "[Steve] Deleted 1 vault file(s)");
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + run.resolve("world/data/dawnvaults/dawnvaults.sqlite"));
                Statement statement = connection.createStatement()) {
            assertEquals(0, count(statement, "select count(*) from dawnvaults_vaults"));
            assertEquals(1, count(statement, "select count(*) from dawnvaults_vault_backups"));
        }
    }

    @Test
    void mysqlKeepsVaultsAcrossRestartsAndBacksUpDeletes() throws Exception {
        // A random prefix keeps runs on one database apart, and finally drops both tables even
        // when an assertion fails.
        String prefix = "dvtest" + UUID.randomUUID().toString().substring(0, 8);
        editConfig(run, "type: json", "type: mysql");
        // The database and user edits match MYSQL_URL.
        editConfig(run, "database: dawnvaults", "database: test");
        editConfig(run, "username: \"\"", "username: root");
        editConfig(run, "table-prefix: dawnvaults", "table-prefix: " + prefix);
        try (Connection connection = DriverManager.getConnection(MYSQL_URL); Statement statement = connection.createStatement()) {
            try {
                saveDiamonds("Steve", 2);
                assertDiamonds("Steve", 2);
                assertShows(ConsoleRun.run(run, "join Steve 2", "/pvdel 2"), "[Steve] Deleted 1 vault file(s)");
                assertEquals(0, count(statement, "select count(*) from " + prefix + "_vaults"));
                assertEquals(1, count(statement, "select count(*) from " + prefix + "_vault_backups"));
            } finally {
                statement.executeUpdate("drop table if exists " + prefix + "_vaults, " + prefix + "_vault_backups");
            }
        }
    }

    @Test
    void mysqlSavesAPayloadAbove64KiB() throws Exception {
        String prefix = "dvtest" + UUID.randomUUID().toString().substring(0, 8);
        // The store is used here without a server run.
        JdbcVaultPayloadStore store = new JdbcVaultPayloadStore(MYSQL_URL, new Properties(), prefix);
        // 54 slots of 1300 characters come to 70,200 characters of slot text, above 65,536 even
        // before the json quotes and commas.
        SerializedVaultPayload payload = new SerializedVaultPayload(new VaultKey(UUID.randomUUID(), 1), 1,
                "2026-01-01T00:00:00Z", Collections.nCopies(54, "x".repeat(1300)), null);
        try (Connection connection = DriverManager.getConnection(MYSQL_URL); Statement statement = connection.createStatement()) {
            try {
                store.save(payload);
                // Equal on load means nothing was cut off.
                assertEquals(payload, store.load(payload.key()).orElseThrow());
            } finally {
                statement.executeUpdate("drop table if exists " + prefix + "_vaults, " + prefix + "_vault_backups");
            }
        }
    }

    @Test
    void aTypeChangeMigratesStoredVaults() throws Exception {
        // SQLite shares the table prefix configured under mysql.
        String prefix = "dvtest" + UUID.randomUUID().toString().substring(0, 8);
        editConfig(run, "table-prefix: dawnvaults", "table-prefix: " + prefix);
        // Steve is saved while the type is still json.
        saveDiamonds("Steve", 1);
        // Steve's vault must be found after the switch to sqlite, and Alex is then saved straight
        // to sqlite.
        editConfig(run, "type: json", "type: sqlite");
        assertDiamonds("Steve", 1);
        saveDiamonds("Alex", 3);

        // After the switch to mysql both vaults must load, and the table must hold exactly two
        // rows. The prefix set earlier also names the mysql tables.
        editConfig(run, "type: sqlite", "type: mysql");
        editConfig(run, "database: dawnvaults", "database: test");
        editConfig(run, "username: \"\"", "username: root");
        try (Connection connection = DriverManager.getConnection(MYSQL_URL); Statement statement = connection.createStatement()) {
            try {
                assertDiamonds("Alex", 3);
                assertDiamonds("Steve", 1);
                assertEquals(2, count(statement, "select count(*) from " + prefix + "_vaults"));
            } finally {
                statement.executeUpdate("drop table if exists " + prefix + "_vaults, " + prefix + "_vault_backups");
            }
        }
    }
}
