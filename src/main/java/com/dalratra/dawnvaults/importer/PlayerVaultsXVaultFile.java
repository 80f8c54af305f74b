/*
 * Pairs an owner UUID parsed from a file name with that file's path.
 */
package com.dalratra.dawnvaults.importer;

import java.nio.file.Path;
import java.util.UUID;

public record PlayerVaultsXVaultFile(UUID owner, Path path) {
}
