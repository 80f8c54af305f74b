// Stand-in for Minecraft's BlockHitResult (host stand-in, stubs/): the block a player looks at, or
// a miss.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public class BlockHitResult extends HitResult {
    private final BlockPos blockPos;
    private final boolean miss;

    public BlockHitResult(BlockPos blockPos, boolean miss) {
        this.blockPos = blockPos;
        this.miss = miss;
    }

    public BlockPos getBlockPos() {
        return blockPos;
    }

    @Override
    public Type getType() {
        return miss ? Type.MISS : Type.BLOCK;
    }
}
