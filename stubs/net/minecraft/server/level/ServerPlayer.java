// Stand-in for Minecraft's ServerPlayer (host stand-in, stubs/): a player on the server with an
// operator level. openMenu closes a menu already open through its removed(player), then the
// provider makes the new one; the host never calls Container.stopOpen itself.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.OptionalInt;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private final int permissionLevel;
    private int containerCounter;
    private Component menuTitle;
    private BlockPos lookedAt;

    public ServerPlayer(MinecraftServer server, GameProfile gameProfile, int permissionLevel) {
        super(server.overworld(), gameProfile);
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, permissionLevel);
    }

    @Override
    public void sendSystemMessage(Component message) {
        server.chat("[" + getGameProfile().getName() + "] " + message.getString());
    }

    public OptionalInt openMenu(MenuProvider provider) {
        if (containerMenu != null) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        containerMenu = menu;
        menuTitle = provider.getDisplayName();
        return OptionalInt.of(containerCounter);
    }

    /** The title of the open menu, as the game sends it to the client. */
    public Component menuTitle() {
        return menuTitle;
    }

    /** Turns the player to look at a block, or at nothing with null. */
    public void lookAt(BlockPos pos) {
        lookedAt = pos;
    }

    public HitResult pick(double distance, float partialTicks, boolean includeFluids) {
        return new BlockHitResult(lookedAt, lookedAt == null);
    }
}
