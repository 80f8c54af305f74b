/*
 * Checks vault signs: binding the sign a player looks at as a selector or numbered vault sign, the
 * right this needs, keeping bindings in signs.nbt across runs, leaving an unbound sign to the
 * game, and what happens when the sign data is damaged.
 */
package com.dalratra.dawnvaults.neoforge;

import static com.dalratra.dawnvaults.neoforge.ConsoleRun.assertShows;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SignsTest {

    @Test
    void boundSignsOpenTheSelectorOrAVaultAfterARestart(@TempDir Path run) {
        // Steve without operator level cannot bind. The op's first /pvsign has no sign in view.
        // /pvsign with no number binds a selector sign and /pvsign 1 a vault sign, and looking at
        // an empty spot fails again.
        String binding = ConsoleRun.run(run, "join Steve", "sign 1 64 1", "look 1 64 1", "/pvsign",
                "join Op 2", "/pvsign", "sign 1 64 1", "look 1 64 1", "/pvsign", "use 1 64 1", "close",
                "sign 2 64 2", "look 2 64 2", "/pvsign 1", "use 2 64 2", "close", "look 5 64 5", "/pvsign");
        assertShows(binding, "[Steve] Unknown or incomplete command: pvsign\n", "[Op] Look at a sign first\n",
                "[Op] Vault selector sign ready\nMenu \"Vault Selector\"\n", "[Op] Vault sign ready\nMenu \"Vault 1\"\n",
                "carried: nothing\n[Op] Look at a sign first\n");
        // Only bound signs are used in this run, so the fallback line must not appear.
        assertFalse(binding.contains("The click is left to the game"), binding);

        // A new run reads the bindings back. Sign 3 was never bound, so its use passes to the
        // game.
        assertShows(ConsoleRun.run(run, "join Op 2", "use 2 64 2", "close", "use 1 64 1", "close", "sign 3 64 3", "use 3 64 3"),
                "Menu \"Vault 1\"", "Menu \"Vault Selector\"", "carried: nothing\nThe click is left to the game\n");
        assertTrue(Files.exists(run.resolve("world/data/dawnvaults/signs.nbt")));
    }

    @Test
    void aVaultSignOpensTheClickingPlayersOwnVault(@TempDir Path run) {
        // Sam fills vault 2 and binds sign 5 to vault 2 and sign 6 to vault 1. Zoe, with one
        // vault, is refused at sign 5 and gets her own vault 1 at sign 6, and Sam's sign 5 opens
        // his own vault 2.
        String output = ConsoleRun.run(run, "join Sam", "perm dawnvaults.vaults.3", "perm dawnvaults.signs.set",
                "give minecraft:diamond 2", "/pv 2", "click 81", "click 0", "close", "sign 5 64 5", "look 5 64 5", "/pvsign 2",
                "sign 6 64 6", "look 6 64 6", "/pvsign 1", "join Zoe", "use 5 64 5", "use 6 64 6", "close", "join Sam", "use 5 64 5");
        assertShows(output, "[Zoe] You do not have access to that vault\nMenu \"Vault 1\"\n", "Menu \"Vault 2\"\n  0: minecraft:diamond x2");
        assertFalse(output.contains("Zoe Vault"), output);
    }

    @Test
    void aBadEntryDropsOnlyItselfAndAnUnreadableSignFileIsNotOverwritten(@TempDir Path run) throws Exception {
        ConsoleRun.run(run, "join Op 2", "sign 1 64 1", "look 1 64 1", "/pvsign", "sign 2 64 2", "look 2 64 2", "/pvsign 1");
        Path signs = run.resolve("world/data/dawnvaults/signs.nbt");
        String nbt;
        // ISO-8859-1 maps each byte to one char, so the text round trip writes the file back byte
        // for byte.
        try (InputStream input = new GZIPInputStream(Files.newInputStream(signs))) {
            nbt = new String(input.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
        try (OutputStream output = new GZIPOutputStream(Files.newOutputStream(signs))) {
            // SELECTOZ keeps the length, which keeps the NBT string's length prefix valid, but is
            // no known sign kind, so only that entry is bad.
            output.write(nbt.replace("SELECTOR", "SELECTOZ").getBytes(StandardCharsets.ISO_8859_1));
        }
        // Binding sign 3 rewrites the file with the bad entry dropped, and the vault sign at 2
        // must still open vault 1.
        ConsoleRun.run(run, "join Op 2", "sign 3 64 3", "look 3 64 3", "/pvsign");
        assertShows(ConsoleRun.run(run, "join Op 2", "use 2 64 2"), "Menu \"Vault 1\"");

        // Bytes that are not gzip make the file unreadable. Binding must then report the error and
        // leave the file exactly as it was.
        Files.write(signs, new byte[] {1, 2, 3});
        assertShows(ConsoleRun.run(run, "join Op 2", "sign 4 64 4", "look 4 64 4", "/pvsign"), "[Op] Could not read the vault signs\n");
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(signs));
    }
}
