package com.dalratra.dawnvaults.neoforge;

import static com.dalratra.dawnvaults.neoforge.ConsoleRun.assertShows;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SignsTest {

    @Test
    void boundSignsOpenTheSelectorOrAVaultAfterARestart(@TempDir Path run) {
        String binding = ConsoleRun.run(run, "join Steve", "sign 1 64 1", "look 1 64 1", "/pvsign",
                "join Op 2", "/pvsign", "sign 1 64 1", "look 1 64 1", "/pvsign", "use 1 64 1", "close",
                "sign 2 64 2", "look 2 64 2", "/pvsign 1", "use 2 64 2", "close", "look 5 64 5", "/pvsign");
        assertShows(binding, "[Steve] Unknown or incomplete command: pvsign\n", "[Op] Look at a sign first\n",
                "[Op] Vault selector sign ready\nMenu \"Vault Selector\"\n", "[Op] Vault sign ready\nMenu \"Vault 1\"\n",
                "carried: nothing\n[Op] Look at a sign first\n");
        assertFalse(binding.contains("The click is left to the game"), binding);

        assertShows(ConsoleRun.run(run, "join Op 2", "use 2 64 2", "close", "use 1 64 1", "close", "sign 3 64 3", "use 3 64 3"),
                "Menu \"Vault 1\"", "Menu \"Vault Selector\"", "carried: nothing\nThe click is left to the game\n");
        assertTrue(Files.exists(run.resolve("world/data/dawnvaults/signs.nbt")));
    }
}
