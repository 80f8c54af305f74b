/*
 * Finds the per-player vault files to import. resolveVaultFolder picks the folder to scan.
 * discover then lists its regular .yml files and keeps only those whose name before the extension
 * parses as a UUID. The results come back sorted by the UUID's string form.
 */
package com.dalratra.dawnvaults.importer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.stream.Stream;

public final class PlayerVaultsXSource {
    private static final String CURRENT_FOLDER = "newvaults";

    private PlayerVaultsXSource() {
    }

    public static List<PlayerVaultsXVaultFile> discover(Path source) {
        Path vaultFolder = resolveVaultFolder(source);

        try (Stream<Path> paths = Files.list(vaultFolder)) {
            // The extension check ignores case, so a .YML file is kept; files whose stem is not a
            // UUID are dropped without error.
            return paths.filter(path -> Files.isRegularFile(path))
                    .filter(path -> path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".yml"))
                    .flatMap(PlayerVaultsXSource::toVaultFile)
                    .sorted(Comparator.comparing(file -> file.owner().toString()))
                    .toList();
        } catch (IOException exception) {
            // Listing errors, such as a missing folder or a path that is not a directory, are
            // rethrown as IllegalArgumentException.
            throw new IllegalArgumentException("Could not read PlayerVaultsX vault folder " + vaultFolder, exception);
        }
    }

    public static Path resolveVaultFolder(Path source) {
        Path normalized = source.toAbsolutePath().normalize();
        // A source that contains a newvaults subfolder is scanned there.
        if (Files.isDirectory(normalized.resolve(CURRENT_FOLDER))) {
            return normalized.resolve(CURRENT_FOLDER);
        }
        // A source that is itself named newvaults, in any case, is returned as given even if it
        // doesn't exist; discover then fails when listing it.
        if (CURRENT_FOLDER.equalsIgnoreCase(normalized.getFileName().toString())) {
            return normalized;
        }
        // Otherwise any existing directory is scanned directly.
        if (Files.isDirectory(normalized)) {
            return normalized;
        }
        throw new IllegalArgumentException("PlayerVaultsX source folder does not exist: " + source);
    }

    private static Stream<PlayerVaultsXVaultFile> toVaultFile(Path path) {
        String fileName = path.getFileName().toString();
        // Cutting off four characters works because discover only passes names ending in .yml, in
        // any case.
        String ownerText = fileName.substring(0, fileName.length() - ".yml".length());
        try {
            return Stream.of(new PlayerVaultsXVaultFile(UUID.fromString(ownerText), path));
        } catch (IllegalArgumentException ignored) {
            return Stream.empty();
        }
    }
}
