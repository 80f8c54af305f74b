/*
 * Builds the server-side six-row chest menu that shows one stored vault above the player's
 * inventory, with an optional navigator item in one top slot. The constructor lays out 54 top
 * slots, each backed by the vault container except the configured navigator position, which
 * becomes a locked slot over a one-item control container; 36 player slots follow. Clicks on the
 * navigator are intercepted and passed to the runtime, which saves and releases this vault before
 * another menu opens. Other clicks and shift-clicks run the normal slot logic, with placement into
 * vault slots filtered by the runtime's item rules.
 */
package com.dalratra.dawnvaults.neoforge;

import com.dalratra.dawnvaults.core.VaultInventory;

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

public final class NeoForgeVaultMenu extends AbstractContainerMenu {
    private final NeoForgeVaultContainer vault;
    private final NeoForgeVaultRuntime runtime;
    private final int vaultNumber;
    private final boolean admin;
    /**
     * Boundary between the top grid and the player slots in the slot list; quickMoveStack uses it
     * to choose the direction of a shift-click.
     */
    private final int topSlots = VaultInventory.LOGICAL_SLOT_COUNT;
    /**
     * Top-grid index of the navigator, copied from the config once, so a reload while the menu is
     * open does not move it.
     */
    private final int navigatorSlot;
    /**
     * True only when the navigator is enabled and its slot lies in 0 to topSlots - 1, so an
     * out-of-range setting such as 60 leaves every top slot as vault storage.
     */
    private final boolean navigatorEnabled;
    /**
     * Holds the navigator item on its own, so the item is kept apart from the vault's slots.
     */
    private final SimpleContainer controlInventory = new SimpleContainer(1);

    public NeoForgeVaultMenu(
            int syncId,
            Inventory playerInventory,
            NeoForgeVaultContainer vault,
            NeoForgeVaultRuntime runtime,
            int vaultNumber,
            boolean admin
    ) {
        super(MenuType.GENERIC_9x6, syncId);
        this.vault = vault;
        this.runtime = runtime;
        this.vaultNumber = vaultNumber;
        this.admin = admin;
        this.navigatorSlot = runtime.config().navigator().slot();
        this.navigatorEnabled = runtime.config().navigator().enabled()
                && this.navigatorSlot >= 0
                && this.navigatorSlot < topSlots;

        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 9; col++) {
                // Row-major index: row 2, column 3 gives 3 + 2 * 9 = 21, which is also the menu
                // slot id that clicked and quickMoveStack compare against navigatorSlot, since the
                // top slots are added first and in this order.
                int slot = col + row * 9;
                // Standard chest screen layout: 18-pixel cells starting at x 8, y 18.
                int x = 8 + col * 18;
                int y = 18 + row * 18;
                // The navigator takes this position in place of the vault slot with the same
                // index.
                if (navigatorEnabled && slot == navigatorSlot) {
                    controlInventory.setItem(0, navigatorStack());
                    addSlot(new LockedSlot(controlInventory, 0, x, y));
                } else {
                    addSlot(new RestrictedVaultSlot(vault, slot, x, y, runtime));
                }
            }
        }

        // The player inventory starts at y 140, below the six rows, and its 36 slots follow the 54
        // top slots in the slot list.
        addPlayerSlots(playerInventory, 140);
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // The navigator item: middle click opens the selector, left/right click step through vaults.
        if (player instanceof ServerPlayer serverPlayer
                && navigatorEnabled
                && slotId == navigatorSlot) {
            // Either the CLONE click type or button 2 counts as a middle click; the vault is saved
            // and released before the selector menu replaces this one.
            if (clickType == ClickType.CLONE || button == 2) {
                vault.saveAndRelease(serverPlayer);
                runtime.openSelector(serverPlayer);
            } else if (clickType == ClickType.PICKUP && button == 0) {
                // Left click steps back one vault; openAdjacent wraps around past vault 1 and
                // saves the current vault itself.
                runtime.openAdjacent(serverPlayer, vault, vaultNumber, -1, admin);
            } else if (clickType == ClickType.PICKUP && button == 1) {
                runtime.openAdjacent(serverPlayer, vault, vaultNumber, 1, admin);
            }
            // Every navigator click, handled or not, stops here, so the default click handling
            // never runs on the navigator slot.
            return;
        }
        super.clicked(slotId, button, clickType, player);
    }

    /**
     * The server closes a menu through removed and never calls Container.stopOpen, so the vault is
     * saved and its lease freed here.
     */
    @Override
    public void removed(Player player) {
        super.removed(player);
        vault.stopOpen(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // An index outside the slot list is treated like an empty slot.
        Slot source = index >= 0 && index < slots.size() ? slots.get(index) : null;
        // The navigator slot refuses shift-click, so its control item cannot be moved into the
        // player inventory.
        if (source == null || !source.hasItem()
                || (navigatorEnabled && index == navigatorSlot)) {
            return ItemStack.EMPTY;
        }
        ItemStack sourceStack = source.getItem();
        // The copy taken before the move is what gets returned; the caller compares it to decide
        // whether to repeat the move.
        ItemStack original = sourceStack.copy();
        // Vault slots move into the player slots starting from the end of the list, the hotbar;
        // player slots move into the top grid starting at index 0.
        if (index < topSlots) {
            if (!moveItemStackTo(sourceStack, topSlots, slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(sourceStack, 0, topSlots, false)) {
            return ItemStack.EMPTY;
        }
        // A fully moved stack empties the slot explicitly; a partial move marks the slot changed
        // so the container sees the smaller count.
        if (sourceStack.isEmpty()) {
            source.set(ItemStack.EMPTY);
        } else {
            source.setChanged();
        }
        return original;
    }

    private ItemStack navigatorStack() {
        // The configured item id falls back to a compass when it names no item.
        ItemStack stack = runtime.configuredItem(runtime.config().navigator().item(), Items.COMPASS);
        stack.set(DataComponents.CUSTOM_NAME, NeoForgeText.literal(
                "Vault " + vaultNumber,
                ChatFormatting.GREEN
        ));
        // The lore is built once, when the menu is created: a vault with 12 filled slots reads
        // Slots: 12/54.
        stack.set(DataComponents.LORE, new ItemLore(List.of(
                NeoForgeText.literal("Slots: " + usedSlots() + "/54", ChatFormatting.GRAY),
                NeoForgeText.literal("", ChatFormatting.GRAY),
                NeoForgeText.literal("Left Click - Previous Vault", ChatFormatting.GREEN),
                NeoForgeText.literal("Middle Click - Vault Selection", ChatFormatting.YELLOW),
                NeoForgeText.literal("Right Click - Next Vault", ChatFormatting.RED)
        )));
        return stack;
    }

    /**
     * Counts non-empty vault slots over the whole logical slot range, including the index that
     * sits behind the navigator.
     */
    private int usedSlots() {
        int used = 0;
        for (int slot = 0; slot < topSlots; slot++) {
            if (!vault.getItem(slot).isEmpty()) {
                used++;
            }
        }
        return used;
    }

    /**
     * Adds the 27 main inventory slots (inventory indices 9 to 35) in three rows, then the hotbar
     * (indices 0 to 8) at y + 58, 4 pixels below the end of the last main row.
     */
    private void addPlayerSlots(Inventory playerInventory, int y) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInventory, col, 8 + col * 18, y + 58));
        }
    }

    /**
     * Display-only slot: nothing can be placed in it or taken from it.
     */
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

    /**
     * Vault slot that accepts a stack only when the runtime's item rules allow it; taking items
     * out is not restricted.
     */
    private static final class RestrictedVaultSlot extends Slot {
        private final NeoForgeVaultRuntime runtime;

        private RestrictedVaultSlot(
                Container container,
                int slot,
                int x,
                int y,
                NeoForgeVaultRuntime runtime
        ) {
            super(container, slot, x, y);
            this.runtime = runtime;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // The runtime reads its current config on each call, so a reload changes the rules for
            // menus that are already open.
            return runtime.isItemAllowed(stack);
        }
    }
}
