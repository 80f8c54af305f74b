/*
 * Keeps serialized vault payloads as JSON text in a SQL table keyed by owner UUID and vault
 * number, opening a new DriverManager connection for each call. Every public operation first calls
 * ensureSchema, which creates the vault table and a backup table once per instance. save picks an
 * upsert statement by URL prefix. delete copies the row into the backup table and removes it in
 * one transaction. SQLException is wrapped in VaultStorageException with the key's relative path
 * in the message.
 */
package com.dalratra.dawnvaults.storage;

import com.dalratra.dawnvaults.core.VaultKey;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Properties;

public final class JdbcVaultPayloadStore {
    private final String url;
    private final Properties properties;
    private final String vaultTable;
    private final String backupTable;
    /**
     * When true, delete keeps a copy of the removed row in the backup table.
     */
    private final boolean backupOnDelete;
    /**
     * Becomes true only after both tables are created; after a failure it stays false, so the next
     * call tries the DDL again.
     */
    private boolean schemaReady;

    public JdbcVaultPayloadStore(String url, Properties properties, String tablePrefix) {
        this(url, properties, tablePrefix, true);
    }

    /**
     * For example, a prefix of "dv_" gives the tables "dv_vaults" and "dv_vault_backups", and a
     * null or blank prefix gives "dawnvaults_vaults".
     */
    public JdbcVaultPayloadStore(String url, Properties properties, String tablePrefix, boolean backupOnDelete) {
        this.url = url;
        this.properties = properties;
        this.backupOnDelete = backupOnDelete;
        // Table names are concatenated into the SQL text rather than bound as parameters, so the
        // prefix has to pass the character check in validatePrefix.
        String prefix = validatePrefix(tablePrefix);
        this.vaultTable = prefix + "_vaults";
        this.backupTable = prefix + "_vault_backups";
    }

    public Optional<SerializedVaultPayload> load(VaultKey key) {
        ensureSchema();
        String sql = "select payload_json from " + vaultTable + " where owner_uuid = ? and vault_number = ?";
        try (Connection connection = open();
                PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, key.owner().toString());
            statement.setInt(2, key.vaultNumber());
            try (ResultSet results = statement.executeQuery()) {
                // No matching row gives an empty Optional instead of an error.
                if (!results.next()) {
                    return Optional.empty();
                }
                // The stored JSON column holds the whole payload, so it is parsed back with
                // SerializedVaultPayloadJson.
                return Optional.of(SerializedVaultPayloadJson.fromJson(results.getString(1)));
            }
        } catch (SQLException exception) {
            throw new VaultStorageException("Failed to read JDBC vault " + key.toRelativeFilePath(), exception);
        }
    }

    public boolean exists(VaultKey key) {
        ensureSchema();
        String sql = "select 1 from " + vaultTable + " where owner_uuid = ? and vault_number = ?";
        try (Connection connection = open();
                PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, key.owner().toString());
            statement.setInt(2, key.vaultNumber());
            try (ResultSet results = statement.executeQuery()) {
                // True as soon as any row matches the key.
                return results.next();
            }
        } catch (SQLException exception) {
            throw new VaultStorageException("Failed to check JDBC vault " + key.toRelativeFilePath(), exception);
        }
    }

    public List<SerializedVaultPayload> loadAll() {
        ensureSchema();
        List<SerializedVaultPayload> payloads = new ArrayList<>();
        // Ordering by key gives a stable listing; the result is returned as an unmodifiable copy.
        String sql = "select payload_json from " + vaultTable + " order by owner_uuid, vault_number";
        try (Connection connection = open();
                PreparedStatement statement = connection.prepareStatement(sql);
                ResultSet results = statement.executeQuery()) {
            while (results.next()) {
                payloads.add(SerializedVaultPayloadJson.fromJson(results.getString(1)));
            }
        } catch (SQLException exception) {
            throw new VaultStorageException("Failed to list JDBC vault payloads", exception);
        }
        return List.copyOf(payloads);
    }

    public void save(SerializedVaultPayload payload) {
        ensureSchema();
        // This MERGE ... KEY statement is used for any URL that the two prefix checks below do not
        // match.
        String sql = "merge into " + vaultTable
                + " (owner_uuid, vault_number, revision, updated_at, payload_json) key(owner_uuid, vault_number) values (?, ?, ?, ?, ?)";
        // MySQL and MariaDB upsert through "on duplicate key update" on the primary key, and
        // SQLite through "on conflict" on the same two columns. In every branch an existing row
        // has its revision, timestamp and payload replaced, so each owner and vault keeps exactly
        // one row.
        if (url.startsWith("jdbc:mysql:") || url.startsWith("jdbc:mariadb:")) {
            sql = "insert into " + vaultTable
                    + " (owner_uuid, vault_number, revision, updated_at, payload_json) values (?, ?, ?, ?, ?) on duplicate key update revision = values(revision), updated_at = values(updated_at), payload_json = values(payload_json)";
        } else if (url.startsWith("jdbc:sqlite:")) {
            sql = "insert into " + vaultTable
                    + " (owner_uuid, vault_number, revision, updated_at, payload_json) values (?, ?, ?, ?, ?) on conflict(owner_uuid, vault_number) do update set revision = excluded.revision, updated_at = excluded.updated_at, payload_json = excluded.payload_json";
        }
        try (Connection connection = open();
                PreparedStatement statement = connection.prepareStatement(sql)) {
            // The parameter order follows the column list, which is the same in all three
            // statements.
            statement.setString(1, payload.key().owner().toString());
            statement.setInt(2, payload.key().vaultNumber());
            statement.setLong(3, payload.revision());
            statement.setString(4, payload.updatedAt());
            statement.setString(5, SerializedVaultPayloadJson.toJson(payload));
            statement.executeUpdate();
        } catch (SQLException exception) {
            throw new VaultStorageException("Failed to write JDBC vault " + payload.key().toRelativeFilePath(),
                    exception);
        }
    }

    /**
     * Returns true only when a row existed and was removed. Autocommit is switched off so that the
     * read, the backup insert and the delete are committed together at the end.
     */
    public boolean delete(VaultKey key) {
        ensureSchema();
        try (Connection connection = open()) {
            connection.setAutoCommit(false);
            String payload = null;
            long revision = 0L;
            try (PreparedStatement statement = connection.prepareStatement(
                    "select revision, payload_json from " + vaultTable
                            + " where owner_uuid = ? and vault_number = ?")) {
                statement.setString(1, key.owner().toString());
                statement.setInt(2, key.vaultNumber());
                try (ResultSet results = statement.executeQuery()) {
                    if (results.next()) {
                        revision = results.getLong(1);
                        payload = results.getString(2);
                    }
                }
            }
            // payload_json is declared not null, so a null value here means no row matched; the
            // open transaction is rolled back and false is returned.
            if (payload == null) {
                connection.rollback();
                return false;
            }

            // The backup row keeps the revision that was read and the deletion time. Backup rows
            // have their own generated id, so deleting a vault that was later recreated adds a
            // further row each time.
            if (backupOnDelete) {
                try (PreparedStatement backup = connection.prepareStatement("insert into " + backupTable
                        + " (owner_uuid, vault_number, revision, deleted_at, payload_json) values (?, ?, ?, ?, ?)")) {
                    backup.setString(1, key.owner().toString());
                    backup.setInt(2, key.vaultNumber());
                    backup.setLong(3, revision);
                    backup.setString(4, Instant.now().toString());
                    backup.setString(5, payload);
                    backup.executeUpdate();
                }
            }

            try (PreparedStatement delete = connection.prepareStatement(
                    "delete from " + vaultTable + " where owner_uuid = ? and vault_number = ?")) {
                delete.setString(1, key.owner().toString());
                delete.setInt(2, key.vaultNumber());
                delete.executeUpdate();
            }
            // The commit is reached only after all the steps above have succeeded.
            connection.commit();
            return true;
        } catch (SQLException exception) {
            throw new VaultStorageException("Failed to delete JDBC vault " + key.toRelativeFilePath(), exception);
        }
    }

    /**
     * Tries SQLite-style DDL first, using autoincrement and text. On failure it retries with
     * MySQL-style DDL, using auto_increment and longtext. If both fail, the second error is thrown
     * with the first attached as suppressed. After a success, later calls skip the DDL for the
     * life of this instance. The backup table, whose autoincrement MySQL refuses, comes first, so on
     * MySQL the first attempt creates no table and both tables get longtext payload columns.
     */
    private void ensureSchema() {
        if (schemaReady) {
            return;
        }
        try (Connection connection = open();
                Statement statement = connection.createStatement()) {
            statement.executeUpdate("create table if not exists " + backupTable
                    + " (id integer primary key autoincrement, owner_uuid varchar(36) not null, vault_number integer not null, revision bigint not null, deleted_at varchar(64) not null, payload_json text not null)");
            statement.executeUpdate("create table if not exists " + vaultTable
                    + " (owner_uuid varchar(36) not null, vault_number integer not null, revision bigint not null, updated_at varchar(64) not null, payload_json text not null, primary key (owner_uuid, vault_number))");
            schemaReady = true;
        } catch (SQLException sqliteException) {
            // The retry opens its own connection, because try-with-resources has already closed
            // the first one by the time the catch block runs.
            try (Connection connection = open();
                    Statement statement = connection.createStatement()) {
                statement.executeUpdate("create table if not exists " + vaultTable
                        + " (owner_uuid varchar(36) not null, vault_number int not null, revision bigint not null, updated_at varchar(64) not null, payload_json longtext not null, primary key (owner_uuid, vault_number))");
                statement.executeUpdate("create table if not exists " + backupTable
                        + " (id bigint primary key auto_increment, owner_uuid varchar(36) not null, vault_number int not null, revision bigint not null, deleted_at varchar(64) not null, payload_json longtext not null)");
                schemaReady = true;
            } catch (SQLException mysqlException) {
                mysqlException.addSuppressed(sqliteException);
                throw new VaultStorageException("Failed to prepare JDBC vault tables", mysqlException);
            }
        }
    }

    private Connection open() throws SQLException {
        // Each call gets a new connection built from the configured URL and properties, and the
        // caller's try-with-resources closes it.
        return DriverManager.getConnection(url, properties);
    }

    /**
     * Blank or null falls back to "dawnvaults". Anything other than letters, digits and
     * underscores, such as "a b", throws. At most one trailing underscore is removed, so "dv_"
     * becomes "dv", while "dv__" becomes "dv_" and gives "dv__vaults".
     */
    private static String validatePrefix(String tablePrefix) {
        String prefix = tablePrefix == null || tablePrefix.isBlank() ? "dawnvaults" : tablePrefix;
        if (!prefix.matches("[A-Za-z0-9_]+")) {
            throw new IllegalArgumentException("Storage table prefix may only contain letters, numbers, and underscores");
        }
        return prefix.endsWith("_") ? prefix.substring(0, prefix.length() - 1) : prefix;
    }
}
