// Stand-in for Minecraft's player Inventory (host stand-in, stubs/): 36 slots, hotbar 0-8 first.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class Inventory extends SimpleContainer {
    public final Player player;

    public Inventory(Player player) {
        super(36);
        this.player = player;
    }

    /** Merges into stacks of the same item, then fills empty slots; what does not fit stays in stack. */
    public boolean add(ItemStack stack) {
        for (int slot = 0; slot < getContainerSize() && !stack.isEmpty(); slot++) {
            ItemStack current = getItem(slot);
            if (!current.isEmpty() && ItemStack.isSameItemSameComponents(current, stack)) {
                int added = Math.max(0, Math.min(stack.getCount(), current.getMaxStackSize() - current.getCount()));
                current.grow(added);
                stack.shrink(added);
            }
        }
        for (int slot = 0; slot < getContainerSize() && !stack.isEmpty(); slot++) {
            if (getItem(slot).isEmpty()) {
                setItem(slot, stack.split(stack.getMaxStackSize()));
            }
        }
        return stack.isEmpty();
    }
}
