// Stand-in for Minecraft's Item (host stand-in, stubs/): its id lives in BuiltInRegistries.ITEM.
package net.minecraft.world.item;

public class Item {
    private final int maxStackSize;

    public Item(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }
}
