/*
 * Turns Base64 text into a list of byte arrays, one per inventory slot. The decoded bytes are read
 * as a big-endian int slot count, then an int length and that many bytes for each slot. Bad
 * counts, bad lengths, truncation and leftover bytes are all reported as IllegalArgumentException.
 */
package com.dalratra.dawnvaults.importer;

import com.dalratra.dawnvaults.core.VaultInventory;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public final class PlayerVaultsXPayloadDecoder {

    private PlayerVaultsXPayloadDecoder() {
    }

    public static PlayerVaultsXInventoryData decode(String base64) {
        // Null or blank input yields data with no slots instead of an error.
        if (base64 == null || base64.isBlank()) {
            return new PlayerVaultsXInventoryData(List.of());
        }
        // The MIME decoder tolerates line breaks inside the text.
        byte[] bytes = Base64.getMimeDecoder().decode(base64.strip());

        try (DataInputStream input = new DataInputStream(new ByteArrayInputStream(bytes))) {
            int slotCount = input.readInt();
            // Up to 108 entries are accepted, twice the 54 logical slots.
            if (slotCount < 0 || slotCount > VaultInventory.LOGICAL_SLOT_COUNT * 2) {
                throw new IllegalArgumentException("PlayerVaultsX inventory slot count is out of range: " + slotCount);
            }

            List<byte[]> slots = new ArrayList<>();
            for (int slot = 0; slot < slotCount; slot++) {
                int length = input.readInt();
                // Each item is capped at 2 MiB, so a corrupt length cannot force a huge read.
                if (length < 0 || length > 2 * 1024 * 1024) {
                    throw new IllegalArgumentException("PlayerVaultsX item payload length is out of range: " + length);
                }
                byte[] item = input.readNBytes(length);
                // readNBytes returns fewer bytes at end of stream instead of throwing, so a short
                // array means the data was cut off.
                if (item.length != length) {
                    throw new IllegalArgumentException("PlayerVaultsX item payload ended early");
                }
                slots.add(item);
            }
            // Anything left after the last slot makes the whole payload invalid.
            if (input.read() != -1) {
                throw new IllegalArgumentException("PlayerVaultsX inventory payload has trailing bytes");
            }
            return new PlayerVaultsXInventoryData(slots);
        } catch (IOException exception) {
            throw new IllegalArgumentException("Could not decode PlayerVaultsX inventory payload", exception);
        }
    }
}
