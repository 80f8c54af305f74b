/*
 * Prepares the mod's config directory and reads its main file. ensureDefaults creates the MOD_ID
 * subdirectory under the given root and copies in the bundled config and messages files only where
 * they are absent. loadConfig runs it first, so a fresh install parses the bundled defaults, and
 * then passes the file text to DawnVaultsConfig.parse. IO failures surface as ConfigLoadException.
 */
package com.dalratra.dawnvaults.config;

import com.dalratra.dawnvaults.DawnVaultsConstants;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

public final class ConfigFiles {
    private static final String DEFAULT_CONFIG = "dawnvaults/default-config.yml";
    private static final String DEFAULT_MESSAGES = "dawnvaults/default-messages.yml";

    private ConfigFiles() {
    }

    /**
     * Returns the subdirectory so callers can resolve file names against it; createDirectories
     * also succeeds when the directory already exists.
     */
    public static Path ensureDefaults(Path configRoot) {
        Path modConfigDir = configRoot.resolve(DawnVaultsConstants.MOD_ID);
        try {
            Files.createDirectories(modConfigDir);
            copyIfMissing(DEFAULT_CONFIG, modConfigDir.resolve("config.yml"));
            copyIfMissing(DEFAULT_MESSAGES, modConfigDir.resolve("messages.yml"));
            return modConfigDir;
        } catch (IOException exception) {
            throw new ConfigLoadException("Could not create DawnVaults config files", exception);
        }
    }

    public static DawnVaultsConfig loadConfig(Path configRoot) {
        Objects.requireNonNull(configRoot, "configRoot");
        Path config = ensureDefaults(configRoot).resolve("config.yml");
        try {
            return DawnVaultsConfig.parse(Files.readString(config));
        } catch (IOException exception) {
            throw new ConfigLoadException("Could not read DawnVaults config file", exception);
        }
    }

    private static void copyIfMissing(String resource, Path target) throws IOException {
        // Existing files are left as they are, even if empty or broken, so user edits survive
        // restarts.
        if (Files.exists(target)) {
            return;
        }
        try (InputStream stream = ConfigFiles.class.getClassLoader().getResourceAsStream(resource)) {
            // A null stream means the resource is not on the classpath.
            if (stream == null) {
                throw new ConfigLoadException("Missing bundled resource " + resource);
            }
            Files.copy(stream, target);
        }
    }
}
