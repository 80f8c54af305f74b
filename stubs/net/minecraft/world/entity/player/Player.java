// Stand-in for Minecraft's Player (host stand-in, stubs/): profile, inventory and open menu.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;

public abstract class Player {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Level level;
    public AbstractContainerMenu containerMenu;

    protected Player(Level level, GameProfile gameProfile) {
        this.level = level;
        this.gameProfile = gameProfile;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public UUID getUUID() {
        return gameProfile.getId();
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Level level() {
        return level;
    }

    public abstract void sendSystemMessage(Component message);

    /** Closes the open menu through its removed(player), as the game does; nothing else is told. */
    public void closeContainer() {
        AbstractContainerMenu menu = containerMenu;
        containerMenu = null;
        if (menu != null) {
            menu.removed(this);
        }
    }
}
