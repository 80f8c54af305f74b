/*
 * Holds decoded item bytes for each slot, copied on the way in, and counts the slots that have
 * content.
 */
package com.dalratra.dawnvaults.importer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public record PlayerVaultsXInventoryData(List<byte[]> slotBytes) {

    public PlayerVaultsXInventoryData {
        List<byte[]> copy = new ArrayList<>();
        for (byte[] slot : slotBytes) {
            // Null slots become empty arrays, so nonEmptySlots treats them as empty. Each array is
            // copied, so the caller's arrays can't change the stored bytes.
            copy.add(slot == null ? new byte[0] : Arrays.copyOf(slot, slot.length));
        }
        slotBytes = List.copyOf(copy);
    }

    public int nonEmptySlots() {
        int count = 0;
        for (byte[] slot : slotBytes) {
            if (slot.length > 0) {
                count++;
            }
        }
        return count;
    }
}
