// The start (stubs/): a stand-in server console, not the game. It loads DawnVaults as the game's
// server and NeoForge's loader would, and reads console lines that play the players' part.
package standin;

import com.dalratra.dawnvaults.neoforge.DawnVaultsNeoForge;
import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Console lines play the players' part: join picks or makes the acting player, most other lines
 * act as that player, and the actor's menu is printed whenever another one opens. Unlike the
 * game's server, stopping only closes menus and removes players, saving no world or player data.
 */
public final class StandInServerConsole {
    /** One LuckPerms a process, as the LuckPerms mod registers itself once. */
    private static InMemoryLuckPerms luckPerms;

    private final Path runFolder;
    private final PrintStream out;
    private final boolean withLuckPerms;
    private MinecraftServer server;
    private ServerPlayer actor;
    private AbstractContainerMenu shownMenu;

    public StandInServerConsole(Path runFolder, PrintStream out) {
        this(runFolder, out, true);
    }

    public StandInServerConsole(Path runFolder, PrintStream out, boolean withLuckPerms) {
        this.runFolder = runFolder.toAbsolutePath().normalize();
        this.out = out;
        this.withLuckPerms = withLuckPerms;
    }

    public static void main(String[] args) throws Exception {
        // The host's own log level: Maven's -q would otherwise quiet the mod's log lines too.
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info");
        StandInServerConsole console = new StandInServerConsole(Path.of(args.length > 0 ? args[0] : "run"), System.out,
                args.length < 2 || !args[1].equals("without-luckperms"));
        console.start();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null && console.line(line); line = input.readLine()) {
        }
        console.stop();
    }

    /** Constructs the mod with the run folder as game folder and lets it register its commands. */
    public void start() {
        if (withLuckPerms && luckPerms == null) {
            luckPerms = new InMemoryLuckPerms();
            luckPerms.register();
        }
        FMLPaths.loadAbsolutePaths(runFolder);
        NeoForge.EVENT_BUS = BusBuilder.builder().build();
        server = new MinecraftServer(runFolder.resolve("world"), out::println);
        try {
            // The world keeps its signs across restarts, as the game saves its level.
            if (Files.exists(signsFile())) {
                for (String sign : Files.readAllLines(signsFile())) {
                    server.overworld().setBlockEntity(new SignBlockEntity(position(("sign " + sign).split(" "))));
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        new DawnVaultsNeoForge();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        out.println("Server started in " + runFolder);
    }

    /** Players leave, so their open menus close, as when the game's server stops. */
    public void stop() {
        List.copyOf(server.getPlayerList().getPlayers()).forEach(this::disconnect);
        out.println("Server stopped");
    }

    /** Runs one console line; false when the line stops the server. */
    public boolean line(String line) {
        String text = line.strip();
        String[] words = text.split("\\s+");
        try {
            switch (words[0]) {
                case "", "#" -> {
                }
                case "stop" -> {
                    return false;
                }
                case "join" -> join(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 0);
                case "console" -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), text.substring(8).strip());
                case "menu" -> printMenu(actor());
                case "perm" -> {
                    if (!withLuckPerms) {
                        throw new IllegalStateException("LuckPerms is not loaded");
                    }
                    luckPerms.grant(actor().getUUID(), words[1]);
                }
                default -> actorLine(actor(), words, text);
            }
        } catch (RuntimeException exception) {
            out.println("Console line failed: " + text + " (" + exception + ")");
        }
        if (actor != null && actor.containerMenu != shownMenu && actor.containerMenu != null) {
            printMenu(actor);
        }
        shownMenu = actor == null ? null : actor.containerMenu;
        return true;
    }

    private void actorLine(ServerPlayer player, String[] words, String text) {
        switch (words[0]) {
            case "leave" -> {
                disconnect(player);
                actor = null;
            }
            case "give" -> player.getInventory().add(new ItemStack(
                    BuiltInRegistries.ITEM.get(ResourceLocation.parse(words[1])), words.length > 2 ? Integer.parseInt(words[2]) : 1));
            case "click" -> {
                if (player.containerMenu == null) {
                    out.println("No menu is open");
                    return;
                }
                player.containerMenu.clicked(Integer.parseInt(words[1]), words.length > 2 ? Integer.parseInt(words[2]) : 0,
                        words.length > 3 ? ClickType.valueOf(words[3]) : ClickType.PICKUP, player);
            }
            case "close" -> player.closeContainer();
            case "sign" -> {
                player.serverLevel().setBlockEntity(new SignBlockEntity(position(words)));
                try {
                    Files.createDirectories(signsFile().getParent());
                    // The game saves signs with its level; here each sign's coordinates are
                    // appended to a text file that start reads back.
                    Files.writeString(signsFile(), text.substring(5).strip() + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                } catch (IOException exception) {
                    throw new UncheckedIOException(exception);
                }
            }
            case "look" -> player.lookAt(position(words));
            case "use" -> {
                PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, position(words)));
                // The game would go on to use the block when no listener cancels; here that is
                // only reported.
                if (!event.isCanceled()) {
                    out.println("The click is left to the game");
                }
            }
            default -> {
                if (!text.startsWith("/")) {
                    throw new IllegalArgumentException("unknown console line");
                }
                server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), text);
            }
        }
    }

    private void join(String name, int level) {
        ServerPlayer online = server.getPlayerList().getPlayerByName(name);
        if (online == null) {
            UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            online = new ServerPlayer(server, new GameProfile(id, name), level);
            server.getPlayerList().getPlayers().add(online);
            server.getProfileCache().add(online.getGameProfile());
            out.println(name + " joined the game");
        }
        actor = online;
    }

    /** The player leaves the game: the open menu closes and the player list lets go of them. */
    private void disconnect(ServerPlayer player) {
        player.closeContainer();
        server.getPlayerList().getPlayers().remove(player);
    }

    private Path signsFile() {
        return runFolder.resolve("world").resolve("standin-signs.txt");
    }

    private ServerPlayer actor() {
        if (actor == null) {
            throw new IllegalStateException("no player is acting; join one first");
        }
        return actor;
    }

    private static BlockPos position(String[] words) {
        return new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
    }

    private void printMenu(ServerPlayer player) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu == null) {
            out.println("No menu is open");
            return;
        }
        out.println("Menu \"" + player.menuTitle().getString() + "\"");
        for (int index = 0; index < menu.slots.size(); index++) {
            ItemStack stack = menu.slots.get(index).getItem();
            if (!stack.isEmpty()) {
                out.println("  " + index + ": " + describe(stack));
            }
        }
        out.println("  carried: " + (menu.getCarried().isEmpty() ? "nothing" : describe(menu.getCarried())));
    }

    private static String describe(ItemStack stack) {
        StringBuilder text = new StringBuilder(BuiltInRegistries.ITEM.getKey(stack.getItem()) + " x" + stack.getCount());
        Component name = stack.get(DataComponents.CUSTOM_NAME);
        if (name != null) {
            text.append(" \"").append(name.getString()).append('"');
        }
        ItemLore lore = stack.get(DataComponents.LORE);
        if (lore != null) {
            lore.lines().stream().filter(line -> !line.getString().isEmpty()).forEach(line -> text.append(" | ").append(line.getString()));
        }
        return text.toString();
    }
}
