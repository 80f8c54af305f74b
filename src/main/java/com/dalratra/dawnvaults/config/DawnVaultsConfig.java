/*
 * Turns the YAML config into a tree of nested records. parse gets a string-keyed map from SafeYaml
 * and checks config-version. It then reads each section through small typed getters, which return
 * a built-in default when a key or section is missing and throw ConfigLoadException when a value
 * has the wrong type. loadDefault parses the bundled default file through the same path, so that
 * file and a user's file follow one set of rules.
 */
package com.dalratra.dawnvaults.config;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Fields hold values exactly as parsed; no ranges are checked here.
 */
public record DawnVaultsConfig(
        int configVersion,
        Vaults vaults,
        Permissions permissions,
        Storage storage,
        Signs signs,
        Selector selector,
        Navigator navigator,
        Items items,
        Messages messages,
        Debug debug
) {
    /**
     * Only this config-version is accepted; any other value stops parsing.
     */
    public static final int SUPPORTED_CONFIG_VERSION = 1;
    private static final String DEFAULT_RESOURCE = "dawnvaults/default-config.yml";

    /**
     * Reads the same bundled resource path that ConfigFiles copies out as the default config.yml.
     */
    public static DawnVaultsConfig loadDefault() {
        return parse(readResource(DEFAULT_RESOURCE));
    }

    public static DawnVaultsConfig parse(String yaml) {
        Map<String, Object> root = SafeYaml.loadMapping(yaml, ConfigLoadException::new);
        // A missing config-version falls back to the supported value, so a file without the key
        // still loads.
        int configVersion = number(root, "config-version", SUPPORTED_CONFIG_VERSION);
        if (configVersion != SUPPORTED_CONFIG_VERSION) {
            throw new ConfigLoadException("Unsupported config-version " + configVersion);
        }

        // Absent sections become empty maps, so every field in them takes its default; a section
        // written as a scalar or a list throws instead.
        Map<String, Object> vaults = mapping(root, "vaults");
        Map<String, Object> permissions = mapping(root, "permissions");
        Map<String, Object> storage = mapping(root, "storage");
        // The sqlite and mysql sections are nested under storage, not at the root.
        Map<String, Object> sqlite = mapping(storage, "sqlite");
        Map<String, Object> mysql = mapping(storage, "mysql");
        Map<String, Object> signs = mapping(root, "signs");
        Map<String, Object> selector = mapping(root, "selector");
        Map<String, Object> navigator = mapping(root, "navigator");
        Map<String, Object> items = mapping(root, "items");
        Map<String, Object> messages = mapping(root, "messages");
        Map<String, Object> debug = mapping(root, "debug");

        // Each getter pairs a key with its default: with empty YAML, vaults gets a default count
        // of 1 with a maximum of 100 and 6 of 6 rows, storage type is json with backup retention
        // 3, and the mysql port is 3306.
        return new DawnVaultsConfig(
                configVersion,
                new Vaults(
                        number(vaults, "default-count", 1),
                        number(vaults, "maximum-count", 100),
                        number(vaults, "default-rows", 6),
                        number(vaults, "maximum-rows", 6),
                        bool(vaults, "deny-concurrent-write-access", true),
                        bool(vaults, "show-locked-in-selector", true)
                ),
                new Permissions(number(permissions, "fallback-op-level", 2)),
                new Storage(
                        storageType(string(storage, "type", "json")),
                        bool(storage, "backup-on-delete", true),
                        bool(storage, "backup-on-close", false),
                        number(storage, "backup-retention", 3),
                        new Sqlite(string(sqlite, "file", "dawnvaults.sqlite")),
                        new Mysql(
                                string(mysql, "host", "localhost"),
                                number(mysql, "port", 3306),
                                string(mysql, "database", "dawnvaults"),
                                string(mysql, "username", ""),
                                string(mysql, "password", ""),
                                string(mysql, "table-prefix", "dawnvaults"),
                                bool(mysql, "use-ssl", false),
                                number(mysql, "connection-timeout-milliseconds", 5000)
                        )
                ),
                new Signs(
                        bool(signs, "enabled", true),
                        bool(signs, "use-requires-vault-permission", true),
                        string(signs, "title", "&8[Vault]"),
                        string(signs, "number-line", "&7Vault #{vault}")
                ),
                new Selector(
                        number(selector, "rows", 6),
                        string(selector, "unlocked-item", "minecraft:ender_chest"),
                        string(selector, "locked-item", "minecraft:barrier"),
                        string(selector, "icon-picker-item", "minecraft:nether_star")
                ),
                new Navigator(
                        bool(navigator, "enabled", true),
                        number(navigator, "slot", 49),
                        string(navigator, "item", "minecraft:compass")
                ),
                new Items(
                        bool(items, "restrictions-enabled", false),
                        bool(items, "block-shulker-boxes", false),
                        bool(items, "block-container-items", false),
                        strings(items, "blocked-items"),
                        strings(items, "blocked-tags")
                ),
                new Messages(string(messages, "file", "messages.yml")),
                new Debug(bool(debug, "enabled", false))
        );
    }

    /**
     * Loads the whole resource into memory and decodes it as UTF-8; both a missing resource and a
     * read failure become ConfigLoadException.
     */
    private static String readResource(String resource) {
        ClassLoader loader = DawnVaultsConfig.class.getClassLoader();
        try (InputStream stream = loader.getResourceAsStream(resource)) {
            if (stream == null) {
                throw new ConfigLoadException("Missing bundled resource " + resource);
            }
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            throw new ConfigLoadException("Could not read bundled resource " + resource, exception);
        }
    }

    /**
     * Values come from SafeYaml, whose maps are built with String keys; that is what makes the
     * unchecked cast hold.
     */
    private static Map<String, Object> mapping(Map<String, Object> root, String key) {
        Object value = root.get(key);
        if (value == null) {
            return Map.of();
        }
        if (value instanceof Map<?, ?> map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> typed = (Map<String, Object>) map;
            return typed;
        }
        // The error names only the last key, not its full path, for example "Expected mapping at
        // sqlite".
        throw new ConfigLoadException("Expected mapping at " + key);
    }

    /**
     * Any Number type is accepted and narrowed by intValue: 2.9 becomes 2, and a value beyond int
     * range keeps only its low 32 bits, so 4294967297 becomes 1.
     */
    private static int number(Map<String, Object> root, String key, int fallback) {
        Object value = root.get(key);
        if (value == null) {
            return fallback;
        }
        if (value instanceof Number number) {
            return number.intValue();
        }
        throw new ConfigLoadException("Expected number at " + key);
    }

    /**
     * Only a real Boolean passes; a quoted "true" arrives as a String and throws.
     */
    private static boolean bool(Map<String, Object> root, String key, boolean fallback) {
        Object value = root.get(key);
        if (value == null) {
            return fallback;
        }
        if (value instanceof Boolean bool) {
            return bool;
        }
        throw new ConfigLoadException("Expected boolean at " + key);
    }

    /**
     * Non-strings are rejected, so an unquoted numeric value such as password: 12345 parses as a
     * number and fails; it must be quoted.
     */
    private static String string(Map<String, Object> root, String key, String fallback) {
        Object value = root.get(key);
        if (value == null) {
            return fallback;
        }
        if (value instanceof String string) {
            return string;
        }
        throw new ConfigLoadException("Expected string at " + key);
    }

    /**
     * The comparison uses the lowercased value, so MySQL is accepted and stored as mysql, while
     * the error message keeps the spelling the user wrote.
     */
    private static String storageType(String value) {
        String type = value.toLowerCase();
        if (!type.equals("json") && !type.equals("sqlite") && !type.equals("mysql")) {
            throw new ConfigLoadException("Unsupported storage type " + value);
        }
        return type;
    }

    /**
     * Stream.toList returns an unmodifiable list; a single non-string element, such as an unquoted
     * number, fails the whole list.
     */
    private static List<String> strings(Map<String, Object> root, String key) {
        Object value = root.get(key);
        if (value == null) {
            return List.of();
        }
        if (value instanceof List<?> list) {
            return list.stream()
                    .map(element -> {
                        if (element instanceof String string) {
                            return string;
                        }
                        throw new ConfigLoadException("Expected string list at " + key);
                    })
                    .toList();
        }
        throw new ConfigLoadException("Expected list at " + key);
    }

    public record Vaults(
            int defaultCount,
            int maximumCount,
            int defaultRows,
            int maximumRows,
            boolean denyConcurrentWriteAccess,
            boolean showLockedInSelector
    ) {
    }

    public record Permissions(
            int fallbackOpLevel
    ) {
    }

    /**
     * When built by parse, type is one of json, sqlite or mysql in lowercase, and both backend
     * sub-records are filled whichever type is chosen.
     */
    public record Storage(
            String type,
            boolean backupOnDelete,
            boolean backupOnClose,
            int backupRetention,
            Sqlite sqlite,
            Mysql mysql
    ) {
    }

    public record Sqlite(
            String file
    ) {
    }

    public record Mysql(
            String host,
            int port,
            String database,
            String username,
            String password,
            String tablePrefix,
            boolean useSsl,
            int connectionTimeoutMilliseconds
    ) {
    }

    public record Signs(
            boolean enabled,
            boolean useRequiresVaultPermission,
            String title,
            String numberLine
    ) {
    }

    public record Selector(
            int rows,
            String unlockedItem,
            String lockedItem,
            String iconPickerItem
    ) {
    }

    public record Navigator(
            boolean enabled,
            int slot,
            String item
    ) {
    }

    /**
     * When built by parse, both lists are non-null and unmodifiable.
     */
    public record Items(
            boolean restrictionsEnabled,
            boolean blockShulkerBoxes,
            boolean blockContainerItems,
            List<String> blockedItems,
            List<String> blockedTags
    ) {
    }

    public record Messages(
            String file
    ) {
    }

    public record Debug(
            boolean enabled
    ) {
    }
}
