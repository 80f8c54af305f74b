/*
 * Checks the menu layout logic apart from the game. A display plan splits a 54-slot vault into
 * visible slots and a navigator slot, and the selector model lists unlocked and locked vault
 * entries.
 */
package com.dalratra.dawnvaults.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalratra.dawnvaults.core.VaultInventory;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ControlTest {

    @Test
    void displayPlanHidesOnlyTheVisibleNavigatorSlot() {
        List<String> slots = new ArrayList<>();
        for (int slot = 0; slot < 54; slot++) {
            slots.add("item" + slot);
        }
        // Six rows with the navigator on 49: slot 49 shows the control, and the item stored there
        // stays reachable as a hidden value.
        VaultDisplayPlan<String> plan = VaultDisplayPlan.forStorage(VaultInventory.fromSlots(slots), 6, true, 49);
        assertTrue(plan.isControlSlot(49));
        assertEquals("item49", plan.hiddenStorageValue(49));
        assertEquals("item48", plan.visibleStorageValue(48));
        // Visible and hidden lookups each refuse the other kind of slot.
        assertThrows(IllegalArgumentException.class, () -> plan.visibleStorageValue(49));
        assertThrows(IllegalArgumentException.class, () -> plan.hiddenStorageValue(48));

        // Two rows show only slots 0 to 17, so 49 is no control slot there and 18 is out of range.
        VaultDisplayPlan<String> twoRows = VaultDisplayPlan.forStorage(VaultInventory.fromSlots(slots), 2, true, 49);
        assertFalse(twoRows.isControlSlot(49));
        assertEquals("item17", twoRows.visibleStorageValue(17));
        assertThrows(IndexOutOfBoundsException.class, () -> twoRows.visibleStorageValue(18));
    }

    @Test
    void selectorListsUnlockedThenLockedVaults() {
        // With true as the last argument, the first argument sets the entry count and no more than
        // the second are unlocked: build(5, 8, true) gives five unlocked entries.
        List<SelectorEntry> entries = SelectorModel.build(5, 8, true);
        assertEquals(5, entries.size());
        assertTrue(entries.stream().allMatch(SelectorEntry::unlocked));

        List<SelectorEntry> mixed = SelectorModel.build(4, 2, true);
        assertEquals(List.of(new SelectorEntry(1, true), new SelectorEntry(2, true),
                new SelectorEntry(3, false), new SelectorEntry(4, false)), mixed);
        // With false, the entries follow the second argument alone: one unlocked entry for
        // build(0, 1, false) and none for build(3, 0, false).
        assertEquals(List.of(new SelectorEntry(1, true)), SelectorModel.build(0, 1, false));
        assertEquals(List.of(), SelectorModel.build(3, 0, false));
    }
}
