/*
 * Checks the three import steps: decoding a base64 payload into per-slot byte arrays, finding
 * owner files in a newvaults folder, and reading numbered vault entries from one file. The payload
 * helper is public and static because the server-level import test builds its source files with
 * it.
 */
package com.dalratra.dawnvaults.importer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class PlayerVaultsXImportTest {

    /** A PlayerVaultsX payload: a slot count, then each slot's length and bytes, in base64. */
    public static String payload(byte[]... slots) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(bytes);
        // DataOutputStream writes big-endian ints, and an empty slot is written as length 0 with
        // no bytes after it.
        output.writeInt(slots.length);
        for (byte[] slot : slots) {
            output.writeInt(slot.length);
            output.write(slot);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    @Test
    void decoderReadsSlotsAndRefusesBrokenPayloads() throws Exception {
        // One of the three slots is empty: slotBytes keeps all three in order, while nonEmptySlots
        // counts 2.
        PlayerVaultsXInventoryData data = PlayerVaultsXPayloadDecoder.decode(payload(new byte[] {7}, new byte[0], new byte[] {8, 9}));
        assertEquals(3, data.slotBytes().size());
        assertEquals(2, data.nonEmptySlots());
        assertArrayEquals(new byte[] {8, 9}, data.slotBytes().get(2));
        // A blank string decodes to zero slots rather than failing.
        assertEquals(0, PlayerVaultsXPayloadDecoder.decode(" ").slotBytes().size());

        String good = payload(new byte[] {1});
        byte[] raw = Base64.getDecoder().decode(good);
        // Each broken case must be refused: a four-byte header alone, a valid payload cut one byte
        // short, the same payload with one padding byte added at the end, and text that is not
        // base64.
        for (String broken : List.of(
                Base64.getEncoder().encodeToString(new byte[] {0, 0, 0, 109}),
                Base64.getEncoder().encodeToString(java.util.Arrays.copyOf(raw, raw.length - 1)),
                Base64.getEncoder().encodeToString(java.util.Arrays.copyOf(raw, raw.length + 1)),
                "***")) {
            assertThrows(IllegalArgumentException.class, () -> PlayerVaultsXPayloadDecoder.decode(broken), broken);
        }
    }

    @Test
    void sourceFindsOwnerFilesAndReaderKeepsNumberedVaults(@TempDir Path root) throws Exception {
        UUID owner = UUID.fromString("00000000-0000-0000-0000-00000000000a");
        Path folder = Files.createDirectories(root.resolve("newvaults"));
        // Only vault2 and vault10 should survive: vault0, vaultx, other and the empty vault3 are
        // expected to be dropped.
        Files.writeString(folder.resolve(owner + ".yml"), "vault10: b\nvault2: a\nvault0: c\nvaultx: d\nother: e\nvault3: ''\n");
        // Neither notes.yml, whose name is not a UUID, nor the .txt file is expected to be found.
        Files.writeString(folder.resolve("notes.yml"), "vault1: a\n");
        Files.writeString(folder.resolve(owner + ".txt"), "vault1: a\n");

        List<PlayerVaultsXVaultFile> files = PlayerVaultsXSource.discover(root);
        assertEquals(List.of(new PlayerVaultsXVaultFile(owner, folder.resolve(owner + ".yml"))), files);
        List<PlayerVaultsXVaultData> vaults = PlayerVaultsXYamlReader.read(files.get(0));
        // Numbers sort as numbers, 2 before 10, not in file order, where vault10 comes first.
        assertEquals(List.of(2, 10), vaults.stream().map(vault -> vault.key().vaultNumber()).toList());
        assertEquals("a", vaults.get(0).base64());
        // A missing root folder is an error, not an empty result.
        assertThrows(IllegalArgumentException.class, () -> PlayerVaultsXSource.discover(root.resolve("missing")));
    }
}
