/*
 * Splits the visible part of a vault inventory from its hidden rows and marks at most one visible
 * slot as covered by a navigator control. Callers use isControlSlot to decide whether a slot shows
 * a control or stored content. The two getters read the same backing inventory, and each rejects
 * slots that fall on the other side of that split.
 */
package com.dalratra.dawnvaults.control;

import com.dalratra.dawnvaults.core.PermissionLimits;
import com.dalratra.dawnvaults.core.VaultInventory;

import java.util.Objects;

public final class VaultDisplayPlan<T> {
    private final VaultInventory<T> inventory;
    private final int visibleSlots;
    private final boolean navigatorEnabled;
    private final int navigatorSlot;

    private VaultDisplayPlan(VaultInventory<T> inventory, int visibleRows, boolean navigatorEnabled,
            int navigatorSlot) {
        this.inventory = Objects.requireNonNull(inventory, "inventory");
        // Rows are held in 1..6 before becoming a slot count, so 10 rows gives 54 visible slots
        // and 0 rows gives 9.
        int rows = Math.clamp(visibleRows, PermissionLimits.MIN_ROWS, PermissionLimits.MAX_ROWS);
        this.visibleSlots = rows * VaultInventory.ROW_SIZE;
        this.navigatorEnabled = navigatorEnabled;
        this.navigatorSlot = navigatorSlot;
    }

    public static <T> VaultDisplayPlan<T> forStorage(
            VaultInventory<T> inventory,
            int visibleRows,
            boolean navigatorEnabled,
            int navigatorSlot) {
        return new VaultDisplayPlan<>(inventory, visibleRows, navigatorEnabled, navigatorSlot);
    }

    public boolean isControlSlot(int slot) {
        // A slot is a control only when the navigator is on and its slot lies inside the visible
        // area; a navigator slot of 30 with 3 rows (27 slots) never matches.
        return navigatorEnabled && slot == navigatorSlot && slot >= 0 && slot < visibleSlots;
    }

    /**
     * Returns the stored item under the navigator, so contents covered by the control can still be
     * reached.
     */
    public T hiddenStorageValue(int slot) {
        if (!isControlSlot(slot)) {
            throw new IllegalArgumentException("Slot is not hidden by a control");
        }
        return inventory.slot(slot);
    }

    public T visibleStorageValue(int slot) {
        if (isControlSlot(slot)) {
            throw new IllegalArgumentException("Slot is hidden by a control");
        }
        // Slots beyond the visible rows are refused even though the inventory itself holds 54.
        if (slot < 0 || slot >= visibleSlots) {
            throw new IndexOutOfBoundsException("Slot is outside the visible area");
        }
        return inventory.slot(slot);
    }
}
