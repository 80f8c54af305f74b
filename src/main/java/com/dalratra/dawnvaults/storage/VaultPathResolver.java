/*
 * Maps a vault key to a "<number>.vault" file under an absolute root. It rejects vault numbers
 * above the configured maximum and any path that, once normalized, leaves the root.
 */
package com.dalratra.dawnvaults.storage;

import com.dalratra.dawnvaults.core.VaultKey;

import java.nio.file.Path;
import java.util.Objects;

public final class VaultPathResolver {
    private final Path root;
    private final int maxVaultNumber;

    public VaultPathResolver(Path root, int maxVaultNumber) {
        // Making the root absolute and normalized lets the startsWith check in resolve compare
        // paths in the same form.
        this.root = Objects.requireNonNull(root, "root").toAbsolutePath().normalize();
        if (maxVaultNumber < 1) {
            throw new IllegalArgumentException("Maximum vault number must be positive");
        }
        this.maxVaultNumber = maxVaultNumber;
    }

    public Path resolve(VaultKey key) {
        Objects.requireNonNull(key, "key");
        if (key.vaultNumber() > maxVaultNumber) {
            throw new IllegalArgumentException("Vault number exceeds configured maximum");
        }

        Path path = root.resolve(key.ownerDirectoryName()).resolve(key.vaultNumber() + ".vault").normalize();
        // An owner directory name containing ".." segments could normalize to a place beside the
        // root; such a path fails this check and throws.
        if (!path.startsWith(root)) {
            throw new IllegalArgumentException("Vault path must stay beneath storage root");
        }

        return path;
    }
}
