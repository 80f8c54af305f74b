/*
 * Keeps each vault payload as a JSON file at root/<owner directory>/<number>.json. save writes a
 * .tmp sibling and moves it over the target, first copying any existing file to a timestamped .bak
 * when backups on save are enabled. delete can back up in the same way, and backups for each file
 * are pruned to the newest backupRetention. A file that fails to read or parse on load is moved to
 * a .quarantine sibling before the error is thrown.
 */
package com.dalratra.dawnvaults.storage;

import com.dalratra.dawnvaults.core.VaultKey;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

public final class JsonVaultPayloadStore {
    private final Path root;
    private final boolean backupOnSave;
    private final boolean backupOnDelete;
    /**
     * Negative values are raised to 0, and 0 turns off pruning in cleanBackups, so backups then
     * pile up without limit.
     */
    private final int backupRetention;

    public JsonVaultPayloadStore(Path root) {
        // Defaults: back up on both save and delete, and keep three backups per vault file.
        this(root, true, true, 3);
    }

    public JsonVaultPayloadStore(Path root, boolean backupOnSave, boolean backupOnDelete, int backupRetention) {
        this.root = root.normalize();
        this.backupOnSave = backupOnSave;
        this.backupOnDelete = backupOnDelete;
        this.backupRetention = Math.max(0, backupRetention);
    }

    public Optional<SerializedVaultPayload> load(VaultKey key) {
        Path path = path(key);
        if (!Files.exists(path)) {
            return Optional.empty();
        }

        try {
            return Optional.of(SerializedVaultPayloadJson.fromJson(Files.readString(path, StandardCharsets.UTF_8)));
        } catch (IOException | RuntimeException exception) {
            // Quarantining first means a later load of the same key finds no file and returns
            // empty rather than failing again.
            quarantine(path, exception);
            throw new VaultStorageException("Failed to read JSON vault " + key.toRelativeFilePath(), exception);
        }
    }

    public void save(SerializedVaultPayload payload) {
        Path path = path(payload.key());
        try {
            Files.createDirectories(path.getParent());
            if (Files.exists(path) && backupOnSave) {
                // The old file is copied as, for example, "3.json.close-<millis>.bak" before the
                // new content replaces it.
                Files.copy(path, backupPath(path, "close"), StandardCopyOption.REPLACE_EXISTING);
                cleanBackups(path);
            }
            // The temporary file sits in the same directory as the target, so the move in
            // moveIntoPlace is a rename within one directory.
            Path temp = path.resolveSibling(path.getFileName() + ".tmp");
            Files.writeString(temp, SerializedVaultPayloadJson.toJson(payload), StandardCharsets.UTF_8);
            moveIntoPlace(temp, path);
        } catch (IOException exception) {
            throw new VaultStorageException("Failed to write JSON vault " + payload.key().toRelativeFilePath(),
                    exception);
        }
    }

    public boolean exists(VaultKey key) {
        return Files.exists(path(key));
    }

    public List<SerializedVaultPayload> loadAll() {
        if (!Files.exists(root)) {
            return List.of();
        }

        try (Stream<Path> paths = Files.walk(root)) {
            // Only names ending in ".json" are read, which leaves out the .tmp, .bak and
            // .quarantine siblings. Unlike load, a bad file here is not quarantined: its
            // VaultStorageException stops the whole listing.
            return paths.filter(path -> Files.isRegularFile(path))
                    .filter(path -> path.getFileName().toString().endsWith(".json"))
                    .sorted(Comparator.comparing(Path::toString))
                    .map(this::loadPath)
                    .toList();
        } catch (IOException exception) {
            throw new VaultStorageException("Failed to list JSON vault payloads", exception);
        }
    }

    public boolean delete(VaultKey key) {
        Path path = path(key);
        if (!Files.exists(path)) {
            return false;
        }

        try {
            if (backupOnDelete) {
                // Delete backups use the "deleted" tag and count toward the same retention limit
                // as the "close" backups.
                Files.copy(path, backupPath(path, "deleted"), StandardCopyOption.REPLACE_EXISTING);
                cleanBackups(path);
            }
            Files.delete(path);
            return true;
        } catch (IOException exception) {
            throw new VaultStorageException("Failed to delete JSON vault " + key.toRelativeFilePath(), exception);
        }
    }

    private Path path(VaultKey key) {
        // The owner directory comes from VaultKey, and normalize tidies any "." or ".." segments
        // in the joined path.
        return root.resolve(key.ownerDirectoryName()).resolve(key.vaultNumber() + ".json").normalize();
    }

    private SerializedVaultPayload loadPath(Path path) {
        try {
            return SerializedVaultPayloadJson.fromJson(Files.readString(path, StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException exception) {
            throw new VaultStorageException("Failed to read JSON vault " + path, exception);
        }
    }

    private static void quarantine(Path path, Exception exception) {
        Path quarantine = path.resolveSibling(path.getFileName() + ".quarantine");
        try {
            // REPLACE_EXISTING means only the most recent bad copy is kept. If the move fails,
            // that error is attached as suppressed to the read error.
            Files.move(path, quarantine, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException quarantineException) {
            exception.addSuppressed(quarantineException);
        }
    }

    private static void moveIntoPlace(Path temp, Path path) throws IOException {
        try {
            // An atomic replace is tried first; where the file system does not support it, the
            // move falls back to a plain replace.
            Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException exception) {
            Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static Path backupPath(Path path, String reason) {
        // The timestamp has millisecond resolution, so two backups with the same tag made within
        // the same millisecond overwrite each other.
        return path.resolveSibling(path.getFileName() + "." + reason + "-" + System.currentTimeMillis() + ".bak");
    }

    private void cleanBackups(Path path) throws IOException {
        if (backupRetention <= 0) {
            return;
        }

        String prefix = path.getFileName().toString() + ".";
        try (Stream<Path> backups = Files.list(path.getParent())) {
            List<Path> sorted = backups
                    .filter(candidate -> candidate.getFileName().toString().startsWith(prefix))
                    .filter(candidate -> candidate.getFileName().toString().endsWith(".bak"))
                    .sorted(Comparator.comparing(JsonVaultPayloadStore::lastModified).reversed())
                    .toList();
            for (int index = backupRetention; index < sorted.size(); index++) {
                Files.deleteIfExists(sorted.get(index));
            }
        }
    }

    private static long lastModified(Path path) {
        try {
            return Files.getLastModifiedTime(path).toMillis();
        } catch (IOException ignored) {
            // An unreadable timestamp becomes 0, which sorts as oldest, so such a file is the
            // first to be deleted.
            return 0L;
        }
    }
}
