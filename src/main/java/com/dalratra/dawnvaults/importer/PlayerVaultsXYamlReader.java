/*
 * Reads one player's YAML file and turns each top-level entry keyed vault plus a number into a
 * vault key and its Base64 text. Entries that don't fit are skipped instead of failing the read.
 * Results are sorted by vault number.
 */
package com.dalratra.dawnvaults.importer;

import com.dalratra.dawnvaults.config.ConfigLoadException;
import com.dalratra.dawnvaults.config.SafeYaml;
import com.dalratra.dawnvaults.core.VaultKey;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public final class PlayerVaultsXYamlReader {
    private static final String PREFIX = "vault";

    private PlayerVaultsXYamlReader() {
    }

    public static List<PlayerVaultsXVaultData> read(PlayerVaultsXVaultFile file) {
        Map<String, Object> values;
        try {
            // The file is read as UTF-8 and parsed into a top-level mapping; read errors become
            // IllegalArgumentException, while parse failures come from SafeYaml through the given
            // exception factory.
            values = SafeYaml.loadMapping(
                    Files.readString(file.path(), StandardCharsets.UTF_8),
                    ConfigLoadException::new);
        } catch (IOException exception) {
            throw new IllegalArgumentException("Could not read PlayerVaultsX file " + file.path(), exception);
        }

        return values.entrySet().stream()
                .flatMap(entry -> toVault(file, entry))
                .sorted(Comparator.comparingInt(data -> data.key().vaultNumber()))
                .toList();
    }

    private static Stream<PlayerVaultsXVaultData> toVault(PlayerVaultsXVaultFile file, Map.Entry<String, Object> entry) {
        String key = entry.getKey();
        // The prefix match is case-sensitive, and a bare vault key with no suffix is skipped.
        if (!key.startsWith(PREFIX) || key.length() == PREFIX.length()) {
            return Stream.empty();
        }

        int vaultNumber;
        try {
            // parseInt accepts a sign, so vault-2 parses to -2 and is dropped below, while vault+3
            // becomes vault 3.
            vaultNumber = Integer.parseInt(key.substring(PREFIX.length()));
        } catch (NumberFormatException ignored) {
            return Stream.empty();
        }
        // Only non-blank string values are kept; numbers, lists or nested maps under a vault key
        // are ignored.
        if (vaultNumber < 1 || !(entry.getValue() instanceof String base64) || base64.isBlank()) {
            return Stream.empty();
        }
        return Stream.of(new PlayerVaultsXVaultData(new VaultKey(file.owner(), vaultNumber), base64));
    }
}
