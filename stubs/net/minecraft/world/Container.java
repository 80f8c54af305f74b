// Stand-in for Minecraft's Container (host stand-in, stubs/).
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);

    ItemStack removeItem(int slot, int amount);

    void setItem(int slot, ItemStack stack);

    /**
     * The game's Container leaves setChanged abstract.
     */
    default void setChanged() {
    }

    default void stopOpen(Player player) {
    }
}
