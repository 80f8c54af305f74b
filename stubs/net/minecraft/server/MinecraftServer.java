// Stand-in for Minecraft's MinecraftServer (host stand-in, stubs/): player list, profile cache,
// world path, registry access, the overworld and the command dispatcher. Chat lines go to the
// console that runs it.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path worldPath;
    private final Consumer<String> chat;
    private final PlayerList playerList = new PlayerList();
    private final GameProfileCache profileCache = new GameProfileCache();
    private final ServerLevel overworld = new ServerLevel(Level.OVERWORLD);
    private final Commands commands = new Commands();
    private final HolderLookup.Provider registries = new HolderLookup.Provider() {
    };

    public MinecraftServer(Path worldPath, Consumer<String> chat) {
        this.worldPath = worldPath.toAbsolutePath().normalize();
        this.chat = chat;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public GameProfileCache getProfileCache() {
        return profileCache;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldPath.resolve(resource.getId()).normalize();
    }

    public HolderLookup.Provider registryAccess() {
        return registries;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public Commands getCommands() {
        return commands;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, 4);
    }

    /**
     * The line goes to the chat consumer with a [Server] prefix, while the game writes the bare
     * text to its log.
     */
    public void sendSystemMessage(Component message) {
        chat("[Server] " + message.getString());
    }

    /** Shows one chat line on the console. */
    public void chat(String line) {
        chat.accept(line);
    }
}
