/*
 * Holds the loaded configuration and a lock manager, and turns player actions into storage calls
 * and menus. Opening a vault checks the number range, takes a writable lease for the owner and
 * number, opens the stored container, then shows a vault menu; a failure after the lease is taken
 * releases the lease or the container. The selector, icon, delete and import paths each create a
 * new storage object from the current storage config. The PlayerVaultsX import decodes compressed
 * NBT slot data into text and saves it as payloads, and item rules for vault slots are checked
 * against the config at call time.
 */
package com.dalratra.dawnvaults.neoforge;

import com.dalratra.dawnvaults.config.ConfigFiles;
import com.dalratra.dawnvaults.config.DawnVaultsConfig;
import com.dalratra.dawnvaults.control.SelectorEntry;
import com.dalratra.dawnvaults.control.SelectorModel;
import com.dalratra.dawnvaults.core.VaultInventory;
import com.dalratra.dawnvaults.core.VaultKey;
import com.dalratra.dawnvaults.importer.PlayerVaultsXImportSummary;
import com.dalratra.dawnvaults.importer.PlayerVaultsXPayloadDecoder;
import com.dalratra.dawnvaults.importer.PlayerVaultsXSource;
import com.dalratra.dawnvaults.importer.PlayerVaultsXVaultData;
import com.dalratra.dawnvaults.importer.PlayerVaultsXVaultFile;
import com.dalratra.dawnvaults.importer.PlayerVaultsXYamlReader;
import com.dalratra.dawnvaults.lock.VaultLease;
import com.dalratra.dawnvaults.lock.VaultLockManager;
import com.dalratra.dawnvaults.storage.SerializedVaultPayload;
import com.mojang.authlib.GameProfile;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class NeoForgeVaultRuntime {
    private final Path configRoot;
    /**
     * Shared by every vault opened through this runtime; openVault hands each lease to the storage
     * container it opens.
     */
    private final VaultLockManager locks = new VaultLockManager();
    /**
     * Replaced as a whole by reload, and the methods read it on each call, so later actions use
     * the new settings.
     */
    private DawnVaultsConfig config;

    public NeoForgeVaultRuntime(Path configRoot) {
        this.configRoot = configRoot;
        // Loads the config before any other method can read it.
        reload();
    }

    public void reload() {
        this.config = ConfigFiles.loadConfig(configRoot);
    }

    public DawnVaultsConfig config() {
        return config;
    }

    public boolean isAdmin(ServerPlayer player) {
        return NeoForgePermissionBridge.isAdmin(player, config);
    }

    public int accessibleVaults(ServerPlayer player, boolean admin) {
        // Admins, or callers passing admin, get the configured maximum; everyone else gets the
        // count from the permission bridge.
        return admin || isAdmin(player)
                ? config.vaults().maximumCount()
                : NeoForgePermissionBridge.vaultCount(player, config);
    }

    public void openSelector(ServerPlayer player) {
        // The selector is capped by both the vault maximum and the grid size, rows times ROW_SIZE:
        // if the grid holds 36 and the maximum is 50, vaults above 36 are not listed.
        int maximum = Math.min(config.vaults().maximumCount(), config.selector().rows() * VaultInventory.ROW_SIZE);
        // Passing false leaves the decision to the permission check, and admins still get the
        // maximum through isAdmin.
        int accessible = accessibleVaults(player, false);
        List<SelectorEntry> entries = SelectorModel.build(
                maximum,
                accessible,
                config.vaults().showLockedInSelector()
        );
        NeoForgeVaultStorage storage = new NeoForgeVaultStorage(player.server, config.storage());
        // Summaries are read once here, and the selector builds its icons from this snapshot.
        List<NeoForgeVaultStorage.VaultSummary> summaries = storage.summaries(player.getUUID(), maximum);
        player.openMenu(new SimpleMenuProvider(
                (id, inventory, viewer) -> new NeoForgeVaultSelectorMenu(id, inventory, this, entries, summaries),
                NeoForgeText.literal("Vault Selector", ChatFormatting.GOLD)
        ));
    }

    public boolean openOwnVault(ServerPlayer player, int vaultNumber) {
        // Only the upper bound is checked here; openVault rejects numbers below 1.
        if (vaultNumber > accessibleVaults(player, false)) {
            player.sendSystemMessage(NeoForgeText.literal(
                    "You do not have access to that vault",
                    ChatFormatting.RED
            ));
            return false;
        }
        return openVault(player, player.getUUID(), player.getGameProfile().getName(), vaultNumber, false);
    }

    public boolean openVault(
            ServerPlayer viewer,
            UUID owner,
            String ownerName,
            int vaultNumber,
            boolean admin
    ) {
        int maximum = config.vaults().maximumCount();
        // The range check uses the configured maximum, not the viewer's permission count, so
        // callers that need the permission limit check it before calling.
        if (vaultNumber < 1 || vaultNumber > maximum) {
            viewer.sendSystemMessage(NeoForgeText.literal(
                    "Pick a vault number from 1 to " + maximum,
                    ChatFormatting.RED
            ));
            return false;
        }
        VaultKey key = new VaultKey(owner, vaultNumber);
        // An empty result means a lease on this key is already held, and the vault is not opened a
        // second time.
        Optional<VaultLease> lease = locks.tryAcquireWritable(key);
        if (lease.isEmpty()) {
            viewer.sendSystemMessage(NeoForgeText.literal(
                    "That vault is already open",
                    ChatFormatting.RED
            ));
            return false;
        }
        NeoForgeVaultStorage storage = new NeoForgeVaultStorage(viewer.server, config.storage());
        NeoForgeVaultContainer container;
        try {
            container = storage.open(key, lease.get(), locks);
        } catch (RuntimeException exception) {
            // The lease was taken before the storage call, so it is released here or the vault
            // would stay locked.
            locks.release(lease.get());
            viewer.sendSystemMessage(NeoForgeText.literal(
                    "Could not open that vault",
                    ChatFormatting.RED
            ));
            return false;
        }
        Component title = NeoForgeText.literal(
                owner.equals(viewer.getUUID()) ? "Vault " + vaultNumber : ownerName + " Vault " + vaultNumber,
                ChatFormatting.GOLD
        );
        try {
            OptionalInt opened = viewer.openMenu(new SimpleMenuProvider(
                    (id, inventory, menuPlayer) -> new NeoForgeVaultMenu(
                            id,
                            inventory,
                            container,
                            this,
                            vaultNumber,
                            admin
                    ),
                    title
            ));
            // An empty id means the menu was not opened; the container is released without saving
            // because no menu could have changed it.
            if (opened.isEmpty()) {
                container.releaseWithoutSaving();
                viewer.sendSystemMessage(NeoForgeText.literal(
                        "Could not open that vault",
                        ChatFormatting.RED
                ));
                return false;
            }
            return true;
        } catch (RuntimeException exception) {
            // The same release applies when building or opening the menu throws.
            container.releaseWithoutSaving();
            viewer.sendSystemMessage(NeoForgeText.literal(
                    "Could not open that vault",
                    ChatFormatting.RED
            ));
            return false;
        }
    }

    public void openAdjacent(
            ServerPlayer player,
            NeoForgeVaultContainer current,
            int currentVault,
            int offset,
            boolean admin
    ) {
        // Wrapping uses the viewer's accessible count, or the maximum in an admin view: from vault
        // 1 with offset -1 and 5 accessible, the target becomes 5, and from vault 5 with +1 it
        // becomes 1.
        int maximum = accessibleVaults(player, admin);
        int target = currentVault + offset;
        if (target < 1) {
            target = maximum;
        } else if (target > maximum) {
            target = 1;
        }
        // Saved and released before the next open, so openVault can take a new lease even when the
        // target is the current vault, as happens when only one vault is accessible.
        current.saveAndRelease(player);
        // Steps through the vaults of the open vault's owner, who in an admin view is another player.
        UUID owner = current.key().owner();
        // The name comes from the server's profile cache, with the UUID text used for owners the
        // cache does not know.
        String ownerName = player.server.getProfileCache().get(owner).map(GameProfile::getName).orElse(owner.toString());
        openVault(player, owner, ownerName, target, admin);
    }

    public void openIconPicker(ServerPlayer player, int vaultNumber, int page) {
        // Admins may pick icons for any number; others are limited to their accessible count.
        if (vaultNumber > accessibleVaults(player, false) && !isAdmin(player)) {
            player.sendSystemMessage(NeoForgeText.literal(
                    "You do not have access to that vault",
                    ChatFormatting.RED
            ));
            return;
        }
        // Every registered item except air, sorted by registry id text so each page shows the same
        // items from one call to the next.
        List<Item> items = BuiltInRegistries.ITEM.stream()
                .filter(item -> item != Items.AIR)
                .sorted(Comparator.comparing(item -> BuiltInRegistries.ITEM.getKey(item).toString()))
                .toList();
        player.openMenu(new SimpleMenuProvider(
                (id, inventory, viewer) -> new NeoForgeVaultIconPickerMenu(
                        id,
                        inventory,
                        this,
                        vaultNumber,
                        items,
                        page
                ),
                NeoForgeText.literal("Vault Icon", ChatFormatting.GOLD)
        ));
    }

    public void setIcon(ServerPlayer player, int vaultNumber, ItemStack icon) {
        // The icon is stored on the caller's own vault, then the selector reopens so the new icon
        // shows.
        new NeoForgeVaultStorage(player.server, config.storage())
                .setIcon(new VaultKey(player.getUUID(), vaultNumber), icon);
        player.sendSystemMessage(NeoForgeText.literal("Vault icon updated", ChatFormatting.GREEN));
        openSelector(player);
    }

    public int deleteVault(MinecraftServer server, UUID owner, int vaultNumber) {
        // Returns 1 when storage reports a deletion and 0 otherwise, the same kind of count that
        // deleteAllVaults returns.
        return new NeoForgeVaultStorage(server, config.storage()).delete(new VaultKey(owner, vaultNumber)) ? 1 : 0;
    }

    public int deleteAllVaults(MinecraftServer server, UUID owner) {
        NeoForgeVaultStorage storage = new NeoForgeVaultStorage(server, config.storage());
        int deleted = 0;
        // Covers every stored vault of the owner, whatever its number.
        for (VaultKey key : storage.storedKeys(owner)) {
            if (storage.delete(key)) {
                deleted++;
            }
        }
        return deleted;
    }

    public PlayerVaultsXImportSummary importPlayerVaultsX(MinecraftServer server, Path source) {
        List<PlayerVaultsXVaultFile> files = PlayerVaultsXSource.discover(source);
        // addVault and addFailure return the updated summary, which is reassigned each time.
        PlayerVaultsXImportSummary summary = PlayerVaultsXImportSummary.files(files.size());
        NeoForgeVaultStorage storage = new NeoForgeVaultStorage(server, config.storage());
        for (PlayerVaultsXVaultFile file : files) {
            for (PlayerVaultsXVaultData vault : PlayerVaultsXYamlReader.read(file)) {
                // A failure while decoding or saving one vault is counted, and the import moves on
                // to the next vault.
                try {
                    List<String> slots = decodeSlots(PlayerVaultsXPayloadDecoder.decode(vault.base64()).slotBytes());
                    storage.savePayload(new SerializedVaultPayload(
                            vault.key(),
                            1L,
                            Instant.now().toString(),
                            slots,
                            null
                    ));
                    summary = summary.addVault(countSlots(slots));
                } catch (RuntimeException exception) {
                    summary = summary.addFailure();
                }
            }
        }
        return summary;
    }

    private static List<String> decodeSlots(List<byte[]> sourceSlots) {
        List<String> slots = new ArrayList<>();
        // Always yields exactly LOGICAL_SLOT_COUNT entries: missing source slots become empty
        // data, and source slots beyond the count are dropped.
        for (int slot = 0; slot < VaultInventory.LOGICAL_SLOT_COUNT; slot++) {
            byte[] data = slot < sourceSlots.size() ? sourceSlots.get(slot) : new byte[0];
            slots.add(decodeSlot(data));
        }
        return slots;
    }

    private static String decodeSlot(byte[] data) {
        // Null or empty slot data means an empty slot, stored as null.
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            // Reads gzip-compressed NBT with an accounting limit of 2,097,152 bytes; data over the
            // limit throws, and the import counts that vault as a failure.
            CompoundTag tag = NbtIo.readCompressed(
                    new ByteArrayInputStream(data),
                    NbtAccounter.create(2_097_152L)
            );
            // The tag is kept as its SNBT text, and an empty compound counts as an empty slot.
            return tag == null || tag.isEmpty() ? null : tag.toString();
        } catch (IOException exception) {
            // Wrapped as an unchecked exception so the importer's RuntimeException handler counts
            // it as a failure.
            throw new IllegalArgumentException("Could not decode PlayerVaultsX item payload", exception);
        }
    }

    /**
     * Counts slots holding non-blank text, the filled-slot number reported for each imported
     * vault.
     */
    private static int countSlots(List<String> slots) {
        int count = 0;
        for (String slot : slots) {
            if (slot != null && !slot.isBlank()) {
                count++;
            }
        }
        return count;
    }

    public ItemStack configuredItem(String id, Item fallback) {
        try {
            // An unparsable id, or one that names no item, selects the fallback item.
            return new ItemStack(BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(id)).orElse(fallback));
        } catch (RuntimeException exception) {
            return new ItemStack(fallback);
        }
    }

    public boolean isItemAllowed(ItemStack stack) {
        // Null or empty stacks, or restrictions turned off, allow placement.
        if (stack == null || stack.isEmpty() || !config.items().restrictionsEnabled()) {
            return true;
        }
        // Checks run in order on the registry id text, such as minecraft:red_shulker_box: exact
        // blocked ids, then the shulker suffix, then common container suffixes, then tags.
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        if (config.items().blockedItems().contains(id)) {
            return false;
        }
        // The suffix match covers every colored variant as well as plain shulker_box.
        if (config.items().blockShulkerBoxes() && id.endsWith("shulker_box")) {
            return false;
        }
        if (config.items().blockContainerItems() && isCommonContainer(id)) {
            return false;
        }
        // A tag string that fails to parse throws and is skipped, so one bad entry does not stop
        // the other tags from being checked.
        for (String tag : config.items().blockedTags()) {
            try {
                if (stack.is(TagKey.create(Registries.ITEM, ResourceLocation.parse(tag)))) {
                    return false;
                }
            } catch (RuntimeException ignored) {
            }
        }
        return true;
    }

    /**
     * Suffix match on the full id, so minecraft:trapped_chest and minecraft:ender_chest count too,
     * as does any id ending in one of these words.
     */
    private static boolean isCommonContainer(String id) {
        return id.endsWith("chest")
                || id.endsWith("barrel")
                || id.endsWith("hopper")
                || id.endsWith("dispenser")
                || id.endsWith("dropper")
                || id.endsWith("bundle");
    }
}
