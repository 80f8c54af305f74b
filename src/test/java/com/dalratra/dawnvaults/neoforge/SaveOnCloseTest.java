/*
 * Checks that closing a vault menu writes the vault and releases its writer lock, so it reopens in
 * the same run, and that a new run reads the items back.
 */
package com.dalratra.dawnvaults.neoforge;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SaveOnCloseTest {

    @Test
    void closingTheMenuSavesTheVaultAndFreesIt(@TempDir Path run) {
        // Click 81 picks up the given diamonds and click 0 puts them into vault slot 0.
        String first = ConsoleRun.run(run, "join Steve", "give minecraft:diamond 3", "/pv 1", "click 81", "click 0", "close", "/pv 1");
        // No already-open message means the close released the lock.
        assertFalse(first.contains("already open"), first);
        // The reopened menu shows the diamonds and the navigator's count of 1 used slot out of 54.
        assertTrue(first.endsWith("  0: minecraft:diamond x3\n  49: minecraft:compass x1 \"Vault 1\" | Slots: 1/54"
                + " | Left Click - Previous Vault | Middle Click - Vault Selection | Right Click - Next Vault\n  carried: nothing\nServer stopped\n"), first);

        String restarted = ConsoleRun.run(run, "join Steve", "/pv 1");
        assertTrue(restarted.contains("Menu \"Vault 1\"\n  0: minecraft:diamond x3\n"), restarted);
    }
}
