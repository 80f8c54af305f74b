/*
 * Shows a server-side 9x6 chest menu that lists one page of candidate icon items for a single
 * vault. A click pages back or forward, returns to the vault selector, or sets the clicked item as
 * the vault's icon. Paging never mutates this menu; it asks the runtime to open a new picker at
 * the adjacent page, and the new menu fills its own inventory. Every slot, including the player's
 * own inventory, refuses placing and taking, and clicked never calls the superclass, so no item
 * ever moves.
 */
package com.dalratra.dawnvaults.neoforge;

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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class NeoForgeVaultIconPickerMenu extends AbstractContainerMenu {
    /**
     * The top five rows of nine hold items, and the sixth row is reserved for controls.
     */
    private static final int PAGE_SIZE = 45;

    private final NeoForgeVaultRuntime runtime;
    private final int vaultNumber;
    private final List<Item> items;
    private final int page;
    /**
     * Built fresh for each page and never saved; its 54 slots match the 9x6 menu.
     */
    private final SimpleContainer pickerInventory = new SimpleContainer(54);

    public NeoForgeVaultIconPickerMenu(
            int syncId,
            Inventory playerInventory,
            NeoForgeVaultRuntime runtime,
            int vaultNumber,
            List<Item> items,
            int page
    ) {
        super(MenuType.GENERIC_9x6, syncId);
        this.runtime = runtime;
        this.vaultNumber = vaultNumber;
        this.items = items;
        // Negative pages clamp to 0. There is no upper clamp, so a page past the end shows only
        // the back button.
        this.page = Math.max(0, page);
        fill();
        for (int slot = 0; slot < 54; slot++) {
            // Slot positions follow column and row. For example, slot 10 is column 1, row 1, so it
            // sits at x 8 + 18 = 26 and y 18 + 18 = 36.
            addSlot(new LockedSlot(pickerInventory, slot, 8 + (slot % 9) * 18, 18 + (slot / 9) * 18));
        }
        // The player inventory is shown below the grid at y 140 so the standard layout renders,
        // but it is locked.
        addLockedPlayerSlots(playerInventory, 140);
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    // Bottom row: 45 = previous page, 49 = back to selector, 53 = next page.
    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Client-side calls, outside clicks such as -999, and player inventory slots 54 to 89 are
        // all ignored.
        if (!(player instanceof ServerPlayer serverPlayer) || slotId < 0 || slotId >= 54) {
            return;
        }
        // On page 0, slot 45 falls through; it is not below PAGE_SIZE, so nothing happens.
        if (slotId == 45 && page > 0) {
            runtime.openIconPicker(serverPlayer, vaultNumber, page - 1);
            return;
        }
        if (slotId == 49) {
            runtime.openSelector(serverPlayer);
            return;
        }
        // Next works only while items remain. With 100 items on page 1, (1 + 1) * 45 = 90 < 100,
        // so page 2 shows items 90 to 99.
        if (slotId == 53 && (page + 1) * PAGE_SIZE < items.size()) {
            runtime.openIconPicker(serverPlayer, vaultNumber, page + 1);
            return;
        }
        // Bottom-row slots other than the three controls are empty and do nothing.
        if (slotId < PAGE_SIZE) {
            ItemStack picked = pickerInventory.getItem(slotId);
            if (!picked.isEmpty()) {
                runtime.setIcon(serverPlayer, vaultNumber, picked);
            }
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    private void fill() {
        // Page 2 starts at index 90, and the bound on start + index leaves trailing slots empty on
        // the last page.
        int start = page * PAGE_SIZE;
        for (int index = 0; index < PAGE_SIZE && start + index < items.size(); index++) {
            pickerInventory.setItem(index, new ItemStack(items.get(start + index)));
        }
        if (page > 0) {
            ItemStack previous = new ItemStack(Items.ARROW);
            previous.set(DataComponents.CUSTOM_NAME, NeoForgeText.literal("Previous", ChatFormatting.YELLOW));
            pickerInventory.setItem(45, previous);
        }
        ItemStack back = new ItemStack(Items.COMPASS);
        back.set(DataComponents.CUSTOM_NAME, NeoForgeText.literal("Back to vaults", ChatFormatting.GREEN));
        pickerInventory.setItem(49, back);
        if ((page + 1) * PAGE_SIZE < items.size()) {
            ItemStack next = new ItemStack(Items.ARROW);
            next.set(DataComponents.CUSTOM_NAME, NeoForgeText.literal("Next", ChatFormatting.YELLOW));
            pickerInventory.setItem(53, next);
        }
    }

    private void addLockedPlayerSlots(Inventory playerInventory, int y) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Main inventory indices 9 to 35 fill three rows, and the hotbar, indices 0 to 8,
                // sits 58 pixels below the top row.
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
