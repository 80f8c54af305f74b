/*
 * Holds one vault's items in a container sized to the logical slot count, together with the key,
 * lock lease and revision needed to write them back. When the menu closes, stopOpen saves the
 * contents once and releases the lease. The revision is passed to storage.save and replaced by the
 * value it returns. The released flag makes saving and releasing one-shot: whichever of
 * saveAndRelease or releaseWithoutSaving runs first decides, and later calls do nothing.
 */
package com.dalratra.dawnvaults.neoforge;

import com.dalratra.dawnvaults.core.VaultInventory;
import com.dalratra.dawnvaults.core.VaultKey;
import com.dalratra.dawnvaults.lock.VaultLease;
import com.dalratra.dawnvaults.lock.VaultLockManager;

import net.minecraft.ChatFormatting;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class NeoForgeVaultContainer extends SimpleContainer {
    private final NeoForgeVaultStorage storage;
    private final VaultKey key;
    private final VaultLease lease;
    private final VaultLockManager locks;
    private final ItemStack icon;
    private long revision;
    private boolean released;

    NeoForgeVaultContainer(
            NeoForgeVaultStorage storage,
            VaultKey key,
            VaultLease lease,
            VaultLockManager locks,
            long revision,
            ItemStack icon
    ) {
        super(VaultInventory.LOGICAL_SLOT_COUNT);
        this.storage = storage;
        this.key = key;
        this.lease = lease;
        this.locks = locks;
        this.revision = revision;
        // A null icon becomes EMPTY, and the copy keeps later changes to the caller's stack out of
        // what gets saved.
        this.icon = icon == null ? ItemStack.EMPTY : icon.copy();
    }

    @Override
    public void stopOpen(Player player) {
        saveAndRelease(player);
    }

    /**
     * Discards the contents but still releases the lease, and because it sets released, a later
     * close cannot save.
     */
    void releaseWithoutSaving() {
        if (!released) {
            released = true;
            if (locks != null && lease != null) {
                locks.release(lease);
            }
        }
    }

    VaultKey key() {
        return key;
    }

    long revision() {
        return revision;
    }

    ItemStack icon() {
        // Returns a copy so callers cannot mutate the stored icon.
        return icon.copy();
    }

    // Saves at most once; the lock is released even if the save fails.
    void saveAndRelease(Player player) {
        if (released) {
            return;
        }
        // Set before saving so that a save which throws is not retried on a later close.
        released = true;
        try {
            revision = storage.save(key, this, revision, icon);
        } catch (RuntimeException exception) {
            if (player != null) {
                player.sendSystemMessage(NeoForgeText.literal("Could not save that vault", ChatFormatting.RED));
            }
        } finally {
            if (locks != null && lease != null) {
                locks.release(lease);
            }
        }
    }
}
