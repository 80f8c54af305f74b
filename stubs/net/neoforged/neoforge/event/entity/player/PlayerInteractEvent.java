// Stand-in for NeoForge's PlayerInteractEvent (host stand-in, stubs/): a player's right click on a
// block, which a listener may cancel with a result.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class PlayerInteractEvent extends Event {
    private final Player player;
    private final BlockPos pos;

    protected PlayerInteractEvent(Player player, BlockPos pos) {
        this.player = player;
        this.pos = pos;
    }

    public Player getEntity() {
        return player;
    }

    public Level getLevel() {
        return player.level();
    }

    public BlockPos getPos() {
        return pos;
    }

    public static class RightClickBlock extends PlayerInteractEvent implements ICancellableEvent {
        public RightClickBlock(Player player, BlockPos pos) {
            super(player, pos);
        }

        /** The result the game would answer the client with; the stand-in has no client to tell. */
        public void setCancellationResult(InteractionResult result) {
        }
    }
}
