/*
 * Runs the import command from the console on owner files that hold gzip-compressed NBT items,
 * then opens the imported vaults as their owners. It also checks that a slot that is not gzip
 * counts as a vault that did not import cleanly, that a player without rights cannot run the
 * command, and that a missing source folder is reported.
 */
package com.dalratra.dawnvaults.neoforge;

import static com.dalratra.dawnvaults.importer.PlayerVaultsXImportTest.payload;
import static com.dalratra.dawnvaults.neoforge.ConsoleRun.assertShows;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImportTest {
    private static final String STEVE = "5627dd98-e6be-3c21-b8a8-e92344183641";
    private static final String ALEX = "36532b5e-c442-3dbb-a24c-c7e55d0f979a";

    @TempDir
    Path folder;

    /**
     * Writes one item compound with NbtIo's compressed form and returns the file bytes, the
     * per-slot form that the payload helper wraps.
     */
    private byte[] item(String id, int count) throws Exception {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", id);
        tag.putInt("count", count);
        Path file = folder.resolve("item.nbt");
        NbtIo.writeCompressed(tag, file);
        return Files.readAllBytes(file);
    }

    @Test
    void convertImportsEachPlayersVaultsIntoTheirSlots() throws Exception {
        Path vaults = Files.createDirectories(folder.resolve("plugin/newvaults"));
        // Steve has one vault with two items. Alex has vault1 with an empty middle slot, and
        // vault2 whose only slot is plain text.
        Files.writeString(vaults.resolve(STEVE + ".yml"), "vault1: " + payload(item("minecraft:diamond", 3), item("minecraft:apple", 5)) + "\n");
        Files.writeString(vaults.resolve(ALEX + ".yml"), "vault1: " + payload(item("minecraft:stone", 1), new byte[0], item("minecraft:bread", 2))
                + "\nvault2: " + payload("not gzip".getBytes()) + "\n");

        String output = ConsoleRun.run(folder.resolve("run"), "console pvconvert playervaultsx " + folder.resolve("plugin"),
                "join Steve", "/pv 1", "close", "join Alex", "/pv 1", "/vaultconvert playervaultsx " + folder.resolve("missing"));
        // Steve's and Alex's vault1 make the two imports, and Alex's vault2 is the one that did
        // not import cleanly. Alex's empty slot 1 stays empty, so the bread stays in slot 2.
        assertShows(output, "[Server] Imported 2 vault(s) from 2 player file(s)\n[Server] 1 vault(s) could not import cleanly\n",
                "Menu \"Vault 1\"\n  0: minecraft:diamond x3\n  1: minecraft:apple x5\n",
                "Menu \"Vault 1\"\n  0: minecraft:stone x1\n  2: minecraft:bread x2\n",
                "[Alex] Unknown or incomplete command: vaultconvert playervaultsx");
        // The same command from the console reaches the source check and reports that the folder
        // does not exist.
        assertShows(ConsoleRun.run(folder.resolve("run"), "console vaultconvert playervaultsx " + folder.resolve("missing")),
                "[Server] An unexpected error occurred trying to execute that command: PlayerVaultsX source folder does not exist");
    }
}
