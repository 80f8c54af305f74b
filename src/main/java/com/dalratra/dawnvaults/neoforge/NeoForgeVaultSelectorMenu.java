/*
 * Shows a read-only 54-slot grid where slot n - 1 stands for vault n, built from selector entries
 * and stored summaries, and turns clicks into runtime calls. Every top and player slot is locked
 * and shift-click moves nothing, so the menu acts only through clicked: a locked vault gets a
 * message, a right click opens the icon picker, and other clicks open the vault. Access is
 * recorded per slot when the menu is built.
 */
package com.dalratra.dawnvaults.neoforge;

import com.dalratra.dawnvaults.control.SelectorEntry;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

public final class NeoForgeVaultSelectorMenu extends AbstractContainerMenu {
    private final NeoForgeVaultRuntime runtime;
    private final SimpleContainer selectorInventory;
    /**
     * Per-slot access flags indexed by vault number minus one; slots without an entry stay false.
     */
    private final boolean[] unlocked;
    private final int topSlots = 54;

    public NeoForgeVaultSelectorMenu(
            int syncId,
            Inventory playerInventory,
            NeoForgeVaultRuntime runtime,
            List<SelectorEntry> entries,
            List<NeoForgeVaultStorage.VaultSummary> summaries
    ) {
        super(MenuType.GENERIC_9x6, syncId);
        this.runtime = runtime;
        this.selectorInventory = new SimpleContainer(topSlots);
        this.unlocked = new boolean[topSlots];

        for (SelectorEntry entry : entries) {
            // Vault 1 goes to slot 0; entries numbered below 1 or above 54 are skipped.
            int slot = entry.vaultNumber() - 1;
            if (slot < 0 || slot >= topSlots) {
                continue;
            }
            // Vaults with no stored summary get a placeholder with false, 0 used slots and an
            // empty icon.
            NeoForgeVaultStorage.VaultSummary summary = summaries.stream()
                    .filter(value -> value.vaultNumber() == entry.vaultNumber())
                    .findFirst()
                    .orElse(new NeoForgeVaultStorage.VaultSummary(
                            entry.vaultNumber(),
                            false,
                            0,
                            ItemStack.EMPTY
                    ));
            selectorInventory.setItem(slot, selectorStack(entry, summary));
            unlocked[slot] = entry.unlocked();
        }

        for (int slot = 0; slot < topSlots; slot++) {
            // Row-major layout: slot 10 lands in row 1, column 1, at x 26, y 36.
            addSlot(new LockedSlot(selectorInventory, slot, 8 + (slot % 9) * 18, 18 + (slot / 9) * 18));
        }
        // The player inventory is shown but locked as well, so nothing can be moved while the
        // selector is open.
        addLockedPlayerSlots(playerInventory, 140);
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Only server-side clicks on the top grid act; clicks on player slots or outside the grid
        // are ignored.
        if (!(player instanceof ServerPlayer serverPlayer) || slotId < 0 || slotId >= topSlots) {
            return;
        }
        ItemStack stack = selectorInventory.getItem(slotId);
        // An empty slot has no entry behind it.
        if (stack.isEmpty()) {
            return;
        }
        // Uses the flag recorded when the menu was built; openOwnVault checks access again before
        // opening.
        if (!unlocked[slotId]) {
            serverPlayer.sendSystemMessage(NeoForgeText.literal(
                    "You do not have access to that vault",
                    ChatFormatting.RED
            ));
            return;
        }
        // Converts the slot index back to a vault number: slot 0 is vault 1.
        int vault = slotId + 1;
        // A right click opens the icon picker at page 0; any other click type or button opens the
        // vault.
        if (clickType == ClickType.PICKUP && button == 1) {
            runtime.openIconPicker(serverPlayer, vault, 0);
        } else {
            runtime.openOwnVault(serverPlayer, vault);
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-click moves nothing, since every slot is locked.
        return ItemStack.EMPTY;
    }

    private ItemStack selectorStack(SelectorEntry entry, NeoForgeVaultStorage.VaultSummary summary) {
        ItemStack stack;
        // A saved icon replaces the default item only for unlocked vaults; locked vaults always
        // show the locked item.
        if (entry.unlocked() && !summary.icon().isEmpty()) {
            // Copied so that setting the name and lore leaves the summary's stack unchanged.
            stack = summary.icon().copy();
        } else {
            // Configured ids fall back to an ender chest for unlocked vaults and a barrier for
            // locked ones.
            stack = runtime.configuredItem(
                    entry.unlocked()
                            ? runtime.config().selector().unlockedItem()
                            : runtime.config().selector().lockedItem(),
                    entry.unlocked() ? Items.ENDER_CHEST : Items.BARRIER
            );
        }
        stack.set(DataComponents.CUSTOM_NAME, NeoForgeText.literal(
                (entry.unlocked() ? "Vault " : "Locked Vault ") + entry.vaultNumber(),
                entry.unlocked() ? ChatFormatting.GREEN : ChatFormatting.RED
        ));
        stack.set(DataComponents.LORE, new ItemLore(List.of(
                NeoForgeText.literal("Slots: " + summary.usedSlots() + "/54", ChatFormatting.GRAY),
                NeoForgeText.literal("Left click open, right click icon", ChatFormatting.YELLOW)
        )));
        return stack;
    }

    /**
     * Same layout as the vault menu, main rows at y and the hotbar at y + 58, but with every slot
     * locked.
     */
    private void addLockedPlayerSlots(Inventory playerInventory, int y) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new LockedSlot(playerInventory, col + row * 9 + 9, 8 + col * 18, y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new LockedSlot(playerInventory, col, 8 + col * 18, y + 58));
        }
    }

    private static final class LockedSlot extends Slot {
        private LockedSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }

        @Override
        public boolean mayPickup(Player player) {
            return false;
        }
    }
}
