/*
 * Checks that config parsing fills missing keys from the inline defaults, agrees with the bundled
 * default file and lower-cases the storage type. It also checks that wrong value types,
 * config-version 2, an unknown storage type and unsafe or malformed YAML are refused with
 * ConfigLoadException.
 */
package com.dalratra.dawnvaults.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

class DawnVaultsConfigTest {

    @Test
    void bundledDefaultsMatchTheInlineDefaults() {
        // An empty document must parse to the same config as the bundled file, so a default
        // changed in one place must also change in the other.
        assertEquals(DawnVaultsConfig.parse(""), DawnVaultsConfig.loadDefault());
    }

    @Test
    void parseReadsValuesAndNormalisesStorageType() {
        DawnVaultsConfig config = DawnVaultsConfig.parse("""
                vaults:
                  default-count: 3
                storage:
                  type: SQLite
                items:
                  blocked-items: [minecraft:tnt]
                """);
        assertEquals(3, config.vaults().defaultCount());
        // Only default-count was given, so maximum-count 100 comes from the defaults.
        assertEquals(100, config.vaults().maximumCount());
        // The type was written as SQLite and is kept as sqlite.
        assertEquals("sqlite", config.storage().type());
        assertEquals(List.of("minecraft:tnt"), config.items().blockedItems());
    }

    @Test
    void anEmptyValueTakesItsDefaultAndTheMappingStaysUnmodifiable() {
        // A key with no value must fall back to its default instead of failing, and the mapping
        // SafeYaml returns must refuse put.
        assertEquals(DawnVaultsConfig.parse(""), DawnVaultsConfig.parse("storage:\n  mysql:\n    password:"));
        assertThrows(UnsupportedOperationException.class,
                () -> SafeYaml.loadMapping("a:", ConfigLoadException::new).put("b", 1));
    }

    @Test
    void parseRefusesWrongTypesAndVersions() {
        // Each document breaks one rule: config-version 2, a quoted string where a number or
        // boolean is wanted, a scalar where a section is wanted, an unknown storage type, a number
        // where text is wanted, a number in a list of ids, and a scalar where a list is wanted.
        for (String yaml : List.of(
                "config-version: 2",
                "vaults:\n  default-count: \"6\"",
                "vaults: 3",
                "storage:\n  type: redis",
                "storage:\n  backup-on-delete: \"true\"",
                "storage:\n  mysql:\n    username: 12",
                "items:\n  blocked-items: [1]",
                "items:\n  blocked-tags: minecraft:logs")) {
            assertThrows(ConfigLoadException.class, () -> DawnVaultsConfig.parse(yaml), yaml);
        }
    }

    @Test
    void safeYamlRefusesTagsNonStringKeysAndNonMappingRoots() {
        // Refused here are a YAML type tag, an integer key, a sequence as the root and unclosed
        // syntax, each reported through the given exception factory.
        for (String yaml : List.of("a: !!java.net.URL [\"http://x\"]", "1: a", "- a\n- b", "a: [unclosed")) {
            assertThrows(ConfigLoadException.class, () -> SafeYaml.loadMapping(yaml, ConfigLoadException::new), yaml);
        }
    }
}
