/*
 * Checks the first start and a later one. The first writes config.yml and a messages.yml equal to
 * the bundled default, and an unknown command fails without stopping later commands. The second
 * reads an edited config and keeps the edit in the file.
 */
package com.dalratra.dawnvaults.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {

    @Test
    void loadingWritesDefaultsKeepsEditsAndRegistersCommands(@TempDir Path run) throws Exception {
        String first = ConsoleRun.run(run, "join Steve", "/pvlist", "/nosuchcommand", "/pvlist");
        assertTrue(first.contains("[Steve] You can use 1 vault(s)\n[Steve] Unknown or incomplete command: nosuchcommand\n[Steve] You can use 1 vault(s)"), first);
        Path config = run.resolve("config/dawnvaults/config.yml");
        // messages.yml must match the bundled resource as text.
        try (InputStream bundled = getClass().getClassLoader().getResourceAsStream("dawnvaults/default-messages.yml")) {
            assertEquals(new String(bundled.readAllBytes()), Files.readString(run.resolve("config/dawnvaults/messages.yml")));
        }

        // default-count 1 comes from the written defaults. The next run must use 3 and leave the
        // edit in place.
        Files.writeString(config, Files.readString(config).replace("default-count: 1", "default-count: 3"));
        String second = ConsoleRun.run(run, "join Steve", "/pvlist");
        assertTrue(second.contains("[Steve] You can use 3 vault(s)"), second);
        assertTrue(Files.readString(config).contains("default-count: 3"));
    }
}
