// Stand-in for Minecraft's AbstractContainerMenu (host stand-in, stubs/): slots, the carried stack
// and clicks as the game handles them. PICKUP moves between slot and carried stack, honouring
// mayPickup and mayPlace; QUICK_MOVE calls quickMoveStack; removed returns the carried stack to
// the player's inventory.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;

    /**
     * Both arguments are ignored here; the game's menu keeps them.
     */
    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
    }

    protected Slot addSlot(Slot slot) {
        slots.add(slot);
        return slot;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public ItemStack getCarried() {
        return carried;
    }

    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (slotId < 0 || slotId >= slots.size() || button < 0 || button > 1) {
            return;
        }
        Slot slot = slots.get(slotId);
        if (clickType == ClickType.QUICK_MOVE) {
            ItemStack moved = quickMoveStack(player, slotId);
            while (!moved.isEmpty() && slot.getItem().getItem() == moved.getItem()) {
                moved = quickMoveStack(player, slotId);
            }
            return;
        }
        // The game also handles SWAP, CLONE, THROW, QUICK_CRAFT and PICKUP_ALL; here they do
        // nothing.
        if (clickType != ClickType.PICKUP) {
            return;
        }
        ItemStack inSlot = slot.getItem();
        if (carried.isEmpty()) {
            if (!inSlot.isEmpty() && slot.mayPickup(player)) {
                carried = slot.remove(button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2);
            }
        } else if (slot.mayPlace(carried)) {
            int wanted = button == 0 ? carried.getCount() : 1;
            if (inSlot.isEmpty()) {
                slot.set(carried.split(Math.min(wanted, slot.getMaxStackSize(carried))));
            } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                int added = Math.max(0, Math.min(wanted, slot.getMaxStackSize(inSlot) - inSlot.getCount()));
                inSlot.grow(added);
                carried.shrink(added);
                slot.setChanged();
            } else if (slot.mayPickup(player) && carried.getCount() <= slot.getMaxStackSize(carried)) {
                slot.set(carried);
                carried = inSlot;
            }
        }
        if (carried.isEmpty()) {
            carried = ItemStack.EMPTY;
        }
    }

    /** Merges into stacks of the same item first, then fills empty slots whose mayPlace allows. */
    protected boolean moveItemStackTo(ItemStack stack, int startIndex, int endIndex, boolean reverseDirection) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int step = 0; step < endIndex - startIndex && !stack.isEmpty(); step++) {
                Slot slot = slots.get(reverseDirection ? endIndex - 1 - step : startIndex + step);
                ItemStack target = slot.getItem();
                if (pass == 0 && !target.isEmpty() && stack.getMaxStackSize() > 1
                        && ItemStack.isSameItemSameComponents(stack, target)) {
                    int added = Math.max(0, Math.min(stack.getCount(), slot.getMaxStackSize(target) - target.getCount()));
                    target.grow(added);
                    stack.shrink(added);
                    slot.setChanged();
                    moved |= added > 0;
                } else if (pass == 1 && target.isEmpty() && slot.mayPlace(stack)) {
                    // The game stops after filling one empty slot; this keeps filling empty slots
                    // while the stack lasts.
                    slot.set(stack.split(slot.getMaxStackSize(stack)));
                    moved = true;
                }
            }
        }
        return moved;
    }

    public void removed(Player player) {
        if (!carried.isEmpty()) {
            // The game drops whatever does not fit back into the inventory; here carried is
            // cleared after add, whatever add left.
            player.getInventory().add(carried);
        }
        carried = ItemStack.EMPTY;
    }
}
