/*
 * Stores a vault as a fixed list of 54 logical slots behind an unmodifiable wrapper. The factories
 * build either an all-null inventory or one copied from a caller's list. Single slots are read
 * with a bounds check, and visibleSlots returns a view of the leading whole rows.
 */
package com.dalratra.dawnvaults.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class VaultInventory<T> {
    public static final int ROW_SIZE = 9;
    /**
     * Six full rows of nine gives 54 slots, however many rows a player may see.
     */
    public static final int LOGICAL_SLOT_COUNT = ROW_SIZE * PermissionLimits.MAX_ROWS;

    private final List<T> slots;

    private VaultInventory(List<T> slots) {
        if (slots.size() != LOGICAL_SLOT_COUNT) {
            throw new IllegalArgumentException("Vault inventory must contain " + LOGICAL_SLOT_COUNT + " logical slots");
        }
        // The ArrayList copy keeps later changes to the caller's list from showing through.
        this.slots = Collections.unmodifiableList(new ArrayList<>(slots));
    }

    public static <T> VaultInventory<T> empty() {
        // Every slot starts as null, which the ArrayList copy accepts.
        return new VaultInventory<>(Collections.nCopies(LOGICAL_SLOT_COUNT, null));
    }

    public static <T> VaultInventory<T> fromSlots(List<T> slots) {
        Objects.requireNonNull(slots, "slots");
        return new VaultInventory<>(slots);
    }

    public List<T> slots() {
        return slots;
    }

    public T slot(int slot) {
        validateSlot(slot);
        return slots.get(slot);
    }

    public List<T> visibleSlots(int visibleRows) {
        int rows = Math.clamp(visibleRows, PermissionLimits.MIN_ROWS, PermissionLimits.MAX_ROWS);
        // The returned view shares the backing list; 2 rows gives slots 0 to 17.
        return slots.subList(0, rows * ROW_SIZE);
    }

    private static void validateSlot(int slot) {
        if (slot < 0 || slot >= LOGICAL_SLOT_COUNT) {
            throw new IndexOutOfBoundsException("Slot must be between 0 and " + (LOGICAL_SLOT_COUNT - 1));
        }
    }
}
